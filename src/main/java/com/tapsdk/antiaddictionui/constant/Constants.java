/*
 * Fixed values grouped by use: base URLs for the two open API environments, a dialog width and
 * height pair, and the keys used in extras bundles. Keep lookups on these constants, because the
 * stored strings follow no single pattern.
 */
package com.tapsdk.antiaddictionui.constant;

public class Constants {

    public static class API {
        public static final String TAPTAP_RND_OPENAPI_BASE_URL = "https://open.api.rnd.example";
        public static final String TAPTAP_OPENAPI_BASE_URL = "https://openapi.taptap.com";
    }

    public static class DialogSize {
        public static final int DIALOG_WIDTH = 335;
        public static final int DIALOG_HEIGHT = 320;
    }

    /**
     * The first three keys are bare field names, while the rest carry a key_ prefix, and
     * KEY_DESCRIPTION's value is shortened to key_desc.
     */
    public static class ExtraBundleKey {
        public static final String KEY_CLIENT_ID = "client_id";
        public static final String KEY_GAME_NAME = "game_name";
        public static final String KEY_USER_IDENTIFIER = "user_identifier";

        public static final String KEY_LIMIT_TYPE = "key_limit_type";
        public static final String KEY_TITLE = "key_title";
        public static final String KEY_DESCRIPTION = "key_desc";
        public static final String KEY_NEGATIVE_BUTTON = "key_negative_button";
        public static final String KEY_POSITIVE_BUTTON = "key_positive_button";
        public static final String KEY_HAS_AUTH_RECORD = "key_has_auth_record";
    }
}
