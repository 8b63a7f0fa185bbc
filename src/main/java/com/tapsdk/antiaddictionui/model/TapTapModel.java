/*
 * Bridges the game to TapTap. It fetches compliance identity info over the open API, starts an
 * authorization that requests compliance scope, and probes a sandbox content provider for the
 * license and feature flags. The three check methods share one pattern: a static int cache starts
 * at -1 for unknown, and the first successful query stores the last row's value. Later calls
 * return the cached answer without querying again. Null contexts and exceptions are never cached,
 * so those cases are retried on the next call. accessToken is public static state shared with any
 * caller.
 */
package com.tapsdk.antiaddictionui.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddictionui.api.TapTapApi;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.AuthorizeModel;

public class TapTapModel {

    public static AccessToken accessToken;
    /**
     * -1 means not yet queried; any other value is the provider's reading, where greater than 0
     * counts as true.
     */
    private static int gameHasLicense = -1;
    /**
     * Same -1 cache convention, filled from the startupAntiAddiction column.
     */
    private static int tapSupportAntiAddiction = -1;
    /**
     * Same -1 cache convention, filled from the verifyRealName column.
     */
    private static int tapSupportIdentity = -1;

    public Observable<TapTapIdentifyInfoResult> fetchTapTapIdentifyInfo(String clientId) {
        // The service is looked up from Skynet on every call rather than held in a field.
        TapTapApi tapTapApi = (TapTapApi) Skynet.getService(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, TapTapApi.class);
        return tapTapApi.fetchTapTapIdentifyInfo(clientId);
    }

    public void getTapIdentifyToken(Activity activity, AuthorizeModel.AuthorizationCallback authorizationCallback) {
        // Inside the sandbox core process the scopes are basic_info and compliance; everywhere
        // else only compliance is requested.
        String[] permissions = isRunInTapSandboxAndProcessMatchCore() ? new String[]{"basic_info", "compliance"} : new String[]{"compliance"};
        AuthorizeModel.authorize(activity, "tds_AntiAddiction", authorizationCallback, permissions);
    }

    public static boolean isRunInSandbox() {
        // Only the presence of the property matters, so any value set under this key counts as
        // sandbox.
        Object sandbox = System.getProperties().get("flag_running_in_sandbox");
        return sandbox != null;
    }

    public static boolean isRunInCanary() {
        String canary = (String) System.getProperties().get("flag_tap_canary");
        return !TextUtils.isEmpty(canary);
    }

    public static boolean isRunInTapSandboxAndProcessMatchCore() {
        // All three conditions must hold; a canary flag turns sandbox mode off even inside the
        // core process.
        return isRunInSandbox() && !isRunInCanary() && ActivityUtils.isProcessMatchCore();
    }

    public static boolean checkGameLicense(Context context) {
        // Cache hit: the provider is not queried again once a value has been stored.
        if (gameHasLicense > -1) {
            return gameHasLicense > 0;
        }
        // Returns false without caching, so a later call that has a context still queries the
        // provider.
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            Uri uri = Uri.parse("content://com.taptap.sandbox_provider/game_info?packageName=" + context.getPackageName());
            cursor = resolver.query(uri, null, null, null, null);
            // Defaults to 1, so a cursor with no rows is recorded as licensed; the feature checks
            // default to 0 instead.
            int value = 1;
            // With several rows the last one wins.
            while (cursor.moveToNext()) {
                 value = cursor.getInt(cursor.getColumnIndex("hasAudited"));
            }
            // Closing here leaves the finally block with nothing to do, because its isClosed check
            // then skips the second close.
            cursor.close();
            AntiAddictionLogger.d("checkGameLicense get value = " + value);
            gameHasLicense = value;
            return value > 0;
        } catch (Exception e) {
            return true;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static boolean checkTapSupportAntiAddiction(Context context) {
        if (tapSupportAntiAddiction > -1) {
            return tapSupportAntiAddiction > 0;
        }
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            Uri uri = Uri.parse("content://com.taptap.sandbox_provider/feature");
            cursor = resolver.query(uri, null, null, null, null);
            // Defaults to 0, so a cursor with no rows is cached as unsupported.
            int value = 0;
            while (cursor.moveToNext()) {
                value = cursor.getInt(cursor.getColumnIndex("startupAntiAddiction"));
            }
            cursor.close();
            AntiAddictionLogger.d("checkTapSupportAntiAddiction get value = " + value);
            tapSupportAntiAddiction = value;
            return value > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static boolean checkTapSupportIdentity(Context context) {
        if (tapSupportIdentity > -1) {
            return tapSupportIdentity > 0;
        }
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // Same provider URI as checkTapSupportAntiAddiction, read for a different column.
            Uri uri = Uri.parse("content://com.taptap.sandbox_provider/feature");
            cursor = resolver.query(uri, null, null, null, null);
            int value = 0;
            while (cursor.moveToNext()) {
                 // As before, the last row wins; empty results store 0.
                 value = cursor.getInt(cursor.getColumnIndex("verifyRealName"));
            }
            cursor.close();

            AntiAddictionLogger.d("checkTapSupportIdentity get value = " + value);

            tapSupportIdentity = value;
            return value > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
