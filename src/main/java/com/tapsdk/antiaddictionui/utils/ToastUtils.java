/*
 * Wraps AntiToastManager toasts so they show only for a live Activity, and chooses a user-facing
 * error text from a failure, falling back to a caller default.
 */
package com.tapsdk.antiaddictionui.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddiction.utils.Utils;
import com.tapsdk.antiaddictionui.widget.AntiToastManager;

public class ToastUtils {

    public static void safeToast(Activity activity, String msg) {
        if (ActivityUtils.isActivityAlive(activity)) {
            AntiToastManager.instance().show(activity, msg, Toast.LENGTH_SHORT);
        }
    }

    public static void safeToastError(Activity activity, Throwable throwable) {
        if (ActivityUtils.isActivityAlive(activity)) {
            AntiToastManager.instance().show(activity, Utils.parseErrorMessage(throwable), Toast.LENGTH_SHORT);
        }
    }

    public static String fetchErrorMessage(Throwable e, String defaultMsg) {
        String errorMsg = defaultMsg;
        // A server exception overrides the default only with a non-empty message other than
        // "Server down", and only then is that message logged.
        if (e instanceof AntiServerException) {
            AntiServerException exception = (AntiServerException) e;
            if (!TextUtils.isEmpty(exception.msg)
                    && !"Server down".equals(exception.msg)) {
                errorMsg = exception.msg;
                AntiAddictionLogger.e("real name failed:" + errorMsg);
            }
        } else if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host")) {
            errorMsg = "网络出现异常，请检查网络情况";
        }
        return errorMsg;
    }

}
