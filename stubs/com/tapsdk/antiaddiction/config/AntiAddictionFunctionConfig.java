// Stand-in for the core anti-addiction kit (outside library): the options of its deprecated init.
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {

    public final boolean useTapLogin;
    public final boolean showSwitchAccount;

    public AntiAddictionFunctionConfig(boolean useTapLogin, boolean showSwitchAccount) {
        this.useTapLogin = useTapLogin;
        this.showSwitchAccount = showSwitchAccount;
    }
}
