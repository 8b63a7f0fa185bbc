// Stand-in for the core anti-addiction kit (outside library): whether an Activity can still show UI.
package com.tapsdk.antiaddiction.utils;

import android.app.Activity;

public class ActivityUtil {

    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
