/*
 * Tests the TapTap path of startup. The player agrees in the Tap authorization dialog, and the kit
 * fetches compliance info from a MockWebServer used in place of the TapTap open API. The kit then
 * either verifies the player or falls back to the manual real-name dialog. A content provider
 * fakes the TapTap sandbox, and its single answer decides whether the game may start and whether
 * the Tap dialog appears at all. The server runs for each test only, and the model's cached
 * sandbox answers are reset by reflection on both sides of the sandbox test.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TapAuthorizationTest extends UiHarness {

    /**
     * A fresh server for every test instance, so request counts and queued responses never leak
     * between tests.
     */
    private final MockWebServer openApi = new MockWebServer();

    @Before
    public void startOpenApi() throws Exception {
        openApi.start();
    }

    @After
    public void stopOpenApi() throws Exception {
        openApi.shutdown();
    }

    /** Through the config's Tap login, or through the deprecated startup's flag. */
    private void startupWithTapLogin(boolean byConfig) throws Exception {
        init(new Config.Builder().enableTapLogin(byConfig));
        // This must be set before the agree click, because that click triggers the compliance
        // fetch through this base URL.
        Skynet.setBaseUrl(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, openApi.url("/").toString());
        if (byConfig) {
            AntiAddictionUIKit.startup(activity, player);
        } else {
            AntiAddictionUIKit.startup(activity, true, player);
        }
        // The same agree click is what either startup variant waits for; after it the fetch runs
        // in the background.
        view(dialog(DialogTapAuthorization.TAG), R.id.tv_agree_use_button).performClick();
    }

    @Test
    public void taptapsComplianceInfoVerifiesThePlayer() throws Exception {
        // The code field carries a full valid ID number of a 30-year-old. The identification model
        // verifies that number, not the masked idcard, so the player ends up in the adult band.
        openApi.enqueue(new MockResponse().setBody("{\"name\":\"张三\",\"idcard\":\"1101**\",\"code\":\"" + idCard("110101", 30) + "\"}"));
        startupWithTapLogin(false);
        // 500 is the login-success code, reported only once identification has finished.
        await(() -> codes.contains(500));
        assertEquals(18, AntiAddictionUIKit.getAgeRange());
        assertNotNull(TapTapModel.accessToken);
        RecordedRequest request = openApi.takeRequest();
        // The client id in the query is the one UiHarness.init always sets.
        assertEquals("/account/compliance/v1?client_id=client", request.getPath());
        assertEquals("application/json;charset=UTF-8", request.getHeader("Content-Type"));
    }

    @Test
    public void aFailedFetchOrAnEmptyAnswerGoesToManualEntryAndCloseStops() throws Exception {
        // A server error must not stop the game: the kit falls back to manual entry, showing the
        // prompt for players with an authorization record.
        openApi.enqueue(new MockResponse().setResponseCode(500).setBody("Server down"));
        startupWithTapLogin(true);
        String tips = text(dialog(DialogGameRealName.TAG), R.id.tv_real_name_tips);
        assertEquals(UIConfigHelper.INSTANCE.hasAuthRecordTipsPrompt.description, tips);
        view(dialog(DialogGameRealName.TAG), R.id.iv_close).performClick();
        // Closing the manual dialog reports only 9002, with no login code before it.
        assertEquals(Arrays.asList(9002), codes);

        // This answer is well-formed but its name and code are empty, which the kit also treats as
        // a failed fetch.
        openApi.enqueue(new MockResponse().setBody("{\"name\":\"\",\"code\":\"\"}"));
        AntiAddictionUIKit.startup(activity, player);
        // The earlier real-name dialog must be gone and the new Tap dialog shown before the agree
        // click, otherwise the click could hit a stale dialog.
        await(() -> shown(DialogTapAuthorization.TAG) != null && shown(DialogGameRealName.TAG) == null);
        view(dialog(DialogTapAuthorization.TAG), R.id.tv_agree_use_button).performClick();
        dialog(DialogGameRealName.TAG);
        // One fetch per agree click, and the second failure adds no callback code of its own.
        assertEquals(2, openApi.getRequestCount());
        assertEquals(1, codes.size());
    }

    @Test
    public void inTheTapSandboxItsProviderDecidesTheLicenceAndTheTapPath() throws Exception {
        // The provider must be registered under this authority before init so the kit's query
        // reaches SandboxProvider.
        Robolectric.setupContentProvider(SandboxProvider.class, "com.taptap.sandbox_provider");
        // The flag is cleared in finally so the sandbox behaviour cannot reach other tests in the
        // same process.
        System.setProperty("flag_running_in_sandbox", "1");
        try {
            // With 0 for every column, the game has no licence, so startup shows a blocking alert
            // that cannot be cancelled. No code is reported and the token is left as it was.
            SandboxProvider.answer = 0;
            forgetSandboxAnswers();
            init(new Config.Builder());
            String token = AntiAddictionUIKit.currentToken();
            AntiAddictionUIKit.startup(activity, player);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertFalse(org.robolectric.Shadows.shadowOf(alert).isCancelable());
            assertTrue(codes.isEmpty());
            assertEquals(token, AntiAddictionUIKit.currentToken());

            // With 1 for every column, the Tap dialog appears straight away even though the config
            // left Tap login off. No manual real-name dialog is shown alongside it.
            SandboxProvider.answer = 1;
            forgetSandboxAnswers();
            AntiAddictionUIKit.startup(activity, player);
            dialog(DialogTapAuthorization.TAG);
            assertNull(shown(DialogGameRealName.TAG));
        } finally {
            System.clearProperty("flag_running_in_sandbox");
            forgetSandboxAnswers();
        }
    }

    /** TapTapModel keeps the provider's first answers for the whole process. */
    private static void forgetSandboxAnswers() throws Exception {
        // The names must match TapTapModel's static int fields exactly, or getDeclaredField throws
        // and the test fails. setInt with a null target works only because the fields are static,
        // and -1 is what makes the model ask the provider again.
        for (String name : new String[]{"gameHasLicense", "tapSupportAntiAddiction", "tapSupportIdentity"}) {
            Field field = TapTapModel.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, -1);
        }
    }

    /** Plays the TapTap sandbox's provider: one value for the licence and both Tap features. */
    public static class SandboxProvider extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance.
         */
        static int answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets one row with the same value in all three columns, whatever the uri,
            // projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"hasAudited", "startupAntiAddiction", "verifyRealName"});
            cursor.addRow(new Object[]{answer, answer, answer});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
