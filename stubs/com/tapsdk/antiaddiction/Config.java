// Stand-in for the core anti-addiction kit (outside library): the game's configuration.
package com.tapsdk.antiaddiction;

public class Config {

    public final String clientId;
    public final boolean useTapLogin;
    public final boolean showSwitchAccount;

    private Config(Builder builder) {
        clientId = builder.clientId;
        useTapLogin = builder.useTapLogin;
        showSwitchAccount = builder.showSwitchAccount;
    }

    public static class Builder {
        private String clientId;
        private boolean useTapLogin;
        private boolean showSwitchAccount;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder enableTapLogin(boolean useTapLogin) {
            this.useTapLogin = useTapLogin;
            return this;
        }

        public Builder showSwitchAccount(boolean showSwitchAccount) {
            this.showSwitchAccount = showSwitchAccount;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
