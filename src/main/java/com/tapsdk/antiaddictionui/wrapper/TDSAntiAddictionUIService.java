package com.tapsdk.antiaddictionui.wrapper;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TDSAntiAddictionUIService")
@Keep
public interface TDSAntiAddictionUIService extends IBridgeService {

    /**
     * 初始化防沉迷
     *
     * @param activity
     * @param clientId         业务 id
     * @param showSwitchButton 是否需要账号切换按钮
     * @param callback         回调
     */
    @BridgeMethod(value = "initImpl")
    void initImpl(Activity activity, @BridgeParam("clientID") String clientId, @BridgeParam("useTapLogin") boolean useTapLogin,
                  @BridgeParam("showSwitchAccount") boolean showSwitchButton, BridgeCallback callback);

    /**
     * 上报进入游戏, 需要在进入游戏时调用
     */
    @BridgeMethod(value = "enterGame")
    void enterGame();

    /**
     * 上报退出游戏, 需要在退出游戏时调用
     */
    @BridgeMethod(value = "leaveGame")
    void leaveGame();

    /**
     * 开启防沉迷
     *
     * @param activity
     * @param currentUserId 现在用户的唯一 ID
     */
    @BridgeMethod(value = "startup")
    void startup(Activity activity, @BridgeParam("userID") String currentUserId);

    /**
     * 结束防沉迷
     */
    @BridgeMethod(value = "exit")
    void exit();

    /**
     * 获取当前防沉迷状态
     *
     * @return 年龄状态
     */
    @BridgeMethod(value = "getAgeRange")
    String getAgeRange();

    /**
     * 获取剩余时间, 单位为分钟
     *
     * @return 剩余时间
     */
    @BridgeMethod(value = "getRemainingTimeInMinutes")
    String getRemainingTimeInMinutes();

    /**
     * 获取剩余时间
     *
     * @return 剩余时间
     */
    @BridgeMethod(value = "getRemainingTime")
    String getRemainingTime();

    /**
     * 充值查询, 请通过此函数判断充值是否超限
     *
     * @param activity
     * @param payAmount 充值金额
     * @param callback  回调
     */
    @BridgeMethod(value = "checkPayLimit")
    void checkPayLimit(Activity activity, @BridgeParam("amount") int payAmount, BridgeCallback callback);

    /**
     * 请通过此函数记录登录用户的充值金额
     *
     * @param payedAmount 已充值金额
     * @param callback
     */
    @BridgeMethod(value = "submitPayResult")
    void submitPayResult(@BridgeParam("amount") int payedAmount, BridgeCallback callback);

    /**
     * Returns the kit's token as is, with no arguments and no callback.
     */
    @BridgeMethod(value = "currentToken")
    String currentToken();

}
