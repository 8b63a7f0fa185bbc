// Stand-in for the core anti-addiction kit (outside library): error text for the player.
package com.tapsdk.antiaddiction.utils;

import android.text.TextUtils;

public class Utils {

    public static String parseErrorMessage(Throwable throwable) {
        String message = throwable == null ? null : throwable.getMessage();
        return TextUtils.isEmpty(message) ? "网络异常，请稍后重试" : message;
    }
}
