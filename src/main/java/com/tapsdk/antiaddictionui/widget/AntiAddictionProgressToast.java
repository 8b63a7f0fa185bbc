/*
 * Shown by AntiToastManager under TAG and removed through the overridden dismiss, so the fragment
 * leaves only on a later main-thread turn, and callers must wait for it to disappear rather than
 * check at once.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.antiaddictionui.R;

/**
 * The loading indicator that AntiToastManager shows and dismisses: a spinner with no title.
 */
public class AntiAddictionProgressToast extends DialogFragment {

    public static final String TAG = "AntiAddictionProgressToast";

    /**
     * A plain constructor call; the fragment carries no arguments.
     */
    public static AntiAddictionProgressToast newInstance() {
        return new AntiAddictionProgressToast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * AntiToastManager dismisses from its own thread; the dialog is the main thread's, so the
     * dismiss runs there, after the transaction that adds this toast.
     */
    @Override
    public void dismissAllowingStateLoss() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The outer class's super is named explicitly; calling this class's own
                // dismissAllowingStateLoss here would post again without end.
                AntiAddictionProgressToast.super.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.antiaddictionui_view_progress_toast, container, false);
    }
}
