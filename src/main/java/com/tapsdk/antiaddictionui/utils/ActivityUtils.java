/*
 * Static helpers that treat an Activity as alive when it is non-null and not finishing, and
 * compare whether the current process runs 64-bit with whether the device lists any 64-bit ABI.
 */
package com.tapsdk.antiaddictionui.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {

    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static boolean isActivityAlive(Activity activity) {
        return !isActivityNotAlive(activity);
    }

    public static boolean is64BitProcess() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.os.Process.is64Bit();
        }

        // Before API 23 the JVM arch name decides instead; for example "aarch64" contains "64" and
        // counts as 64-bit.
        String arch = System.getProperty("os.arch");
        return arch != null && arch.contains("64");
    }

    public static boolean support64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isProcessMatchCore() {
        return is64BitProcess() == support64Bit();
    }
}
