/*
 * Fetches the current TapTap access token by reflection and returns its JSON text, or an empty
 * string when the class, a method or an invocation fails.
 */
package com.tapsdk.antiaddictionui.utils;

import java.lang.reflect.Method;

public class TapSDKHelper {
  public static String getTapTokenJSONStr() {
    String result = "";
    try {
      Class accessTokenClass = Class.forName("com.taptap.sdk.AccessToken");

      Method getCurrentAccessTokenMethod =
          accessTokenClass.getDeclaredMethod("getCurrentAccessToken");
      getCurrentAccessTokenMethod.setAccessible(true);
      // Called with a null receiver, so getCurrentAccessToken must be static for this lookup to
      // succeed.
      Object tapTokenInstance = getCurrentAccessTokenMethod.invoke(null);

      Method toJsonStrMethod = accessTokenClass.getDeclaredMethod("toJsonString");
      toJsonStrMethod.setAccessible(true);
      result = (String) toJsonStrMethod.invoke(tapTokenInstance);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
