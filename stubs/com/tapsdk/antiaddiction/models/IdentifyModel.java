// Stand-in for the core anti-addiction kit (outside library): identification requests. Each runs
// the kit's one rule (AntiAddictionKit.identify) when subscribed. The TapTap path's code stands for
// the ID number that TapTap verified: this replacement's only shortcut.
package com.tapsdk.antiaddiction.models;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.reactor.Observable;

import java.util.concurrent.Callable;

public class IdentifyModel {

    public Observable<IdentifyState> identifyUserManually(String clientId, String userIdentifier, String name, String idCard) {
        return identify(userIdentifier, !TextUtils.isEmpty(name), idCard);
    }

    public Observable<IdentifyState> identifyUserLocal(Context context, String userIdentifier, String name, String idCard) {
        return identify(userIdentifier, !TextUtils.isEmpty(name), idCard);
    }

    public Observable<IdentifyState> identifyUserFromTapTap(String clientId, String userIdentifier, String code, int tokenType) {
        return identify(userIdentifier, true, code);
    }

    private static Observable<IdentifyState> identify(final String userIdentifier, final boolean named, final String idCard) {
        return new Observable<>(rx.Observable.fromCallable(new Callable<IdentifyState>() {
            @Override
            public IdentifyState call() {
                return AntiAddictionKit.identify(userIdentifier, named, idCard);
            }
        }));
    }
}
