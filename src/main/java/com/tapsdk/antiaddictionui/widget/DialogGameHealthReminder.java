/*
 * A dialog fragment for playtime, certification, remaining-time and payment limits: getInstance
 * packs ids, the limit type and prompt texts into arguments and keeps the callback in a field,
 * handleArgumentsData unpacks them, and initView binds views, sets button visibility and fills
 * texts from those fields. For the certification type the texts come from UIConfigHelper's shared
 * prompt instead of the arguments. Each button click switches account, exits the process,
 * dismisses or forwards to the callback, depending on the button and the limit type.
 */
package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.constant.Constants;

public class DialogGameHealthReminder extends AbsBaseDialogFragment implements View.OnClickListener {

  public static final String TAG = "DialogAccountLimit";

  /**
   * Limit type codes stored under KEY_LIMIT_TYPE; they choose the prompt source, the
   * switch-account visibility and what the function button does.
   */
  public static final int TYPE_TIME_LIMIT = 1001;
  public static final int TYPE_DURING_CERTIFICATION = 1002;
  public static final int TYPE_OUT_OF_PLAYABLE_TIME = 1003;
  public static final int TYPE_REMAIN_TIME_TIPS = 1004;
  public static final int TYPE_PAY_LIMIT = 1005;

  private TextView tvTitle;
  private TextView tvLimitTips;
  private TextView tvSwitchAccountButton;
  private TextView tvExitGameButton;
  private TextView tvNavigation2RealNameButton;
  private TextView tvFunctionButton;

  private String clientId;
  private String userIdentifier;
  private int currentLimitType;
  private String title;
  private String description;
  private String negativeButtonStr;
  private String positiveButtonStr;
  /**
   * Held only as a field, not in the Bundle, so a fragment the system recreates from its arguments
   * has a null callback.
   */
  private Callback reminderCallback;

  public static DialogGameHealthReminder getInstance(String clientId,
      String userIdentifier,
      int type,
      String title,
      String description,
      String negativeButtonStr,
      String positiveButtonStr,
      Callback reminderCallback) {
    DialogGameHealthReminder dialogGameHealthReminder = new DialogGameHealthReminder();
    Bundle bundle = new Bundle();
    bundle.putString(Constants.ExtraBundleKey.KEY_CLIENT_ID, clientId);
    bundle.putString(Constants.ExtraBundleKey.KEY_USER_IDENTIFIER, userIdentifier);
    bundle.putInt(Constants.ExtraBundleKey.KEY_LIMIT_TYPE, type);

    bundle.putString(Constants.ExtraBundleKey.KEY_TITLE, title);
    bundle.putString(Constants.ExtraBundleKey.KEY_DESCRIPTION, description);
    bundle.putString(Constants.ExtraBundleKey.KEY_NEGATIVE_BUTTON, negativeButtonStr);
    bundle.putString(Constants.ExtraBundleKey.KEY_POSITIVE_BUTTON, positiveButtonStr);

    dialogGameHealthReminder.setArguments(bundle);
    dialogGameHealthReminder.reminderCallback = reminderCallback;

    return dialogGameHealthReminder;
  }

  @Override
  public int layoutResId() {
    return R.layout.antiaddictionui_dialog_game_health_reminder;
  }

  @Override
  public void initView(View rootView) {
    View titleBarView = rootView.findViewById(R.id.include_title_bar);
    tvTitle = titleBarView.findViewById(R.id.tv_title);
    tvLimitTips = rootView.findViewById(R.id.tv_limit_tips);
    tvSwitchAccountButton = rootView.findViewById(R.id.tv_switch_account_button);
    tvExitGameButton = rootView.findViewById(R.id.tv_exit_game_button);
    tvNavigation2RealNameButton = rootView.findViewById(R.id.tv_navigate_to_real_name_button);
    tvFunctionButton = rootView.findViewById(R.id.tv_function_button);

    tvSwitchAccountButton.setOnClickListener(this);
    tvExitGameButton.setOnClickListener(this);
    tvNavigation2RealNameButton.setOnClickListener(this);
    tvFunctionButton.setOnClickListener(this);

    updateButtonView();
    // updateButtonView sets switch-account visibility by type, but this line replaces it with
    // AntiAddictionKit.showSwitchAccount(), so the kit setting decides.
    tvSwitchAccountButton.setVisibility(AntiAddictionKit.showSwitchAccount() ? View.VISIBLE : View.GONE);
    Prompt prompt;
    // Certification reads the shared prompt, which may be null and then leaves the texts unset;
    // every other type builds a Prompt from the arguments.
    if (currentLimitType == TYPE_DURING_CERTIFICATION) {
      prompt = UIConfigHelper.INSTANCE.duringCertificationPrompt;
    } else {
      prompt = new Prompt();
      prompt.title = title;
      prompt.description = description;
      prompt.negativeButton = negativeButtonStr;
      prompt.positiveButton = positiveButtonStr;
    }
    if (prompt != null) {
      tvTitle.setText(prompt.title);
      tvLimitTips.setText(Html.fromHtml(prompt.description));
      tvExitGameButton.setText(prompt.negativeButton);
      // Both the real-name and function buttons get the positive label, though updateButtonView
      // only makes the function button visible.
      tvNavigation2RealNameButton.setText(prompt.positiveButton);
      tvFunctionButton.setText(prompt.positiveButton);
    }
  }

  private void updateButtonView() {
    // Both branches set the same visibility: exit and real-name buttons hidden and the function
    // button shown, for every type.
    if (currentLimitType == TYPE_TIME_LIMIT) {
      tvExitGameButton.setVisibility(View.GONE);
      tvNavigation2RealNameButton.setVisibility(View.GONE);
      tvFunctionButton.setVisibility(View.VISIBLE);
    } else {
      tvExitGameButton.setVisibility(View.GONE);
      tvNavigation2RealNameButton.setVisibility(View.GONE);
      tvFunctionButton.setVisibility(View.VISIBLE);
    }
    // Switch account is hidden for remaining-time tips and pay limits, shown for all other types.
    if (currentLimitType == TYPE_REMAIN_TIME_TIPS
        || currentLimitType == TYPE_PAY_LIMIT) {
      tvSwitchAccountButton.setVisibility(View.GONE);
    } else {
      tvSwitchAccountButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void handleArgumentsData() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      clientId = bundle.getString(Constants.ExtraBundleKey.KEY_CLIENT_ID);
      userIdentifier = bundle.getString(Constants.ExtraBundleKey.KEY_USER_IDENTIFIER);
      // getInt returns 0 when the key is missing; 0 matches no TYPE_ constant, so the function
      // button then only dismisses the dialog.
      currentLimitType = bundle.getInt(Constants.ExtraBundleKey.KEY_LIMIT_TYPE);
      title = bundle.getString(Constants.ExtraBundleKey.KEY_TITLE);
      description = bundle.getString(Constants.ExtraBundleKey.KEY_DESCRIPTION);
      negativeButtonStr = bundle.getString(Constants.ExtraBundleKey.KEY_NEGATIVE_BUTTON);
      positiveButtonStr = bundle.getString(Constants.ExtraBundleKey.KEY_POSITIVE_BUTTON);
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();

    if (viewId == R.id.tv_switch_account_button) {
      AntiAddictionKit.switchAccount();
      dismissAllowingStateLoss();
    } else if (viewId == R.id.tv_exit_game_button) {
      // Ends the whole process at once, without dismissing the dialog or notifying the callback.
      System.exit(0);
    } else if (viewId == R.id.tv_navigate_to_real_name_button) {
      // Dismisses first, then notifies; this path needs a non-null reminderCallback.
      dismissAllowingStateLoss();
      reminderCallback.navigateToRealName();
    } else if (viewId == R.id.tv_function_button) {
      // The dialog closes before the type picks the follow-up: exit for certification,
      // out-of-playtime and time-limit types, and enterGame for remaining-time tips when a
      // callback exists.
      dismissAllowingStateLoss();
      if (currentLimitType == TYPE_DURING_CERTIFICATION) {
        System.exit(0);
      } else if (currentLimitType == TYPE_OUT_OF_PLAYABLE_TIME) {
        System.exit(0);
      } else if (currentLimitType == TYPE_REMAIN_TIME_TIPS) {
        if (reminderCallback != null) {
          reminderCallback.enterGame();
        }
      } else if (currentLimitType == TYPE_PAY_LIMIT) {
        dismissAllowingStateLoss();
      } else if (currentLimitType == TYPE_TIME_LIMIT) {
        System.exit(0);
      }
    }
  }

  /**
   * Supplied by the host; this class calls navigateToRealName after the real-name button and
   * enterGame after the function button for remaining-time tips.
   */
  public static interface Callback {
    void navigateToRealName();

    void enterGame();

    void confirmNotice();
  }
}
