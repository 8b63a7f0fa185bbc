/*
 * Shows a real-name dialog that collects a name and an ID number and submits them for
 * identification. The factory packs its inputs into the arguments bundle, and handleArgumentsData
 * reads them back; initView reads hasAuthRecord, so the arguments must be read first. A click on
 * the function button checks that both fields are non-empty. It then asks AntiAddictionKit whether
 * standalone mode applies and subscribes to either the server request or the local IdentifyModel
 * check. Results arrive on the main thread in processIdentifyResult. A state of 0 reports success
 * and dismisses the dialog, and a state of 1 switches the dialog to a waiting view whose button
 * only closes it. For other states, null, or an error, the dialog shows a toast and stays open.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Callback;
import com.tapsdk.antiaddiction.entities.IdentificationInfo;
import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.constant.Constants;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.ToastUtils;

public class DialogGameRealName extends AbsBaseDialogFragment implements View.OnClickListener {

    /**
     * Maximum number of lines the short tips may show; longer text is cut and ends with the
     * highlighted suffix.
     */
    private static final int DETAIL_TIPS_MAX_LINE = 3;

    public static final String TAG = "DialogGameRealName";

    private TextView tvTitle;
    private ImageView ivClose;

    private TextView tvRealNameTips;
    private EditText etUserRealName;
    private EditText etUserIdentification;
    private TextView tvFunctionButton;

    private TextView tvUserAuthorizationVerifyingTips;

    private LinearLayout llDetailTips;
    private TextView tvDetailInformationTips;

    /**
     * Link-like text placed after "..." on truncated tips; its length (a space plus four
     * characters, 5 in all) is also used to work out where the cut goes.
     */
    private final String tipsSuffix = " 详细内容";

    private String clientId;
    private String userIdentifier;

    /**
     * When true, initView uses the auth-record prompt and the tips are neither truncated nor
     * expandable into the detail panel.
     */
    private boolean hasAuthRecord;

    private final IdentifyModel identifyModel = new IdentifyModel();

    /**
     * Request in flight, if any. identifyUserReal uses it to ignore a second submit while it is
     * still subscribed, and onDestroy unsubscribes it.
     */
    private Subscription identificationCheckSubscription;

    /**
     * Created on the first valid submit by checkIdentificationInfo and overwritten on each later
     * one; request2CheckIdentificationInfo reads it.
     */
    private IdentificationInfo userEditIdentificationInfo;

    /**
     * Set only when the result state is 1; while true, the function button dismisses the dialog
     * instead of submitting.
     */
    private boolean isIdentificationInfoVerifying = false;

    private RealNameResultCallback realNameResultCallback;

    /**
     * The callback is kept in a field, not in the bundle, so a fragment rebuilt from its arguments
     * alone has a null callback; every use checks for null.
     */
    public static DialogGameRealName getInstance(String clientId,
                                                 String userIdentifier,
                                                 boolean hasAuthRecord,
                                                 RealNameResultCallback callback) {
        DialogGameRealName dialog = new DialogGameRealName();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.ExtraBundleKey.KEY_CLIENT_ID, clientId);
        bundle.putString(Constants.ExtraBundleKey.KEY_USER_IDENTIFIER, userIdentifier);
        bundle.putBoolean(Constants.ExtraBundleKey.KEY_HAS_AUTH_RECORD, hasAuthRecord);
        dialog.setArguments(bundle);
        dialog.realNameResultCallback = callback;
        return dialog;
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_game_real_name;
    }

    @Override
    public void initView(View contentView) {
        View vTitleBar = contentView.findViewById(R.id.include_title_bar);
        tvTitle = vTitleBar.findViewById(R.id.tv_title);
        ivClose = vTitleBar.findViewById(R.id.iv_close);

        tvRealNameTips = contentView.findViewById(R.id.tv_real_name_tips);

        etUserRealName = contentView.findViewById(R.id.et_user_real_name);
        etUserIdentification = contentView.findViewById(R.id.et_user_identification);

        tvFunctionButton = contentView.findViewById(R.id.tv_function_button);

        tvUserAuthorizationVerifyingTips = contentView.findViewById(R.id.tv_user_authorization_verifying_tips);

        llDetailTips = contentView.findViewById(R.id.ll_detail_tips);
        tvDetailInformationTips = contentView.findViewById(R.id.tv_detail_information_tips);

        // The prompt is chosen by hasAuthRecord, which handleArgumentsData must already have set;
        // with a null prompt the layout's own texts stay.
        Prompt prompt = hasAuthRecord ? UIConfigHelper.INSTANCE.hasAuthRecordTipsPrompt :
                UIConfigHelper.INSTANCE.gameRealNameTipsPrompt;
        if (prompt != null) {
            tvTitle.setText(prompt.title);

            // The same spanned text fills both the short tips and the scrollable detail panel, so
            // the panel always holds the untruncated description.
            Spanned tipsText = Html.fromHtml(prompt.description);
            tvRealNameTips.setText(tipsText);

            tvDetailInformationTips.setText(tipsText);

            tvFunctionButton.setText(prompt.positiveButton);
        }

        if (!hasAuthRecord) {
            // Truncate long tips and append a highlighted "details" link
            tvRealNameTips.post(new Runnable() {
                @Override
                public void run() {
                    if (tvRealNameTips.getLineCount() > DETAIL_TIPS_MAX_LINE) {
                        Layout layout = tvRealNameTips.getLayout();
                        // Short first lines leave less room than the suffix takes: cut from the start then.
                        int lineEndIndex = Math.max(0, layout.getLineEnd(DETAIL_TIPS_MAX_LINE - 1) - tipsSuffix.length() - 3);
                        String showText = tvRealNameTips.getText().toString().substring(0, lineEndIndex) + "..." + tipsSuffix;
                        SpannableString ss = new SpannableString(showText);
                        int startIndex = showText.indexOf(tipsSuffix);
                        // Colours and bolds only the suffix range, so only the appended link looks
                        // highlighted.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#15C5CE")),
                                startIndex,
                                startIndex + tipsSuffix.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new StyleSpan(Typeface.BOLD), startIndex,
                                startIndex + tipsSuffix.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvRealNameTips.setText(ss);
                    }
                }
            });
        }

        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(this);

        // A tap on the tips opens the full detail panel (only without an auth record). The close
        // icon and the button use the same listener.
        tvRealNameTips.setOnClickListener(this);
        tvFunctionButton.setOnClickListener(this);

        // Lets a long description scroll inside the detail panel instead of being clipped.
        tvDetailInformationTips.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Switches the keyboard to numbers but leaves the field's key listener as it was, so the
        // entered text is not filtered to digits.
        etUserIdentification.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Missing arguments leave the fields at null and false, which selects the game real-name
     * prompt and the truncating tips.
     */
    @Override
    public void handleArgumentsData() {
        Bundle args = getArguments();
        if (args != null) {
            clientId = args.getString(Constants.ExtraBundleKey.KEY_CLIENT_ID);
            userIdentifier = args.getString(Constants.ExtraBundleKey.KEY_USER_IDENTIFIER);
            hasAuthRecord = args.getBoolean(Constants.ExtraBundleKey.KEY_HAS_AUTH_RECORD);
        }
    }

    /**
     * true picks the device-side check through identifyLocalReal; false sends the request through
     * identifyModel.identifyUserManually with the clientId.
     */
    private Observable<IdentifyState> chooseIdentifyObservable(boolean useStandaloneMode,
                                                               String clientId,
                                                               String userIdentifier,
                                                               String name,
                                                               String idCard) {
        if (useStandaloneMode) {
            return identifyLocalReal(userIdentifier, name, idCard);
        } else {
            return identifyModel.identifyUserManually(clientId, userIdentifier, name, idCard);
        }
    }

    /**
     * The local check needs a live Activity. Without one it returns an error Observable, so the
     * subscriber's onError shows a toast instead of a crash here.
     */
    private Observable<IdentifyState> identifyLocalReal(String userIdentifier,
                                                        String name,
                                                        String idCard) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityAlive(activity)) {
            return identifyModel.identifyUserLocal(activity, userIdentifier, name, idCard);
        }
        return Observable.error(new Throwable("unexpected exception"));
    }

    private void identifyUserReal(boolean useStandaloneMode,
                                  final String clientId,
                                  final String userIdentifier,
                                  final String name,
                                  final String idCard) {
        // A submit that arrives while a request is still subscribed is dropped, so a repeated tap
        // cannot start parallel checks.
        if (identificationCheckSubscription != null && !identificationCheckSubscription.isUnsubscribed()) {
            return;
        }
        // The work runs on the io scheduler and results come back on the main thread, because
        // processIdentifyResult and the toasts touch views.
        identificationCheckSubscription = chooseIdentifyObservable(useStandaloneMode, clientId, userIdentifier, name, idCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IdentifyState>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors take one of three paths: anything not from the server shows the
                        // network message; server status below 500 shows the rejection message;
                        // 500 or above may retry locally.
                        if (e instanceof AntiServerException) {
                            if (((AntiServerException) e).statusCode >= 500) {
                                AntiAddictionLogger.e("auth service failed");
                                // Server failure: fall back to local identification if standalone mode is allowed
                                AntiAddictionKit.checkIfStartStandAloneMode(new Callback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean startStandAloneMode) {
                                        if (startStandAloneMode) {
                                            // Kept like the first request, so onDestroy unsubscribes
                                            // it and the duplicate-submit guard sees it.
                                            identificationCheckSubscription = identifyLocalReal(userIdentifier, name, idCard)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Subscriber<IdentifyState>() {
                                                        @Override
                                                        public void onCompleted() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // The toast uses the local check's own error here,
                                                            // not the earlier server error.
                                                            ToastUtils.safeToast(
                                                                    getActivity(),
                                                                    ToastUtils.fetchErrorMessage(e, "认证未通过，请提交真实信息")
                                                            );
                                                        }

                                                        @Override
                                                        public void onNext(IdentifyState identifyState) {
                                                            processIdentifyResult(identifyState);
                                                        }
                                                    });
                                        } else {
                                            // Standalone mode not allowed: the original server
                                            // error text, or the fallback message, is shown.
                                            ToastUtils.safeToast(
                                                    getActivity(),
                                                    ToastUtils.fetchErrorMessage(e, "认证未通过，请提交真实信息")
                                            );
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // If the standalone check itself fails, the message still
                                        // comes from the outer server error e, not from throwable.
                                        ToastUtils.safeToast(
                                                getActivity(),
                                                ToastUtils.fetchErrorMessage(e, "认证未通过，请提交真实信息")
                                        );
                                    }
                                });
                            } else {
                                ToastUtils.safeToast(
                                        getActivity(),
                                        ToastUtils.fetchErrorMessage(e, "认证未通过，请提交真实信息")
                                );
                            }
                        } else {
                            ToastUtils.safeToast(
                                    getActivity(),
                                    ToastUtils.fetchErrorMessage(e, "网络异常，请稍后重试")
                            );
                        }
                    }

                    @Override
                    public void onNext(IdentifyState identifyState) {
                        // The server and local paths both end here, so they handle results the
                        // same way.
                        processIdentifyResult(identifyState);
                    }
                });
    }

    /**
     * Without saved input from checkIdentificationInfo nothing is sent; the name and ID are copied
     * to finals for the async callbacks.
     */
    private void request2CheckIdentificationInfo() {
        if (userEditIdentificationInfo == null) {
            return;
        }
        final String name = userEditIdentificationInfo.name;
        final String idCard = userEditIdentificationInfo.idCard;
        AntiAddictionKit.checkIfStartStandAloneMode(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean startStandAloneMode) {
                identifyUserReal(startStandAloneMode, clientId, userIdentifier, name, idCard);
            }

            @Override
            public void onError(Throwable throwable) {
                // If the mode check fails, the server path is used.
                identifyUserReal(false, clientId, userIdentifier, name, idCard);
            }
        });
    }


    /**
     * Maps the result code to UI: 0 succeeds and closes, 1 means the check is pending, and null or
     * any other value clears the pending flag and shows the rejection toast.
     */
    private void processIdentifyResult(IdentifyState identifyState) {
        if (identifyState == null) {
            isIdentificationInfoVerifying = false;
            ToastUtils.safeToast(getActivity(), "认证未通过，请提交真实信息");
        } else {
            if (identifyState.identifyState == 0) {
                ToastUtils.safeToast(getActivity(), "提交成功");
                // The callback runs before the dismiss, so the caller gets the state while the
                // dialog still exists.
                if (realNameResultCallback != null) {
                    realNameResultCallback.onRealNameSuccess(identifyState);
                }
                // The dismiss variant that allows state loss still works if it runs after the host
                // has saved its state.
                dismissAllowingStateLoss();
            } else if (identifyState.identifyState == 1) {
                // Pending state hides the tips and inputs and shows the waiting text; from now on
                // the button only closes the dialog.
                isIdentificationInfoVerifying = true;
                tvUserAuthorizationVerifyingTips.setVisibility(View.VISIBLE);
                tvRealNameTips.setVisibility(View.GONE);
                etUserRealName.setVisibility(View.GONE);
                etUserIdentification.setVisibility(View.GONE);

                // If no pending prompt is configured, the waiting view keeps its layout text and
                // the button keeps its submit label.
                Prompt prompt = UIConfigHelper.INSTANCE.duringCertificationPrompt;
                if (prompt != null) {
                    tvUserAuthorizationVerifyingTips.setText(Html.fromHtml(prompt.description));
                    tvFunctionButton.setText(prompt.positiveButton);
                }
            } else {
                isIdentificationInfoVerifying = false;
                ToastUtils.safeToast(getActivity(), "认证未通过，请提交真实信息");
            }
        }
    }

    /**
     * Only emptiness is checked: a whitespace-only name passes, and the ID format is left to the
     * identify call. The name is checked first, so only its error shows when both are empty.
     */
    private boolean checkIdentificationInfo() {
        String name = etUserRealName.getEditableText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.safeToast(getActivity(), "姓名不能为空");
            return false;
        }
        String identificationNumber = etUserIdentification.getEditableText().toString();
        if (TextUtils.isEmpty(identificationNumber)) {
            ToastUtils.safeToast(getActivity(), "身份信息不能为空");
            return false;
        }

        if (userEditIdentificationInfo == null) {
            userEditIdentificationInfo = new IdentificationInfo();
        }
        userEditIdentificationInfo.name = name;
        userEditIdentificationInfo.idCard = identificationNumber;

        return true;
    }

    /**
     * Has a side effect: if the detail panel is open it hides it and reports true, so the calling
     * click is used up closing the panel.
     */
    private boolean isDetailTipsShowing() {
        if (llDetailTips.getVisibility() == View.VISIBLE) {
            llDetailTips.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // While the detail panel is open, any click (close, tips or button) only closes the panel.
        if (isDetailTipsShowing()) {
            return;
        }
        int viewId = v.getId();
        // Closing tells the caller first, then dismisses; a request still in flight is cut off by
        // onDestroy.
        if (viewId == R.id.iv_close) {
            if (realNameResultCallback != null) {
                realNameResultCallback.onCloseRealName();
            }
            dismissAllowingStateLoss();
        } else if (viewId == R.id.tv_real_name_tips) {
            if (!hasAuthRecord) {
                llDetailTips.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.tv_function_button) {
            // Before a pending result the button validates and submits; after state 1 it only
            // dismisses, without calling the close callback.
            if (!isIdentificationInfoVerifying) {
                if (checkIdentificationInfo()) {
                    request2CheckIdentificationInfo();
                }
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops later results from reaching processIdentifyResult and touching views
        // of a destroyed dialog.
        if (identificationCheckSubscription != null) {
            identificationCheckSubscription.unsubscribe();
        }
    }

    /**
     * onRealNameSuccess is called only for result state 0; onCloseRealName only for the close
     * icon, not for the dismiss after a pending result.
     */
    public interface RealNameResultCallback {

        void onRealNameSuccess(IdentifyState identifyState);

        void onCloseRealName();
    }
}
