/*
 * Drives a player from startup to play: a licence check in the Tap sandbox case, a kit login, one
 * of three screens chosen by the returned identify state, and after verification a decision by age
 * and minutes left. The fields set by init and login are read later by every dialog opener and
 * callback, so init must run before startup, or the first dialog or error callback dereferences a
 * null config or uiCallback. The three callback objects send dialog outcomes back into onVerified,
 * letIn or the real-name screens. ready is true only from letIn until the kit reports exit or a
 * switch, or a new startup begins.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.AntiAddictionCallback;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.constants.Constants.ANTI_ADDICTION_CALLBACK_CODE;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddictionui.constant.Constants;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.ToastUtils;
import com.tapsdk.antiaddictionui.widget.AntiAlertDialog;
import com.tapsdk.antiaddictionui.widget.AntiToastManager;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;

import java.util.Map;

/**
 * Joins the core kit and the library's screens: every call of AntiAddictionUIKit ends here. The
 * dialogs open on the Activity of the latest init, startup or checkPayLimit.
 */
public class AntiAddictionUIImpl implements IAntiAddictionUI {

    /**
     * Replaced by init, login and checkPayLimit; every dialog and every getString reads it, so a
     * refusal after checkPayLimit on a second Activity opens there.
     */
    private Activity activity;
    private Config config;
    private AntiAddictionUICallback uiCallback;
    private String userIdentifier;
    private boolean useTapLogin;
    /**
     * True only from letIn until EXITED, SWITCH_ACCOUNT or the next login; isReady returns it.
     */
    private boolean ready;
    /**
     * Kept in a field so that init reapplies the host chosen by an earlier setRndEnvironment
     * instead of resetting it.
     */
    private String openApiBaseUrl = Constants.API.TAPTAP_OPENAPI_BASE_URL;

    /**
     * Shared by every reminder type; enterGame is the only path from a remain-time reminder to
     * LOGIN_SUCCESS, and confirmNotice reports nothing to the game.
     */
    private final DialogGameHealthReminder.Callback reminderCallback = new DialogGameHealthReminder.Callback() {
        @Override
        public void navigateToRealName() {
            openRealName();
        }

        @Override
        public void enterGame() {
            letIn();
        }

        @Override
        public void confirmNotice() {
        }
    };

    /**
     * Success on the manual form runs the same age and time check as a login that is already
     * verified; closing reports REAL_NAME_STOP and leaves ready false.
     */
    private final DialogGameRealName.RealNameResultCallback realNameResultCallback = new DialogGameRealName.RealNameResultCallback() {
        @Override
        public void onRealNameSuccess(IdentifyState identifyState) {
            onVerified();
        }

        @Override
        public void onCloseRealName() {
            uiCallback.onCallback(ANTI_ADDICTION_CALLBACK_CODE.REAL_NAME_STOP, null);
        }
    };

    private final DialogTapAuthorization.AuthorizationCallback authorizationCallback = new DialogTapAuthorization.AuthorizationCallback() {
        @Override
        public void navigateToRealName() {
            // Goes straight to the manual form, not to openRealName, which with useTap true would
            // open this Tap dialog again.
            openManualRealName();
        }

        @Override
        public void onRealNameSuccess(IdentifyState identifyState) {
            onVerified();
        }

        @Override
        public void navigateToUnderReview() {
            showReminder(DialogGameHealthReminder.TYPE_DURING_CERTIFICATION, null, null, null);
        }

        @Override
        public void onCloseRealName() {
            uiCallback.onCallback(ANTI_ADDICTION_CALLBACK_CODE.REAL_NAME_STOP, null);
        }
    };

    @Override
    public boolean isInitialized() {
        return AntiAddictionKit.isInitialized();
    }

    @Override
    public void init(Activity activity, String gameIdentifier, AntiAddictionFunctionConfig antiAddictionFunctionConfig, AntiAddictionUICallback callback) {
        // antiAddictionFunctionConfig is dereferenced, so null throws; its two flags map onto the
        // builder's Tap-login and switch-account options.
        init(activity, new Config.Builder()
                .withClientId(gameIdentifier)
                .enableTapLogin(antiAddictionFunctionConfig.useTapLogin)
                .showSwitchAccount(antiAddictionFunctionConfig.showSwitchAccount)
                .build(), callback);
    }

    @Override
    public void init(Activity activity, Config config, AntiAddictionUICallback callback) {
        // Stored before the kit's init because the kit can report at once: an empty client id
        // delivers its error code before init returns, and that code goes through uiCallback.
        this.activity = activity;
        this.config = config;
        this.uiCallback = callback;
        Skynet.setBaseUrl(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, openApiBaseUrl);
        AntiAddictionKit.init(activity, config, new AntiAddictionCallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {
                // Either code ends the session, so isReady turns false; every code, these
                // included, is still forwarded at the end.
                if (code == ANTI_ADDICTION_CALLBACK_CODE.EXITED || code == ANTI_ADDICTION_CALLBACK_CODE.SWITCH_ACCOUNT) {
                    ready = false;
                } else if (code == ANTI_ADDICTION_CALLBACK_CODE.DURATION_LIMIT) {
                    // The kit's time-up signal opens the time-limit reminder first, then the same
                    // code reaches the game.
                    showReminder(DialogGameHealthReminder.TYPE_TIME_LIMIT, getString(R.string.antiaddictionui_health_reminder_title),
                            getString(R.string.antiaddictionui_time_limit_description), getString(R.string.antiaddictionui_exit_game));
                }
                uiCallback.onCallback(code, extras);
            }
        });
    }

    @Override
    public void startup(Activity activity, boolean useTapLogin, String userIdentifier) {
        login(activity, useTapLogin, userIdentifier);
    }

    @Override
    public void startup(Activity activity, String userIdentifier) {
        login(activity, false, userIdentifier);
    }

    private void login(final Activity activity, boolean useTapLogin, String userIdentifier) {
        this.activity = activity;
        this.useTapLogin = useTapLogin;
        this.userIdentifier = userIdentifier;
        // Cleared before any check, so a repeated startup never reports ready while the new login
        // is pending.
        ready = false;
        // When TapTapModel reports the sandbox case and the licence check fails, the alert's only
        // button ends the process and the return skips the kit login, so no code is reported.
        if (TapTapModel.isRunInTapSandboxAndProcessMatchCore() && !TapTapModel.checkGameLicense(activity)) {
            AntiAlertDialog.openAlert(activity, getString(R.string.antiaddictionui_license_title),
                    getString(R.string.antiaddictionui_license_message), getString(R.string.antiaddictionui_exit_game), new Callback0() {
                        @Override
                        public void onResult() {
                            System.exit(0);
                        }
                    }, false);
            return;
        }
        AntiToastManager.instance().showLoading(activity);
        AntiAddictionKit.login(userIdentifier, new com.tapsdk.antiaddiction.Callback<IdentifyState>() {
            @Override
            public void onSuccess(IdentifyState identifyState) {
                AntiToastManager.instance().dismissLoading();
                // State 0 goes to the age and time check, 1 to the during-certification reminder,
                // which reports no code, and any other value to a real-name screen.
                if (identifyState.identifyState == 0) {
                    onVerified();
                } else if (identifyState.identifyState == 1) {
                    showReminder(DialogGameHealthReminder.TYPE_DURING_CERTIFICATION, null, null, null);
                } else {
                    openRealName();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                AntiToastManager.instance().dismissLoading();
                ToastUtils.safeToastError(activity, throwable);
                // A failed login only toasts and reports this code; no dialog opens and ready
                // stays false.
                uiCallback.onCallback(ANTI_ADDICTION_CALLBACK_CODE.INVALID_CLIENT_OR_NETWORK_ERROR, null);
            }
        });
    }

    /**
     * An adult is let in at once; a minor first sees the time left today, or that none is left.
     */
    private void onVerified() {
        // Read before the age test but used only for minors. Example: a 16-year-old with 60
        // minutes gets the remain-time reminder and no code until its button is pressed; at 0
        // minutes the out-of-playable-time reminder opens and DURATION_LIMIT is reported here, not
        // by the kit.
        int remainingMinutes = AntiAddictionUIKit.getRemainingTimeInMinutes();
        if (AntiAddictionKit.currentUserAgeLimit() >= 18) {
            letIn();
        } else if (remainingMinutes > 0) {
            showReminder(DialogGameHealthReminder.TYPE_REMAIN_TIME_TIPS, getString(R.string.antiaddictionui_health_reminder_title),
                    activity.getString(R.string.antiaddictionui_remain_time_description, remainingMinutes),
                    getString(R.string.antiaddictionui_enter_game));
        } else {
            showReminder(DialogGameHealthReminder.TYPE_OUT_OF_PLAYABLE_TIME, getString(R.string.antiaddictionui_health_reminder_title),
                    getString(R.string.antiaddictionui_out_of_playable_time_description), getString(R.string.antiaddictionui_exit_game));
            uiCallback.onCallback(ANTI_ADDICTION_CALLBACK_CODE.DURATION_LIMIT, null);
        }
    }

    private void letIn() {
        // Set before the callback so a game that checks isReady inside its LOGIN_SUCCESS handler
        // sees true.
        ready = true;
        uiCallback.onCallback(ANTI_ADDICTION_CALLBACK_CODE.LOGIN_SUCCESS, null);
    }

    private void openRealName() {
        // The Tap route is taken when startup or the config asked for it, or when in the sandbox
        // case the Tap client supports both anti-addiction and identity; otherwise the manual form
        // opens.
        boolean useTap = useTapLogin || config.useTapLogin
                || (TapTapModel.isRunInTapSandboxAndProcessMatchCore()
                && TapTapModel.checkTapSupportAntiAddiction(activity)
                && TapTapModel.checkTapSupportIdentity(activity));
        if (useTap) {
            String gameName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
            show(DialogTapAuthorization.getInstance(config.clientId, gameName, userIdentifier, authorizationCallback),
                    DialogTapAuthorization.TAG);
        } else {
            openManualRealName();
        }
    }

    private void openManualRealName() {
        // The third argument is true only while a TapTap access token is held.
        show(DialogGameRealName.getInstance(config.clientId, userIdentifier, TapTapModel.accessToken != null, realNameResultCallback),
                DialogGameRealName.TAG);
    }

    /**
     * The during-certification reminder takes its texts from the kit's UI config, so they are null here.
     */
    private void showReminder(int type, String title, String description, String positiveButton) {
        // The exit label is always passed, yet a remain-time reminder hides that button.
        show(DialogGameHealthReminder.getInstance(config.clientId, userIdentifier, type, title, description,
                getString(R.string.antiaddictionui_exit_game), positiveButton, reminderCallback), DialogGameHealthReminder.TAG);
    }

    private void show(DialogFragment dialog, String tag) {
        // When ActivityUtils reports the Activity not alive, the dialog is dropped silently, so
        // none of its callbacks fire and no code follows.
        if (ActivityUtils.isActivityAlive(activity)) {
            dialog.show(activity.getFragmentManager(), tag);
        }
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    @Override
    public void checkPayLimit(final Activity activity, long pay, final Callback<CheckPayResult> callback) {
        this.activity = activity;
        AntiAddictionKit.checkPayLimit(pay, new com.tapsdk.antiaddiction.Callback<CheckPayResult>() {
            @Override
            public void onSuccess(CheckPayResult result) {
                // A refusal shows the server's title and description and still passes the result
                // to the caller; an allowed payment shows nothing.
                if (!result.status) {
                    showReminder(DialogGameHealthReminder.TYPE_PAY_LIMIT, result.title, result.description,
                            getString(R.string.antiaddictionui_pay_limit_confirm));
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    @Override
    public void submitPayResult(long pay, com.tapsdk.antiaddiction.Callback<SubmitPayResult> exceptionCallback) {
        AntiAddictionKit.submitPayResult(pay, exceptionCallback);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setRndEnvironment(String newKey) {
        // Only emptiness matters: any non-empty key selects the rnd host, null or empty the
        // default; applied at once and again at the next init.
        openApiBaseUrl = TextUtils.isEmpty(newKey) ? Constants.API.TAPTAP_OPENAPI_BASE_URL : Constants.API.TAPTAP_RND_OPENAPI_BASE_URL;
        Skynet.setBaseUrl(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, openApiBaseUrl);
    }
}
