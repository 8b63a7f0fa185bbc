/*
 * Shows a one-button platform AlertDialog on a live Activity, adding title and message only when
 * they are non-empty, and runs the callback when the button is pressed.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.utils.ActivityUtil;
import com.tapsdk.antiaddictionui.Callback0;

public class AntiAlertDialog {

    public static void openAlert(Activity activity, String title, String message, String positiveButtonStr, Callback0 callback, boolean cancelAble) {

        if (ActivityUtil.isActivityNotAlive(activity)) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setPositiveButton(positiveButtonStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before the dismiss and must be non-null.
                        callback.onResult();
                        dialog.dismiss();
                    }
                });

        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            alertDialogBuilder.setMessage(message);
        }

        // With cancelAble false, back press and outside taps do not close the dialog, leaving the
        // button as the way out.
        alertDialogBuilder.setCancelable(cancelAble);
        alertDialogBuilder.create().show();
    }
}
