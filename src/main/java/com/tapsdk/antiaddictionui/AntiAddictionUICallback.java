/*
 * Listener handed to init; receives an integer result code plus a map of extra values.
 */
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    public void onCallback(int code, Map<String, Object> extras);
}
