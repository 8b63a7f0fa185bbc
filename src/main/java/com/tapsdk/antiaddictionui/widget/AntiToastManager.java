/*
 * Process-wide enum singleton that shows a centered custom-text Toast and a loading progress
 * dialog fragment whose show and dismiss run in order on one background HandlerThread. instance()
 * lazily starts that thread under a class lock, so the loading methods need instance() to have run
 * first, and dismissLoading does nothing before then. The mToast and show fields are read and
 * written only inside posted runnables, so their updates follow post order. A timed runnable
 * tagged with a shared token closes the loading toast later unless a newer show cancels it.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;

public enum AntiToastManager {
    INSTANCE;

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private static final int TIME_OUT = 15000;
    private static final String TAG = "AntiToastManager";
    /**
     * Tags only the auto-dismiss runnable, so removeCallbacksAndMessages with it cancels that
     * runnable without dropping queued show or dismiss runnables, which carry no token.
     */
    private static final Object TIME_OUT_TOKEN = new Object();

    private AntiAddictionProgressToast mToast;
    private volatile boolean show;
    private static Handler handler;
    private static HandlerThread handlerThread;

    public static AntiToastManager instance() {
        // The class lock keeps two first callers from starting two handler threads.
        synchronized (AntiToastManager.class) {
            initHandler();
        }
        return INSTANCE;
    }

    private static void initHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_DISPLAY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    public void showLoading(Activity activity) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        showLoadingActually(activity, TIME_OUT);
    }

    public void showLoading(Activity activity, int duration) {
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        showLoadingActually(activity, duration);
    }

    /**
     * Integer.MAX_VALUE means no auto-dismiss. The one-argument showLoading passes 15000 ms. A new
     * show cancels the previous show's pending auto-dismiss, so that one cannot close the new toast.
     */
    private void showLoadingActually(final Activity activity, int duration) {
        if (activity == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closes an earlier loading toast that is still showing, so one instance stays on
                // screen.
                if (show && mToast != null) {
                    mToast.dismissAllowingStateLoss();
                }
                mToast = AntiAddictionProgressToast.newInstance();
                try {
                    mToast.show(activity.getFragmentManager(),
                            AntiAddictionProgressToast.TAG);
                } catch (Exception e) {
                    AntiAddictionLogger.e(e.getMessage());
                }

                // Set even when show threw, so a later dismiss still tries to close this instance.
                show = true;
            }
        });
        handler.removeCallbacksAndMessages(TIME_OUT_TOKEN);
        if (duration != Integer.MAX_VALUE) {
            // Example: duration 3000 schedules this at uptime now plus 3000 ms; it calls
            // dismissLoading, which posts a separate dismiss runnable.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            }, TIME_OUT_TOKEN, SystemClock.uptimeMillis() + duration);
        }
    }

    public void show(final Activity activity, String message, final int duration) {
        // Runs on the caller's thread and does not check the Activity; ToastUtils makes that check
        // first.
        Toast customToast = new Toast(activity);
        View customView = LayoutInflater.from(activity).inflate(R.layout.antiaddictionui_view_toast_message, null);
        TextView tv = customView.findViewById(R.id.tv_toast_message);
        tv.setText(message);
        customToast.setView(customView);
        // Any other duration value leaves setDuration uncalled.
        if (duration == LENGTH_SHORT) {
            customToast.setDuration(Toast.LENGTH_SHORT);
        } else if (duration == LENGTH_LONG) {
            customToast.setDuration(Toast.LENGTH_LONG);
        }
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    public void dismissLoading() {
        // handler stays null until instance() has run, and then nothing can be showing.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    try {
                        mToast.dismissAllowingStateLoss();
                    } catch (Exception e) {
                        AntiAddictionLogger.e(e.getMessage());
                    }
                }
                // Cleared every time, so a second dismiss finds show false and skips the close.
                show = false;
            }
        });
    }
}
