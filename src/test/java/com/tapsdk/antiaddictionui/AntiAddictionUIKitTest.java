/*
 * Drives the public AntiAddictionUIKit calls end to end on the UiHarness activity and checks three
 * things after each step: the ordered codes the game's callback received, the dialogs and toasts
 * left on screen, and kit state such as age range, remaining time and token. Each test starts from
 * init and a startup for the harness player, then submits identity numbers built by idCard for a
 * given age.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AntiAddictionUIKitTest extends UiHarness {

    private static final int LOGIN_SUCCESS = 500;
    private static final int EXITED = 1000;
    private static final int DURATION_LIMIT = 1050;
    private static final int INVALID_CLIENT = 1200;

    /**
     * Holds whatever the last checkPayLimit reported, a result or a throwable; the assertions read
     * it right after each call.
     */
    private final Object[] payResult = new Object[1];
    private final Callback<CheckPayResult> payCallback = new Callback<CheckPayResult>() {
        @Override
        public void onSuccess(CheckPayResult result) {
            payResult[0] = result;
        }

        @Override
        public void onError(Throwable error) {
            payResult[0] = error;
        }
    };

    @Test
    public void initTakesAClientIdAndRefusesAnEmptyOne() {
        // An empty client id leaves the kit uninitialized and yields one INVALID_CLIENT code; the
        // second init adds none, so the list stays at one, and it takes that config's
        // switch-account flag.
        AntiAddictionUIKit.init(activity, "", new AntiAddictionFunctionConfig(false, false), callback);
        assertFalse(AntiAddictionUIKit.isInitialized());
        assertEquals(Arrays.asList(INVALID_CLIENT), codes);

        AntiAddictionUIKit.init(activity, "game", new AntiAddictionFunctionConfig(false, true), callback);
        assertTrue(AntiAddictionUIKit.isInitialized());
        assertTrue(AntiAddictionKit.showSwitchAccount());
        assertEquals(1, codes.size());
    }

    @Test
    public void anAdultIsVerifiedByHandThenLetInAtOnceUntilExit() throws Exception {
        TapTapModel.accessToken = null;
        init(new Config.Builder());
        AntiAddictionUIKit.startup(activity, player);
        submitRealName("张三", idCard("110101", 30));
        await(() -> codes.contains(LOGIN_SUCCESS));
        assertEquals("提交成功", toast());
        // A 30-year-old maps to age range 18 and, as an adult, has unlimited time reported as
        // Integer.MAX_VALUE.
        assertEquals(18, AntiAddictionUIKit.getAgeRange());
        assertEquals(Integer.MAX_VALUE, AntiAddictionUIKit.getRemainingTime());
        String token = AntiAddictionUIKit.currentToken();
        assertFalse(token.isEmpty());

        // exit reports EXITED and clears the age to -1 and the token to empty.
        AntiAddictionUIKit.exit();
        assertEquals(Arrays.asList(LOGIN_SUCCESS, EXITED), codes);
        assertEquals(-1, AntiAddictionUIKit.currentUserAgeLimit());
        assertEquals("", AntiAddictionUIKit.currentToken());

        // The second startup lets the verified adult in with no dialog and issues a different
        // token.
        AntiAddictionUIKit.startup(activity, player);
        assertEquals(Arrays.asList(LOGIN_SUCCESS, EXITED, LOGIN_SUCCESS), codes);
        assertFalse(token.equals(AntiAddictionUIKit.currentToken()));
    }

    @Test
    public void aWrongNumberIsRefusedAndAResidencePermitWaitsForReview() throws Exception {
        init(new Config.Builder());
        AntiAddictionUIKit.startup(activity, player);
        // Keeps the first 17 characters and forces the 18th to Y, so the number fails the
        // service's check; the form stays open after the refusal toast.
        String wrongCheck = idCard("110101", 30).substring(0, 17) + "Y";
        submitRealName("张三", wrongCheck);
        await(() -> "认证未通过，请提交真实信息".equals(toast()));
        assertNotNull(shown(DialogGameRealName.TAG));

        // A number with this other prefix is held for review rather than refused: the form hides
        // the ID field, shows the verifying tip and reports no code.
        submitRealName("张三", idCard("810000", 30));
        DialogFragment realName = dialog(DialogGameRealName.TAG);
        await(() -> view(realName, R.id.tv_user_authorization_verifying_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(realName, R.id.et_user_identification).getVisibility());
        assertTrue(codes.isEmpty());

        // A fresh startup now gets the under-review state, which opens the during-certification
        // reminder and still reports nothing.
        AntiAddictionUIKit.startup(activity, player);
        DialogFragment reminder = dialog(DialogGameHealthReminder.TAG);
        assertEquals("实名认证审核中", text(reminder, R.id.tv_title));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void aMinorIsShownTheTimeLeftAndPlaysOnlyAfterEnteringUntilTheTimeIsUp() throws Exception {
        init(new Config.Builder());
        AntiAddictionUIKit.startup(activity, player);
        submitRealName("李四", idCard("110101", 16));
        // A 16-year-old with 60 minutes gets the remain-time reminder; no code is reported yet.
        DialogFragment reminder = dialog(DialogGameHealthReminder.TAG);
        assertTrue(text(reminder, R.id.tv_limit_tips).contains("60 分钟"));
        assertEquals(16, AntiAddictionUIKit.getAgeRange());

        // Until the reminder's button lets the player in, enterGame counts nothing: 10 minutes
        // later 3600 seconds still remain.
        AntiAddictionUIKit.enterGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(3600, AntiAddictionUIKit.currentUserRemainingTime());

        // The button leads to LOGIN_SUCCESS; then 10 minutes are played and 10 more pass after
        // leaveGame, leaving 60 - 10 = 50.
        view(reminder, R.id.tv_function_button).performClick();
        assertEquals(Arrays.asList(LOGIN_SUCCESS), codes);
        AntiAddictionUIKit.enterGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        AntiAddictionUIKit.leaveGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(50, AntiAddictionUIKit.getRemainingTimeInMinutes());

        // The last 50 minutes run out: the kit reports DURATION_LIMIT, the time-limit reminder
        // opens and 0 minutes remain.
        AntiAddictionUIKit.enterGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50));
        assertEquals(Arrays.asList(LOGIN_SUCCESS, DURATION_LIMIT), codes);
        assertEquals(0, AntiAddictionUIKit.getRemainingTimeInMinutes());
        assertTrue(text(dialog(DialogGameHealthReminder.TAG), R.id.tv_limit_tips).contains("游戏即将退出"));

        // Logging in again with 0 minutes takes onVerified's out-of-time branch, which shows its
        // reminder and reports a second DURATION_LIMIT; logout then adds EXITED.
        AntiAddictionUIKit.startup(activity, player);
        await(() -> text(dialog(DialogGameHealthReminder.TAG), R.id.tv_limit_tips).contains("今日游戏时长已用完"));
        assertEquals(Arrays.asList(LOGIN_SUCCESS, DURATION_LIMIT, DURATION_LIMIT), codes);
        AntiAddictionUIKit.logout();
        assertEquals(Arrays.asList(LOGIN_SUCCESS, DURATION_LIMIT, DURATION_LIMIT, EXITED), codes);
    }

    @Test
    public void paymentsAreJudgedByAgeAndTheMonthsTotal() throws Exception {
        init(new Config.Builder());
        AntiAddictionUIKit.startup(activity, player);
        // Before real name the check fails and the IllegalStateException arrives through onError.
        AntiAddictionUIKit.checkPayLimit(activity, 100, payCallback);
        assertTrue(payResult[0] instanceof IllegalStateException);

        submitRealName("王五", idCard("110101", 17));
        // Presses the 17-year-old's remain-time reminder button so the player is let in.
        view(dialog(DialogGameHealthReminder.TAG), R.id.tv_function_button).performClick();

        // 10001 is refused under a single cap the message gives as 100, while 10000 passes below,
        // so amounts count in hundredths of the message's unit; the refusal also opens a reminder
        // with the server's title.
        AntiAddictionUIKit.checkPayLimit(activity, 10001, payCallback);
        assertFalse(((CheckPayResult) payResult[0]).status);
        DialogFragment refusal = dialog(DialogGameHealthReminder.TAG);
        assertEquals("健康消费提示", text(refusal, R.id.tv_title));
        assertTrue(text(refusal, R.id.tv_limit_tips).contains("单次充值金额不能超过 100 元"));
        view(refusal, R.id.tv_function_button).performClick();

        List<Object> submitted = new ArrayList<>();
        // Four payments of 10000 each pass the single cap and are all submitted; the month's total
        // of 40000 then reaches the 400 cap, so even 1 more is refused.
        for (int i = 0; i < 4; i++) {
            AntiAddictionUIKit.checkPayLimit(activity, 10000, payCallback);
            assertTrue(((CheckPayResult) payResult[0]).status);
            AntiAddictionUIKit.submitPayResult(10000, new com.tapsdk.antiaddiction.Callback<SubmitPayResult>() {
                @Override
                public void onSuccess(SubmitPayResult result) {
                    submitted.add(result);
                }

                @Override
                public void onError(Throwable throwable) {
                    submitted.add(throwable);
                }
            });
        }
        assertTrue(submitted.get(3) instanceof SubmitPayResult);
        AntiAddictionUIKit.checkPayLimit(activity, 1, payCallback);
        assertTrue(((CheckPayResult) payResult[0]).description.contains("本月累计充值金额不能超过 400 元"));
    }

    @Test
    public void theRndKeyMovesTheTapTapOpenApiAndTheUnityVersionReachesTheKit() throws Exception {
        init(new Config.Builder());
        List<String> hosts = new ArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // The proxy records each request's host in order, so the two fetches show which open API
        // host each setting chose.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                hosts.add(uri.getHost());
                // a closed port on this machine: nothing leaves it
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // A non-empty key selects the rnd host and an empty one restores the default.
            AntiAddictionUIKit.setRndEnvironment("rnd");
            fetch();
            AntiAddictionUIKit.setRndEnvironment("");
            fetch();
        } finally {
            ProxySelector.setDefault(system);
        }
        assertEquals(Arrays.asList("open.api.rnd.example", "openapi.taptap.com"), hosts);

        AntiAddictionUIKit.setUnityVersion("2022.3.1");
        assertTrue(ShadowLog.getLogsForTag("AntiAddiction").stream().anyMatch(log -> log.msg.contains("2022.3.1")));
    }

    private static void fetch() {
        Object[] error = new Object[1];
        // The assertion right after subscribe needs the request to finish on the calling thread;
        // the closed-port proxy makes it end in an IOException.
        new TapTapModel().fetchTapTapIdentifyInfo("client").subscribe(result -> error[0] = result, throwable -> error[0] = throwable);
        assertTrue(error[0] instanceof IOException);
    }
}
