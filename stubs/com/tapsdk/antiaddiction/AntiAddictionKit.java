// Stand-in for the core anti-addiction kit (outside library). It has no server behind it: players'
// records are kept in memory, and identity, age band, play time and payment limits are computed
// from the ID number and the numbers given.
package com.tapsdk.antiaddiction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.constants.Constants.ANTI_ADDICTION_CALLBACK_CODE;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In this stub any verified minor gets a flat 3600 seconds of play per calendar day, timed on the
 * device and ended by one posted Runnable, and identity and payment limits are also worked out on
 * the device; the public kit instead takes its play-time limits and allowed hours from its server.
 */
public class AntiAddictionKit {

    private static final int MINOR_SECONDS_A_DAY = 60 * 60;

    private static final Map<String, Record> records = new ConcurrentHashMap<>();
    private static Config config;
    private static AntiAddictionCallback callback;
    private static Record current;
    private static String token = "";
    private static long playStartedAt = -1;
    private static Handler handler;

    private static final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            leaveGame();
            callback.onCallback(ANTI_ADDICTION_CALLBACK_CODE.DURATION_LIMIT, null);
        }
    };

    public static void init(Activity activity, Config config, AntiAddictionCallback callback) {
        AntiAddictionKit.callback = callback;
        if (config == null || TextUtils.isEmpty(config.clientId)) {
            AntiAddictionKit.config = null;
            callback.onCallback(ANTI_ADDICTION_CALLBACK_CODE.INVALID_CLIENT_OR_NETWORK_ERROR, null);
            return;
        }
        AntiAddictionKit.config = config;
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static boolean showSwitchAccount() {
        return config != null && config.showSwitchAccount;
    }

    public static void setUnityVersion(String version) {
        AntiAddictionLogger.d("unity version: " + version);
    }

    public static void login(String userIdentifier, Callback<IdentifyState> callback) {
        if (TextUtils.isEmpty(userIdentifier)) {
            callback.onError(new IllegalArgumentException("用户标识不能为空"));
            return;
        }
        leaveGame();
        current = record(userIdentifier);
        token = UUID.randomUUID().toString();
        IdentifyState state = new IdentifyState();
        state.identifyState = current.identifyState;
        callback.onSuccess(state);
    }

    public static String currentToken() {
        return token;
    }

    /**
     * 0 (under 8), 8, 16 or 18 for a verified player, -1 for none.
     */
    public static int currentUserAgeLimit() {
        if (current == null || current.identifyState != 0) {
            return -1;
        }
        int age = ageOf(birthDate(current.idCard));
        return age < 8 ? 0 : age < 16 ? 8 : age < 18 ? 16 : 18;
    }

    /**
     * Seconds left today.
     */
    public static int currentUserRemainingTime() {
        int ageLimit = currentUserAgeLimit();
        if (ageLimit < 0) {
            return 0;
        }
        if (ageLimit >= 18) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.max(0, MINOR_SECONDS_A_DAY - playedSeconds());
    }

    public static void enterGame() {
        int ageLimit = currentUserAgeLimit();
        if (playStartedAt >= 0 || ageLimit < 0 || ageLimit >= 18) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        int remaining = currentUserRemainingTime();
        playStartedAt = SystemClock.elapsedRealtime();
        handler.postDelayed(timeUp, remaining * 1000L);
    }

    public static void leaveGame() {
        if (playStartedAt < 0) {
            return;
        }
        handler.removeCallbacks(timeUp);
        long played = playedSeconds();
        current.day = today();
        current.playedSeconds = played;
        playStartedAt = -1;
    }

    public static void logout() {
        clearPlayer(ANTI_ADDICTION_CALLBACK_CODE.EXITED);
    }

    public static void switchAccount() {
        clearPlayer(ANTI_ADDICTION_CALLBACK_CODE.SWITCH_ACCOUNT);
    }

    /**
     * Amounts are in fen. Under 8 nothing may be paid; 8 to 15 at most 50 yuan a payment and 200 a
     * month; 16 and 17 at most 100 and 400; adults have no limit.
     */
    public static void checkPayLimit(long amount, Callback<CheckPayResult> callback) {
        int ageLimit = currentUserAgeLimit();
        if (ageLimit < 0) {
            callback.onError(new IllegalStateException("当前用户未实名认证"));
            return;
        }
        CheckPayResult result = new CheckPayResult();
        result.status = true;
        if (ageLimit < 8) {
            refuse(result, "根据国家相关规定，未满 8 周岁的用户不能充值");
        } else if (ageLimit < 18) {
            long single = ageLimit < 16 ? 5000 : 10000;
            long monthly = ageLimit < 16 ? 20000 : 40000;
            if (amount > single) {
                refuse(result, "根据国家相关规定，您单次充值金额不能超过 " + single / 100 + " 元");
            } else if (paidThisMonth(current) + amount > monthly) {
                refuse(result, "根据国家相关规定，您本月累计充值金额不能超过 " + monthly / 100 + " 元");
            }
        }
        callback.onSuccess(result);
    }

    public static void submitPayResult(long amount, Callback<SubmitPayResult> callback) {
        if (currentUserAgeLimit() < 0) {
            callback.onError(new IllegalStateException("当前用户未实名认证"));
            return;
        }
        current.monthPaid = paidThisMonth(current) + amount;
        current.month = today().substring(0, 6);
        callback.onSuccess(new SubmitPayResult());
    }

    /**
     * There is no server to fall back from, so the kit never runs stand-alone.
     */
    public static void checkIfStartStandAloneMode(Callback<Boolean> callback) {
        callback.onSuccess(false);
    }

    /**
     * The one identification rule: an 18-character number with a real, past birth date and a right
     * ISO 7064 MOD 11-2 check character is verified (0), or under review (1) when it starts with 8
     * (a residence permit); anything else, or no name, is not verified (2). Kept in the record.
     */
    public static IdentifyState identify(String userIdentifier, boolean named, String idCard) {
        IdentifyState state = new IdentifyState();
        state.identifyState = named && isValidIdCard(idCard) ? (idCard.charAt(0) == '8' ? 1 : 0) : 2;
        Record record = record(userIdentifier);
        if (state.identifyState != 2) {
            record.idCard = idCard;
        }
        record.identifyState = state.identifyState;
        return state;
    }

    private static boolean isValidIdCard(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idCard.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * ((1 << (17 - i)) % 11);
        }
        Calendar birth = birthDate(idCard);
        return Character.toUpperCase(idCard.charAt(17)) == "10X98765432".charAt(sum % 11)
                && birth != null && !birth.after(Calendar.getInstance());
    }

    private static Calendar birthDate(String idCard) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(idCard.substring(6, 14)));
            return birth;
        } catch (ParseException e) {
            return null;
        }
    }

    private static int ageOf(Calendar birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static void refuse(CheckPayResult result, String description) {
        result.status = false;
        result.title = "健康消费提示";
        result.description = description;
    }

    private static void clearPlayer(int code) {
        leaveGame();
        current = null;
        token = "";
        callback.onCallback(code, null);
    }

    private static Record record(String userIdentifier) {
        Record record = records.get(userIdentifier);
        if (record == null) {
            record = new Record();
            records.put(userIdentifier, record);
        }
        return record;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(Calendar.getInstance().getTime());
    }

    private static long playedToday(Record record) {
        return today().equals(record.day) ? record.playedSeconds : 0;
    }

    /**
     * The current player's seconds played today, the running session included.
     */
    private static long playedSeconds() {
        long played = playedToday(current);
        if (playStartedAt >= 0) {
            played += (SystemClock.elapsedRealtime() - playStartedAt) / 1000;
        }
        return played;
    }

    private static long paidThisMonth(Record record) {
        return today().substring(0, 6).equals(record.month) ? record.monthPaid : 0;
    }

    private static class Record {
        int identifyState = 2;
        String idCard;
        String day;
        long playedSeconds;
        String month;
        long monthPaid;
    }
}
