// Stand-in for the core anti-addiction kit (outside library): how the kit reports to its user.
package com.tapsdk.antiaddiction;

import java.util.Map;

public interface AntiAddictionCallback {
    void onCallback(int code, Map<String, Object> extras);
}
