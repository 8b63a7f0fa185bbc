// Stand-in for the TapTap sign-in service, which is not rebuilt: every authorisation succeeds and
// hands a new AccessToken to onSuccess on the main thread.
package com.tds.common.oauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.exception.AuthorizeException;

public class AuthorizeModel {

    public static void authorize(Activity activity, String source, final AuthorizationCallback callback, String... permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new AccessToken());
            }
        });
    }

    public interface AuthorizationCallback {
        void onSuccess(AccessToken accessToken);

        void onCancel();

        void onError(AuthorizeException e);
    }
}
