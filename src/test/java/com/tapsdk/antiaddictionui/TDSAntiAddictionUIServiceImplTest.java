/*
 * Drives the string-answering bridge service through one player's whole lifecycle and checks its
 * return values. It also checks, in order, every JSON answer it passes to the callbacks. A refused
 * init, login, an adult's payment check and submit, exit, and pay calls made after exit each leave
 * exactly one answer.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tapsdk.antiaddictionui.wrapper.TDSAntiAddictionUIService;
import com.tapsdk.antiaddictionui.wrapper.TDSAntiAddictionUIServiceImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TDSAntiAddictionUIServiceImplTest extends UiHarness {

    @Test
    public void everyBridgeCallReachesTheKitAndAnswersItsJson() throws Exception {
        TDSAntiAddictionUIService service = new TDSAntiAddictionUIServiceImpl();
        List<String> answers = new ArrayList<>();
        service.initImpl(activity, "", false, false, answers::add);
        // An empty client id is refused at once with code 1200, before any player exists.
        assertEquals("{\"msg\":\"\",\"code\":1200}", answers.get(0));

        // Clearing here keeps the final list to what follows the real init.
        answers.clear();
        service.initImpl(activity, "client", false, false, answers::add);
        service.startup(activity, player);
        submitRealName("张三", idCard("110101", 30));
        // The first answer to arrive after the real-name submit is login's 500.
        await(() -> !answers.isEmpty());
        assertEquals("18", service.getAgeRange());
        assertEquals(String.valueOf(Integer.MAX_VALUE), service.getRemainingTime());
        // Integer.MAX_VALUE seconds divided by 60 and rounded up: 2147483647 / 60 is 35791394.1,
        // so 35791395.
        assertEquals("35791395", service.getRemainingTimeInMinutes());
        assertFalse(service.currentToken().isEmpty());
        // For an adult these start no timer and report no code, which is why no answer comes
        // between login and the pay answers.
        service.enterGame();
        service.leaveGame();
        // 50000 fen is far above any minor's single limit, yet an adult is allowed, giving code 1.
        service.checkPayLimit(activity, 50000, answers::add);
        service.submitPayResult(50000, answers::add);
        service.exit();
        // After exit there is no current player, so both pay calls fail with the kit's
        // not-verified message, answered as -1 and 0.
        service.checkPayLimit(activity, 100, answers::add);
        service.submitPayResult(100, answers::add);
        assertEquals("", service.currentToken());
        assertEquals(Arrays.asList(
                "{\"msg\":\"\",\"code\":500}",
                "{\"code\":1}",
                "{\"msg\":\"success\",\"code\":1}",
                "{\"msg\":\"\",\"code\":1000}",
                "{\"msg\":\"当前用户未实名认证\",\"code\":-1}",
                "{\"msg\":\"当前用户未实名认证\",\"code\":0}"), answers);
    }
}
