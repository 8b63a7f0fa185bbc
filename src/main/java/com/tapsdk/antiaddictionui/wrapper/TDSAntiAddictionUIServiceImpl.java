/*
 * Adapts the anti-addiction UI kit to the bridge service by forwarding each bridge call to a
 * static method of AntiAddictionUIKit and logging it. Asynchronous answers are packed into a map
 * with "code" and "msg" keys, serialized to JSON with BridgeJsonHelper, passed to the caller's
 * BridgeCallback and then logged. Query methods return the kit's values as strings. The instance
 * holds no state of its own; initImpl builds the Config from the client id and the two switches.
 */
package com.tapsdk.antiaddictionui.wrapper;

import android.app.Activity;
import android.util.Log;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.antiaddictionui.Callback;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TDSAntiAddictionUIServiceImpl implements TDSAntiAddictionUIService {

    @Override
    public void initImpl(Activity activity, String clientId, boolean useTapLogin, boolean showSwitchAccount, BridgeCallback callback) {
        // Locale.CHINA only fixes the formatting rules, and each %b prints true or false.
        print(String.format(Locale.CHINA, "执行 initImpl clientId: %s  useTapLogin:%b  showSwitchAccount: %b",
                clientId, useTapLogin, showSwitchAccount));
        Config.Builder builder = new Config.Builder();
        builder.withClientId(clientId)
                .enableTapLogin(useTapLogin)
                .showSwitchAccount(showSwitchAccount);

        AntiAddictionUIKit.init(activity, builder.build(), new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extra) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", code);
                // A null extra becomes an empty string, while a non-null map is nested whole under
                // "msg", so callers must accept either a string or an object there.
                resultMap.put("msg", extra == null ? "" : extra);
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                print(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public void enterGame() {
        print("执行 enterGame");
        AntiAddictionUIKit.enterGame();
    }

    @Override
    public void leaveGame() {
        print("执行 leaveGame");
        AntiAddictionUIKit.leaveGame();
    }

    @Override
    public void startup(Activity activity, String currentUserId) {
        print("执行 startup： " + currentUserId);
        AntiAddictionUIKit.startup(activity, currentUserId);
    }

    @Override
    public void exit() {
        print("执行 exit");
        AntiAddictionUIKit.exit();
    }

    @Override
    public String getAgeRange() {
        // Concatenating with an empty string turns the kit's return value into text, so it can
        // cross the bridge as a String.
        String result = AntiAddictionUIKit.getAgeRange() + "";
        print("执行 getAgeRange：" + result);
        return result;
    }

    @Override
    public String getRemainingTimeInMinutes() {
        String result = AntiAddictionUIKit.getRemainingTimeInMinutes() + "";
        print("执行 getRemainingTimeInMinutes：" + result);
        return result;
    }

    @Override
    public String getRemainingTime() {
        String result = AntiAddictionUIKit.getRemainingTime() + "";
        print("执行 getRemainingTime：" + result);
        return result;
    }

    @Override
    public void checkPayLimit(Activity activity, int payAmount, BridgeCallback callback) {
        AntiAddictionUIKit.checkPayLimit(activity, payAmount, new Callback<CheckPayResult>() {
            @Override
            public void onSuccess(CheckPayResult result) {
                Map<String, Object> resultMap = new HashMap<>();
                // A true status maps to 1 and false to 0, while onError below uses -1, so callers
                // can tell a refused payment from a check that failed.
                resultMap.put("code", result.status ? 1 : 0);
                resultMap.put("msg", result.description);
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                print(BridgeJsonHelper.object2JsonString(resultMap));
            }

            @Override
            public void onError(Throwable throwable) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("code", -1);
                // getMessage can be null, in which case "msg" carries no text.
                resultMap.put("msg", throwable.getMessage());
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                print(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public void submitPayResult(int payAmount, BridgeCallback callback) {
        // Unlike checkPayLimit, this uses the Callback type from the com.tapsdk.antiaddiction
        // package, written out in full because the imported Callback belongs to the UI package.
        AntiAddictionUIKit.submitPayResult(payAmount, new com.tapsdk.antiaddiction.Callback<SubmitPayResult>() {
            @Override
            public void onSuccess(SubmitPayResult result) {
                Map<String, Object> resultMap = new HashMap<>();
                // Success always reports code 1 with the fixed text "success"; the SubmitPayResult
                // fields are not passed on.
                resultMap.put("code", 1);
                resultMap.put("msg", "success");
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                print(BridgeJsonHelper.object2JsonString(resultMap));
            }

            public void onError(Throwable e) {
                Map<String, Object> resultMap = new HashMap<>();
                // Failure here reports 0, not the -1 that checkPayLimit uses, so the two methods'
                // codes must not be read the same way.
                resultMap.put("code", 0);
                resultMap.put("msg", e.getMessage());
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                print(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public String currentToken() {
        // Unlike the other getters, the token is returned unchanged and is not logged.
        return AntiAddictionUIKit.currentToken();
    }

    private void print(String msg) {
        // Every message from this class goes to the Android log at info level under one tag,
        // including the JSON sent back to callers.
        Log.i("TDS Anti Log:", msg);
    }
}
