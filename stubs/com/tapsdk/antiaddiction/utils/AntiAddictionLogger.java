// Stand-in for the core anti-addiction kit (outside library): its logger, writing to android.util.Log.
package com.tapsdk.antiaddiction.utils;

import android.util.Log;

public class AntiAddictionLogger {

    private static final String TAG = "AntiAddiction";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
