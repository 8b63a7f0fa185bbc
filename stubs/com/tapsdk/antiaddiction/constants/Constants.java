// Stand-in for the core anti-addiction kit (outside library): the codes it reports.
package com.tapsdk.antiaddiction.constants;

public class Constants {

    public static class ANTI_ADDICTION_CALLBACK_CODE {
        public static final int LOGIN_SUCCESS = 500;
        public static final int EXITED = 1000;
        public static final int SWITCH_ACCOUNT = 1001;
        public static final int DURATION_LIMIT = 1050;
        public static final int INVALID_CLIENT_OR_NETWORK_ERROR = 1200;
        public static final int REAL_NAME_STOP = 9002;
    }
}
