/*
 * Base for the Robolectric tests: each test gets a fresh Activity and a callback that records
 * every reported code in order. The helpers act as the player. They pump the main Looper until a
 * condition holds, find showing dialogs by fragment tag, read or fill their views, and build ID
 * numbers that pass the kit's checksum for a chosen age. Anything a test waits on goes through
 * await, since the kit's results arrive on background threads and posted main-thread tasks.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * What the tests share: a game's Activity and callback, and a player's hands on the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UiHarness {

    protected Activity activity;
    /**
     * Codes arrive in the order the kit reports them, so tests can compare the whole list.
     */
    protected final List<Integer> codes = new ArrayList<>();
    protected final AntiAddictionUICallback callback = (code, extras) -> codes.add(code);
    /** A new player for each test: the kit keeps its records for the whole run. */
    protected final String player = UUID.randomUUID().toString();

    @Before
    public void openGame() {
        // setup() takes the Activity through create, start and resume, so the kit's dialogs can be
        // shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void init(Config.Builder config) {
        // Every test uses client id "client", which the TapTap request path in
        // TapAuthorizationTest relies on.
        AntiAddictionUIKit.init(activity, config.withClientId("client").build(), callback);
    }

    /** Runs the main Looper, and lets background work finish, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds: idle runs what is posted to the main Looper, and the 10 ms sleep gives
        // background threads time, so about 5 seconds in all.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final check makes a timeout fail the test rather than return silently.
        assertTrue("timed out", condition.call());
    }

    protected DialogFragment shown(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is still attached but whose dialog is gone or hidden counts as not
        // shown, giving null.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    protected DialogFragment dialog(String tag) throws Exception {
        await(() -> shown(tag) != null);
        return shown(tag);
    }

    protected static <T extends View> T view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    protected static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the kit's own toast layout, so a toast without a tv_toast_message view would
        // throw. No toast at all gives null.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString();
    }

    protected void submitRealName(String name, String idCard) throws Exception {
        DialogFragment dialog = dialog(DialogGameRealName.TAG);
        ((EditText) view(dialog, R.id.et_user_real_name)).setText(name);
        ((EditText) view(dialog, R.id.et_user_identification)).setText(idCard);
        // Both fields are set before the click, because the click submits whatever they hold at
        // that moment.
        view(dialog, R.id.tv_function_button).performClick();
    }

    /** A well-formed ID number of someone who turned yearsOld yesterday's date that many years ago. */
    protected static String idCard(String region, int yearsOld) {
        // Going back yearsOld years and then one more day makes the birthday yesterday's date, so
        // the age is exactly yearsOld today.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -yearsOld);
        birth.add(Calendar.DAY_OF_MONTH, -1);
        // A 6-digit region, an 8-digit date and "123" make the 17 digits that the check character
        // covers.
        String body = region + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(birth.getTime()) + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight is 2^(17-i) mod 11: for i = 0, 2^17 mod 11 is 7, and for i = 16 it is 2.
            // This is the same weighting the kit's isValidIdCard checks.
            sum += (body.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // The check character is chosen by sum mod 11; for example, a remainder of 2 gives 'X'.
        return body + "10X98765432".charAt(sum % 11);
    }
}
