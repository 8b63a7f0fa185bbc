/*
 * Static entry point for anti-addiction features, split across two back ends. Initialization,
 * startup, pay-limit checks, pay submission, readiness and the joint-debug key are all forwarded
 * to one shared IAntiAddictionUI implementation. Session events, logout and the age,
 * remaining-time and token queries go straight to AntiAddictionKit. Only enterGame consults the
 * implementation's readiness first. Each deprecated method forwards to the same call as its
 * replacement.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;

/**
 * 防沉迷主接口
 */
public class AntiAddictionUIKit {
    /**
     * Created once at class load and shared by every static method, so all UI-side state lives in
     * this single instance.
     */
    private static IAntiAddictionUI antiAddictionUIImpl = new AntiAddictionUIImpl();

    /**
     * 防沉迷是否初始化
     *
     * @return true 已初始化, false 未初始化
     */
    public static boolean isInitialized() {
        return antiAddictionUIImpl.isInitialized();
    }

    /**
     * 初始化
     * @param activity                需要initSDK的activity对象
     * @param gameIdentifier          游戏标识ID
     * @param antiAddictionFunctionConfig 需要获取的场景
     * @param callback                防沉迷初始化回调
     */
    @Deprecated
    public static void init(Activity activity, String gameIdentifier, AntiAddictionFunctionConfig antiAddictionFunctionConfig, AntiAddictionUICallback callback) {
        antiAddictionUIImpl.init(activity, gameIdentifier, antiAddictionFunctionConfig, callback);
    }

    /**
     * 初始化
     * @param activity                需要initSDK的activity对象
     * @param antiAddictionCallback                防沉迷初始化回调
     */
    public static void init(Activity activity, Config config, AntiAddictionUICallback antiAddictionCallback) {
        antiAddictionUIImpl.init(activity, config, antiAddictionCallback);
    }


    /**
     * 启动防沉迷系统
     *
     * @param activity       activity
     * @param useTapLogin    是否使用taptap账户自动实名认证
     * @param userIdentifier 游戏服务区内部用户id
     */
    @Deprecated
    public static void startup(Activity activity, boolean useTapLogin, String userIdentifier) {
        antiAddictionUIImpl.startup(activity, useTapLogin, userIdentifier);
    }

    /**
     * 启动防沉迷系统
     *
     * @param activity       activity
     * @param userIdentifier 游戏服务区内部用户id
     */
    public static void startup(Activity activity, String userIdentifier) {
        antiAddictionUIImpl.startup(activity, userIdentifier);
    }

    /**
     * 检查支付金额限制
     *
     * @param pay      支付金额
     */
    public static void checkPayLimit(final Activity activity, final long pay, Callback<CheckPayResult> callback) {
        antiAddictionUIImpl.checkPayLimit(activity, pay, callback);
    }

    /**
     * 调用支付成功后，提交支付金额
     */
    public static void submitPayResult(final long pay, com.tapsdk.antiaddiction.Callback<SubmitPayResult> exceptionCallback) {
        antiAddictionUIImpl.submitPayResult(pay, exceptionCallback);
    }

    /**
     * 进入游戏
     */
    public static void enterGame() {
        // Until the implementation reports ready, enterGame returns silently, so calling it before
        // init and startup have finished has no effect and raises no error.
        if(!isReady()){
            return;
        }
        AntiAddictionKit.enterGame();
    }

    /**
     * 离开游戏
     */
    public static void leaveGame() {
        // Not gated on isReady, unlike enterGame.
        AntiAddictionKit.leaveGame();
    }

    /**
     * 清除用户信息，主动退出登录时调用
     */
    @Deprecated
    public static void logout() {
        AntiAddictionKit.logout();
    }


    /**
     * 清除用户信息，主动退出登录时调用
     */
    public static void exit() {
        // Makes the same AntiAddictionKit.logout call as the deprecated logout.
        AntiAddictionKit.logout();
    }


    private static boolean isReady() {
        return antiAddictionUIImpl.isReady();
    }


    /**
     * 年龄区间（单位：岁）
     */
    @Deprecated
    public static int currentUserAgeLimit() {
        return AntiAddictionKit.currentUserAgeLimit();
    }


    /**
     * 年龄区间（单位：岁）
     */
    public static int getAgeRange() {
        // Returns the same value as the deprecated currentUserAgeLimit.
        return AntiAddictionKit.currentUserAgeLimit();
    }


    /**
     * 当前用户的时长限制
     *
     * @return 剩余时长
     */
    @Deprecated
    public static int currentUserRemainingTime() {
        return AntiAddictionKit.currentUserRemainingTime();
    }


    /**
     * 当前用户的时长限制
     *
     * @return 剩余时长
     */
    public static int getRemainingTime() {
        // Raw value from AntiAddictionKit; getRemainingTimeInMinutes treats 60 of these units as
        // one minute.
        return AntiAddictionKit.currentUserRemainingTime();
    }



    /**
     * 当前用户的时长限制
     *
     * @return 剩余时长（单位：分钟，向上取整）
     */

    public static int getRemainingTimeInMinutes() {
        // Rounds up to whole minutes: 0 gives 0, anything from 1 to 60 gives 1, 61 gives
        // ceil(61/60.0) = 2, and 3600 gives 60; negative values fall through to the ceil line, so
        // -90 gives -1.
        int remainingTime = AntiAddictionKit.currentUserRemainingTime();
        if (remainingTime == 0) {
            return 0;
        } else if (remainingTime > 0 && remainingTime <= 60) {
            return 1;
        }

        // Multiplying by 1.0 forces floating-point division; with plain int division 61/60 would
        // already truncate to 1 before ceil could round it up.
        return (int) Math.ceil(remainingTime * 1.0 / 60);
    }

    /**
     * 获取当前用户的token
     */
    public static String currentToken() {
        return AntiAddictionKit.currentToken();
    }

    /**
     * Unity Environment
     */
    public static void setUnityVersion(String version) {
        AntiAddictionKit.setUnityVersion(version);
    }


    /**
     * 设置联调环境
     *
     * @param: rndKey : 联调环境标识
     */
    public static void setRndEnvironment(String rndKey) {
        // Sent to the shared implementation, whereas setUnityVersion goes directly to
        // AntiAddictionKit.
        antiAddictionUIImpl.setRndEnvironment(rndKey);
    }
}
