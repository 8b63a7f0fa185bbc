/*
 * Reports an authorization outcome as an integer next step with the user identifier.
 */
package com.tapsdk.antiaddictionui.callback;

public interface AuthorizationResultCallback {
    void onResult(int next, String userIdentifier);
}
