/*
 * Opens each dialog directly on the harness activity with callbacks that log into heard, then
 * presses its buttons and checks texts against the shared UIConfigHelper prompts, which parts show
 * or hide, the toasts, and which callback fires. In the same way it checks the toast, loading and
 * alert helpers on a live and a finished activity, and how ToastUtils picks an error message.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.utils.ToastUtils;
import com.tapsdk.antiaddictionui.widget.AntiAddictionProgressToast;
import com.tapsdk.antiaddictionui.widget.AntiAlertDialog;
import com.tapsdk.antiaddictionui.widget.AntiToastManager;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogsTest extends UiHarness {

    /** What the dialogs told the library, in order. */
    private final List<String> heard = new ArrayList<>();

    private final DialogGameRealName.RealNameResultCallback realNameCallback = new DialogGameRealName.RealNameResultCallback() {
        @Override
        public void onRealNameSuccess(IdentifyState identifyState) {
            heard.add("success");
        }

        @Override
        public void onCloseRealName() {
            heard.add("close");
        }
    };

    private final DialogGameHealthReminder.Callback reminderCallback = new DialogGameHealthReminder.Callback() {
        @Override
        public void navigateToRealName() {
            heard.add("realName");
        }

        @Override
        public void enterGame() {
            heard.add("enter");
        }

        @Override
        public void confirmNotice() {
            heard.add("notice");
        }
    };

    private final DialogTapAuthorization.AuthorizationCallback tapCallback = new DialogTapAuthorization.AuthorizationCallback() {
        @Override
        public void navigateToRealName() {
            heard.add("realName");
        }

        @Override
        public void onRealNameSuccess(IdentifyState identifyState) {
            heard.add("success");
        }

        @Override
        public void navigateToUnderReview() {
            heard.add("review");
        }

        @Override
        public void onCloseRealName() {
            heard.add("close");
        }
    };

    /**
     * Shows on the harness activity, then looks the fragment up again by tag through the harness.
     */
    private DialogFragment open(DialogFragment dialog, String tag) throws Exception {
        dialog.show(activity.getFragmentManager(), tag);
        return dialog(tag);
    }

    @Test
    public void realNameDialogWantsBothFieldsOpensItsDetailsAndReportsClose() throws Exception {
        DialogFragment dialog = open(DialogGameRealName.getInstance("client", player, false, realNameCallback), DialogGameRealName.TAG);
        assertEquals(UIConfigHelper.INSTANCE.gameRealNameTipsPrompt.title, text(dialog, R.id.tv_title));
        assertEquals("提交", text(dialog, R.id.tv_function_button));

        // Validation checks the name before the ID and only toasts; the dialog stays open and
        // heard stays empty.
        view(dialog, R.id.tv_function_button).performClick();
        assertEquals("姓名不能为空", toast());
        ((EditText) view(dialog, R.id.et_user_real_name)).setText("张三");
        view(dialog, R.id.tv_function_button).performClick();
        assertEquals("身份信息不能为空", toast());

        // The tips open a detail panel; while it is open the close button only folds it, and a
        // second press dismisses the form and reports close.
        view(dialog, R.id.tv_real_name_tips).performClick();
        assertEquals(View.VISIBLE, view(dialog, R.id.ll_detail_tips).getVisibility());
        view(dialog, R.id.iv_close).performClick();
        assertEquals(View.GONE, view(dialog, R.id.ll_detail_tips).getVisibility());
        assertTrue(heard.isEmpty());

        view(dialog, R.id.iv_close).performClick();
        await(() -> shown(DialogGameRealName.TAG) == null);
        assertEquals(Arrays.asList("close"), heard);
    }

    @Test
    public void realNameTipsOfShortLinesAreCutWithoutCrashing() throws Exception {
        // The prompt is a shared singleton, so its description is swapped for four short
        // br-separated lines and restored in finally for other tests; the tips are then cut and
        // end in the suffix asserted below.
        Prompt prompt = UIConfigHelper.INSTANCE.gameRealNameTipsPrompt;
        String description = prompt.description;
        prompt.description = "一<br>二<br>三<br>四";
        try {
            DialogFragment dialog = open(DialogGameRealName.getInstance("client", player, false, realNameCallback), DialogGameRealName.TAG);
            await(() -> text(dialog, R.id.tv_real_name_tips).endsWith("... 详细内容"));
        } finally {
            prompt.description = description;
        }
    }

    @Test
    public void reminderButtonsDoWhatTheirTypeSays() throws Exception {
        // showSwitchAccount(true) is what makes the review reminder show its switch-account button
        // later in this test.
        init(new Config.Builder().showSwitchAccount(true));
        DialogFragment remain = open(DialogGameHealthReminder.getInstance("client", player, DialogGameHealthReminder.TYPE_REMAIN_TIME_TIPS,
                "健康游戏提示", "今日剩余 <b>30</b> 分钟", "退出游戏", "进入游戏", reminderCallback), DialogGameHealthReminder.TAG);
        assertEquals("健康游戏提示", text(remain, R.id.tv_title));
        assertEquals("今日剩余 30 分钟", text(remain, R.id.tv_limit_tips));
        assertEquals(View.GONE, view(remain, R.id.tv_exit_game_button).getVisibility());
        view(remain, R.id.tv_function_button).performClick();
        await(() -> shown(DialogGameHealthReminder.TAG) == null);
        assertEquals(Arrays.asList("enter"), heard);

        // The pay-limit button only closes: heard still holds just enter at the end, so
        // confirmNotice is not reached.
        DialogFragment payLimit = open(DialogGameHealthReminder.getInstance("client", player, DialogGameHealthReminder.TYPE_PAY_LIMIT,
                "健康消费提示", "超出限额", null, "我知道了", reminderCallback), DialogGameHealthReminder.TAG);
        view(payLimit, R.id.tv_function_button).performClick();
        await(() -> shown(DialogGameHealthReminder.TAG) == null);

        // With all texts null the title comes from the during-certification prompt; the
        // switch-account button closes the reminder and reports one code to the game's callback
        // instead of to reminderCallback.
        DialogFragment review = open(DialogGameHealthReminder.getInstance("client", player, DialogGameHealthReminder.TYPE_DURING_CERTIFICATION,
                null, null, null, null, reminderCallback), DialogGameHealthReminder.TAG);
        assertEquals(UIConfigHelper.INSTANCE.duringCertificationPrompt.title, text(review, R.id.tv_title));
        assertEquals(View.VISIBLE, view(review, R.id.tv_switch_account_button).getVisibility());
        view(review, R.id.tv_switch_account_button).performClick();
        await(() -> shown(DialogGameHealthReminder.TAG) == null);
        assertEquals(Arrays.asList("enter"), heard);
        assertEquals(Arrays.asList(1001), codes);
    }

    @Test
    public void tapDialogNamesTheGameAndSendsDisagreeToManualEntry() throws Exception {
        DialogFragment dialog = open(DialogTapAuthorization.getInstance("client", "星之旅", player, tapCallback), DialogTapAuthorization.TAG);
        // The page loaded into the WebView has the game name in place of the placeholder, and the
        // agree button uses the prompt's positive label.
        String page = shadowOf((WebView) view(dialog, R.id.web_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("星之旅") && !page.contains("#{gameName}#"));
        assertEquals(UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt.positiveButton, text(dialog, R.id.tv_agree_use_button));
        // Disagree routes to navigateToRealName and the close icon to onCloseRealName, each
        // closing the dialog.
        view(dialog, R.id.tv_disagree_use_button).performClick();
        await(() -> shown(DialogTapAuthorization.TAG) == null);

        dialog = open(DialogTapAuthorization.getInstance("client", "星之旅", player, tapCallback), DialogTapAuthorization.TAG);
        view(dialog, R.id.iv_close).performClick();
        await(() -> shown(DialogTapAuthorization.TAG) == null);
        assertEquals(Arrays.asList("realName", "close"), heard);
    }

    @Test
    public void toastsLoadingAndAlertsShowOnTheGamesActivityOnly() throws Exception {
        ToastUtils.safeToast(activity, "你好");
        assertEquals("你好", toast());

        AntiToastManager.instance().showLoading(activity);
        dialog(AntiAddictionProgressToast.TAG);
        AntiToastManager.instance().dismissLoading();
        // Dismissal is posted to the main looper, so the test waits for the fragment to leave
        // instead of checking at once.
        await(() -> activity.getFragmentManager().findFragmentByTag(AntiAddictionProgressToast.TAG) == null);

        boolean[] pressed = {false};
        AntiAlertDialog.openAlert(activity, "标题", "内容", "确定", () -> pressed[0] = true, true);
        // The alert's positive button runs the given callback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> pressed[0]);

        // On a finished activity neither the toast nor the alert appears: the latest toast is
        // still the first one and pressed stays true.
        Activity finished = Robolectric.buildActivity(Activity.class).setup().get();
        finished.finish();
        ToastUtils.safeToast(finished, "不显示");
        AntiAlertDialog.openAlert(finished, "不显示", null, "确定", () -> pressed[0] = false, true);
        assertEquals("你好", toast());
        assertTrue(pressed[0]);
    }

    @Test
    public void errorMessagesPreferTheServersWords() {
        // The server's message is used for this 400 but not for the 503, an empty message falls
        // back, an unknown host gets the fixed network message, and any other error gets the
        // fallback.
        assertEquals("姓名有误", ToastUtils.fetchErrorMessage(new AntiServerException(400, "姓名有误"), "默认"));
        assertEquals("默认", ToastUtils.fetchErrorMessage(new AntiServerException(503, "Server down"), "默认"));
        assertEquals("默认", ToastUtils.fetchErrorMessage(new AntiServerException(400, ""), "默认"));
        assertEquals("网络出现异常，请检查网络情况",
                ToastUtils.fetchErrorMessage(new UnknownHostException("Unable to resolve host \"x\""), "默认"));
        assertEquals("默认", ToastUtils.fetchErrorMessage(new IllegalStateException("boom"), "默认"));
    }
}
