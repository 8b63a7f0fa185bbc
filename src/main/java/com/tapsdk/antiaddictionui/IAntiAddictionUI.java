/*
 * Contract behind the static AntiAddictionUIKit facade, which keeps one implementation and
 * forwards initialization, startup, pay-limit checks, pay submission and the joint-debug key to
 * it. Deprecated init and startup overloads sit beside the Config-based forms. isReady is what the
 * facade checks before letting enterGame reach AntiAddictionKit.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;

public interface IAntiAddictionUI {

    public boolean isInitialized();

    @Deprecated
    public void init(Activity activity, String gameIdentifier, AntiAddictionFunctionConfig antiAddictionFunctionConfig, AntiAddictionUICallback callback);

    public void init(Activity activity, Config config, AntiAddictionUICallback callback);

    @Deprecated
    public void startup(Activity activity, boolean useTapLogin, String userIdentifier);

    public void startup(Activity activity, String userIdentifier);

    public void checkPayLimit(final Activity activity, final long pay, Callback<CheckPayResult> callback);

    public void submitPayResult(final long pay, com.tapsdk.antiaddiction.Callback<SubmitPayResult> exceptionCallback);

    /**
     * When false, AntiAddictionUIKit.enterGame does nothing.
     */
    public boolean isReady();

    public void setRndEnvironment(String newKey);

}
