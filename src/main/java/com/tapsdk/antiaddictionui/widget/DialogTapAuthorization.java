/*
 * Shows a dialog that offers real-name verification through TapTap authorization and falls back to
 * manual verification whenever that path cannot finish. The agree button gets a TapTap access
 * token, fetches the identify info on an IO thread, and uploads its code through IdentifyModel.
 * The result of that upload goes to processIdentifyResult, which dismisses the dialog and tells
 * the AuthorizationCallback about success or review, or shows a toast. Declining, server errors of
 * 500 or above, and an invalid or failed info fetch all go through navigateToManualIdentify. The
 * two request subscriptions are kept as fields so repeat requests can be skipped or replaced and
 * both can be cancelled in onDestroy.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.functions.Action1;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.constant.Constants;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.TapSDKHelper;
import com.tapsdk.antiaddictionui.utils.ToastUtils;
import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.AuthorizeModel;
import com.tds.common.oauth.exception.AuthorizeException;

/**
 * 第一步：显示TapTap一键认证
 */
public class DialogTapAuthorization extends AbsBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogTapAuthorization";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivClose;
    private LinearLayout llUseTapRealNameTips;
    private WebView webContent;
    private WebView webUserRealNameInfo;

    private TextView tvAgreeUseButton;
    private TextView tvDisagreeUseButton;
    private TextView tvUseTapAuthorizationConfirmButton;

    /**
     * 是否已经获取了TapTap的应用实名认证基本信息
     */
    private boolean isIdentifyInfoResultEnable = false;
    //启动此dialog需要的参数
    private String clientId;
    /**
     * Read from the arguments in handleArgumentsData and used by initView to fill the #{gameName}#
     * placeholder, so it is null there if initView runs first.
     */
    private String gameName;
    private String userIdentifier;

    /**
     * Gets the TapTap token and the identify info; the token it receives is stored in the static
     * TapTapModel.accessToken, not on this instance.
     */
    private final TapTapModel tapTapModel = new TapTapModel();
    private final IdentifyModel identifyModel = new IdentifyModel();

    // 订阅对象
    private Subscription fetchTapTapInfoSubscription;
    /**
     * Only one upload is kept live: a new upload unsubscribes the previous one before starting.
     */
    private Subscription identifyFromTapTapSubscription;

    // 接受TapTap返回的信息，然后转化为后台需要的内容
    private TapTapIdentifyInfoResult identifyInfoResult;

    /**
     * Set only by getInstance and not stored in the Bundle, so a fragment rebuilt from its
     * arguments has it null and every callback call below is skipped by the null checks.
     */
    private AuthorizationCallback authorizationCallback;

    /**
     * The three strings travel in the arguments Bundle and are read back in handleArgumentsData,
     * while the listener is set directly on the new instance.
     */
    public static DialogTapAuthorization getInstance(String clientId, String gameName, String userIdentifier, AuthorizationCallback listener) {
        DialogTapAuthorization dialogTapAuthorization = new DialogTapAuthorization();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.ExtraBundleKey.KEY_CLIENT_ID, clientId);
        bundle.putString(Constants.ExtraBundleKey.KEY_GAME_NAME, gameName);
        bundle.putString(Constants.ExtraBundleKey.KEY_USER_IDENTIFIER, userIdentifier);
        dialogTapAuthorization.setArguments(bundle);
        dialogTapAuthorization.authorizationCallback = listener;
        return dialogTapAuthorization;
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_tap_authorization;
    }

    @Override
    public void initView(View contentView) {
        View vTitleBar = contentView.findViewById(R.id.include_title_bar);
        ivBack = vTitleBar.findViewById(R.id.iv_back);
        tvTitle = vTitleBar.findViewById(R.id.tv_title);
        ivClose = vTitleBar.findViewById(R.id.iv_close);

        //是否使用TapTap实名认证的提示
        llUseTapRealNameTips = contentView.findViewById(R.id.ll_use_tap_real_name_tips);
        //提示内容
        webContent = contentView.findViewById(R.id.web_content);
        //TapTap一键认证之后的用户信息
        webUserRealNameInfo = contentView.findViewById(R.id.web_user_real_name_info);
        //两个按钮
        tvAgreeUseButton = contentView.findViewById(R.id.tv_agree_use_button);
        tvDisagreeUseButton = contentView.findViewById(R.id.tv_disagree_use_button);
        //提交认证按钮
        tvUseTapAuthorizationConfirmButton = contentView.findViewById(R.id.tv_use_tap_authorization_confirm_button);

        ivBack.setOnClickListener(this);
        // The close button is shown in every state, while the back button is shown only in the
        // result state.
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(this);
        tvAgreeUseButton.setOnClickListener(this);
        tvDisagreeUseButton.setOnClickListener(this);
        tvUseTapAuthorizationConfirmButton.setOnClickListener(this);

        // When no prompt is configured, the title, tip text and button labels stay as the layout
        // defines them.
        Prompt prompt = UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt;
        if (prompt != null) {
            tvTitle.setText(prompt.title);

            final String description = prompt.description;
            String htmlText = description != null ? description : "";

            // 定制文本
            if (description != null && description.contains("#{gameName}#")) {
                htmlText = htmlText.replace("#{gameName}#", gameName == null ? "" : gameName);
            }

            // A null base URL and the HTML MIME type render the prompt text as markup, not as
            // plain text.
            webContent.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
            tvAgreeUseButton.setText(prompt.positiveButton);
            tvDisagreeUseButton.setText(prompt.negativeButton);
        }

    }

    @Override
    public void handleArgumentsData() {
        Bundle args = getArguments();
        // With no arguments, clientId, gameName and userIdentifier all stay null and are passed on
        // as null to the requests.
        if (args != null) {
            clientId = args.getString(Constants.ExtraBundleKey.KEY_CLIENT_ID);
            gameName = args.getString(Constants.ExtraBundleKey.KEY_GAME_NAME);
            userIdentifier = args.getString(Constants.ExtraBundleKey.KEY_USER_IDENTIFIER);
        }
    }

    private void fetchTapTapIdentifyInfo() {
        // A fetch that is still running is not started again, so repeated taps on agree cannot
        // start a second request.
        if (fetchTapTapInfoSubscription != null && !fetchTapTapInfoSubscription.isUnsubscribed()) {
            return;
        }

        // The request runs on the IO scheduler and both handlers run on the Android main thread,
        // so they can change views and dismiss the dialog.
        fetchTapTapInfoSubscription = tapTapModel.fetchTapTapIdentifyInfo(clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TapTapIdentifyInfoResult>() {
                    @Override
                    public void call(TapTapIdentifyInfoResult tapTapIdentifyInfoResult) {
                        // The result is stored even when it is invalid;
                        // uploadTapTapAuthorizationInfo reads this field later.
                        identifyInfoResult = tapTapIdentifyInfoResult;
                        // A valid result goes straight to upload without waiting for the confirm
                        // button; an invalid one (null or empty code) switches to manual
                        // verification.
                        if (checkIdentifyInfoValid(tapTapIdentifyInfoResult)) {
                            isIdentifyInfoResultEnable = true;
                            uploadTapTapAuthorizationInfo();
                        } else {
                            navigateToManualIdentify();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clearing the flag makes a later tap on confirm go to manual verification
                        // instead of uploading.
                        isIdentifyInfoResultEnable = false;
                        navigateToManualIdentify();
                    }
                });
    }

    private void authorizeFromTapTapAndFetchTapTapIdentifyInfo() {
        final Activity activity = getActivity();
        // If the host activity is gone, the tap does nothing and the dialog stays as it is.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        try {
            tapTapModel.getTapIdentifyToken(activity, new AuthorizeModel.AuthorizationCallback() {
                public void onSuccess(AccessToken accessToken) {
                    if (accessToken != null) {
                        // The token is stored in a static field before the fetch, so it is visible
                        // to every TapTapModel.
                        TapTapModel.accessToken = accessToken;
                        fetchTapTapIdentifyInfo();
                    } else {
                        // A null token, a cancel or an error only shows a toast; the dialog stays
                        // open on the tips, so the user can try again or decline.
                        ToastUtils.safeToast(activity, "授权失败（未获取授权Token）");
                    }
                }

                public void onCancel() {
                    ToastUtils.safeToast(activity, "授权取消");
                }

                public void onError(AuthorizeException e) {
                    ToastUtils.safeToast(activity, "授权失败");
                }
            });
        } catch (Exception ignore) {
            // Only an exception thrown while starting authorization leads here; failures reported
            // later arrive through onError above.
            navigateToManualIdentify();
        }
    }

    private void uploadTapTapAuthorizationInfo() {
        // Without a fetched result there is no code to send, so nothing is uploaded.
        if (identifyInfoResult == null) {
            ToastUtils.safeToast(getActivity(), "用户实名信息异常");
            return;
        }
        // 先停止之前的订阅请求
        if (identifyFromTapTapSubscription != null && !identifyFromTapTapSubscription.isUnsubscribed()) {
            identifyFromTapTapSubscription.unsubscribe();
        }

        // The last argument to identifyUserFromTapTap is 0 when TapSDKHelper has no token JSON
        // string and 1 otherwise; the two subscribers handle results and errors in the same way.
        if (TextUtils.isEmpty(TapSDKHelper.getTapTokenJSONStr())) {
            identifyFromTapTapSubscription = identifyModel.identifyUserFromTapTap(clientId, userIdentifier, identifyInfoResult.code, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<IdentifyState>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A server error with status 500 or above hands the user to manual
                            // verification; a lower status, for example 400, shows the server
                            // message and the dialog stays open.
                            if (throwable instanceof AntiServerException && ((AntiServerException) throwable).statusCode >= 500) {
                                // 服务端5xx错误码
                                navigateToManualIdentify();
                            } else {
                                String error;
                                if (throwable instanceof AntiServerException) {
                                    error = ToastUtils.fetchErrorMessage(throwable, "认证未通过，请提交真实信息");
                                } else {
                                    // Any error that is not an AntiServerException gets this
                                    // message.
                                    error = "网络异常，请稍后重试";
                                }
                                ToastUtils.safeToast(getActivity(), error);
                            }
                        }

                        @Override
                        public void onNext(IdentifyState identifyState) {
                            processIdentifyResult(identifyState);
                        }
                    });
        } else {
            // Same request and handling as the branch above, differing only in the final argument
            // 1.
            identifyFromTapTapSubscription = identifyModel.identifyUserFromTapTap(clientId, userIdentifier, identifyInfoResult.code, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<IdentifyState>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (throwable instanceof AntiServerException && ((AntiServerException) throwable).statusCode >= 500) {
                                // 服务端5xx错误码
                                navigateToManualIdentify();
                            } else {
                                String error;
                                if (throwable instanceof AntiServerException) {
                                    // 自动将服务器的错误信息提示出来
                                    error = ToastUtils.fetchErrorMessage(throwable, "认证未通过，请提交真实信息");
                                } else {
                                    error = "网络异常，请稍后重试";
                                }
                                ToastUtils.safeToast(getActivity(), error);

                            }
                        }

                        @Override
                        public void onNext(IdentifyState identifyState) {
                            processIdentifyResult(identifyState);
                        }
                    });
        }
    }

    //判断认证的结果进行分发
    private void processIdentifyResult(IdentifyState identifyState) {
        // A null state closes the dialog without calling any callback.
        if (identifyState == null) {
            dismissAllowingStateLoss();
        } else {
            // State 0 means success and state 1 means under review; any other value, for example
            // 2, only shows a toast and leaves the dialog open.
            if (identifyState.identifyState == 0) {
                //实名认证成功
                ToastUtils.safeToast(getActivity(), "提交成功");
                // The dialog is dismissed before the callback runs, so the caller can open its
                // next screen on top of a dialog that is already closing.
                dismissAllowingStateLoss();
                if (authorizationCallback != null) {
                    authorizationCallback.onRealNameSuccess(identifyState);
                }
            } else if (identifyState.identifyState == 1) {
                //实名认证审核中
                dismissAllowingStateLoss();
                if (authorizationCallback != null) {
                    authorizationCallback.navigateToUnderReview();
                }
            } else {
                //未实名认证
                AntiToastManager.instance().show(getActivity(), "认证未通过，请提交真实信息", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Switches between the tips state (false: tips and agree/disagree shown) and the result state
     * (true: back button, user info and confirm button shown).
     */
    private void showFetchTapTapIdentifyInfoResult(boolean isShowResult) {
        if (isShowResult) {
            llUseTapRealNameTips.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            webUserRealNameInfo.setVisibility(View.VISIBLE);

            tvAgreeUseButton.setVisibility(View.GONE);
            tvDisagreeUseButton.setVisibility(View.GONE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.VISIBLE);
        } else {
            llUseTapRealNameTips.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            webUserRealNameInfo.setVisibility(View.GONE);

            tvAgreeUseButton.setVisibility(View.VISIBLE);
            tvDisagreeUseButton.setVisibility(View.VISIBLE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.GONE);
        }

    }

    private boolean checkIdentifyInfoValid(TapTapIdentifyInfoResult tapTapIdentifyInfoResult) {
        // A result counts as valid only when it is non-null and has a non-empty code, since that
        // code is what the upload sends.
        if (tapTapIdentifyInfoResult == null || TextUtils.isEmpty(tapTapIdentifyInfoResult.code)) {
            return false;
        }
        return true;
    }

    /**
     * 跳转到普通的认证页面
     */
    private void navigateToManualIdentify() {
        //跳转到实名认证
        if (authorizationCallback != null) {
            // The callback runs before the dismiss, and the dialog closes even when there is no
            // callback.
            authorizationCallback.navigateToRealName();
        }
        dismissAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        // Views are told apart by resource id; a click on any other view does nothing.
        int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            if (authorizationCallback != null) {
                authorizationCallback.onCloseRealName();
            }
            dismissAllowingStateLoss();
        } else if (viewId == R.id.iv_back) {
            // Back returns to the tips state without cancelling any request that is still running.
            showFetchTapTapIdentifyInfoResult(false);

        } else if (viewId == R.id.tv_agree_use_button) {
            authorizeFromTapTapAndFetchTapTapIdentifyInfo();

        } else if (viewId == R.id.tv_disagree_use_button) {
            navigateToManualIdentify();

        } else if (viewId == R.id.tv_use_tap_authorization_confirm_button) {
            // With a valid result already fetched, confirm uploads it again; otherwise it falls
            // back to manual verification.
            if (isIdentifyInfoResultEnable) {
                uploadTapTapAuthorizationInfo();
            } else {
                //跳转到实名认证界面
                navigateToManualIdentify();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscriptions are cancelled so that results arriving after destruction do not touch
        // views or dismiss a dialog that is already gone.
        if (fetchTapTapInfoSubscription != null) {
            fetchTapTapInfoSubscription.unsubscribe();
        }
        if (identifyFromTapTapSubscription != null) {
            identifyFromTapTapSubscription.unsubscribe();
        }
    }

    /**
     * Implemented by the caller to learn how the flow ended: manual verification, success with its
     * state, under review, or closed by the user.
     */
    public interface AuthorizationCallback {
        /**
         * 跳转到手动实名认证
         */
        void navigateToRealName();

        /**
         * 实名认证成功
         */
        void onRealNameSuccess(IdentifyState identifyState);

        /**
         * 实名认证审核中，跳转到审核中界面
         */
        void navigateToUnderReview();

        /**
         * 关闭此页面
         */
        void onCloseRealName();
    }

}
