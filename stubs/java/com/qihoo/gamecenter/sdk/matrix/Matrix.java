// Stand-in for the 360 game SDK's Matrix (com.qihoo.gamecenter.sdk.matrix, not served): the static
// entry the game and DDProxy call. Init fills ContextHolder and reports 2092 through the
// MatrixCallBack; execute/invokeActivity answer by the Intent's "function_code": sign-in and
// account switch answer as a user who signs in (a new access token per call), pay answers unpaid,
// quit, logout, friends, invite and upload answer as the callers read them. Every answer reaches
// the IDispatcherCallback on the main looper. Written from its callers only.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.common.core.base.ContextHolder;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Matrix {
    private static final String TAG = "QihooMatrix";

    // Function codes, as the callers put them into the Intent's "function_code" extra.
    private static final int FUNC_LOGIN = 257;
    private static final int FUNC_SWITCH_ACCOUNT = 258;
    private static final int FUNC_LOGOUT = 265;
    private static final int FUNC_ADD_FRIEND = 513;
    private static final int FUNC_UPLOAD_SCORE = 516;
    private static final int FUNC_INVITABLE_FRIENDS = 518;
    private static final int FUNC_FRIENDS = 522;
    private static final int FUNC_INVITE_FRIENDS = 526;
    private static final int FUNC_PAY = 1025;
    private static final int FUNC_PAY_1035 = 1035;
    private static final int FUNC_PAY_1036 = 1036;
    private static final int FUNC_QUIT = 2050;
    private static final int FUNC_INIT_DONE = 2092;

    private static final int ERRNO_TOKEN_INVALID = 4010201;
    private static final long TOKEN_EXPIRES_IN = 10 * 60 * 60; // seconds
    private static final int FRIENDS_PER_USER = 3;

    private static final Object sLock = new Object();
    // The signed-in 360 user, null when nobody is signed in.
    private static String sQid;

    public static void init(Activity activity, CPCallBackMgr.MatrixCallBack callBack) {
        Log.d(TAG, "init");
        bind(activity, callBack);
    }

    public static void initInApplication(Application application) {
        Log.d(TAG, "initInApplication");
        ContextHolder.setContext(application);
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean showSplash) {
        Log.d(TAG, "setActivity showSplash=" + showSplash);
        bind(activity, callBack);
    }

    public static void setKillAppTag(boolean killApp) {
        Log.d(TAG, "setKillAppTag " + killApp);
    }

    public static void destroy(Context context) {
        Log.d(TAG, "destroy");
    }

    /** The 360 app key from the manifest meta-data QHOPENSDK_APPKEY, or null when it is absent. */
    public static String getAppKey(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get("QHOPENSDK_APPKEY") == null) {
                return null;
            }
            return String.valueOf(info.metaData.get("QHOPENSDK_APPKEY"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppKey: " + e.getMessage());
            return null;
        }
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        dispatch("execute", context, intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        dispatch("invokeActivity", context, intent, callback);
    }

    /** Role and event data for 360's statistics; the stand-in checks and logs it. */
    public static void statEventInfo(Context context, HashMap<String, ?> eventInfo) {
        if (eventInfo == null || eventInfo.get("type") == null) {
            Log.e(TAG, "statEventInfo without type: " + eventInfo);
            return;
        }
        // The event is only logged, unlike the 360 SDK, which sends it to 360's statistics.
        Log.i(TAG, "statEventInfo type=" + eventInfo.get("type") + " " + new JSONObject(eventInfo));
    }

    /** True while a 360 user is signed in. */
    public static boolean isOnline() {
        synchronized (sLock) {
            return sQid != null;
        }
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    private static void bind(final Activity activity, final CPCallBackMgr.MatrixCallBack callBack) {
        if (activity != null) {
            ContextHolder.setContext(activity.getApplicationContext());
        }
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("errno", 0);
                    params.put("errmsg", "init finished");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.execute(activity, FUNC_INIT_DONE, params.toString());
            }
        });
    }

    /**
     * The answer is built at once from the function code, and no screen is shown, unlike the 360
     * SDK, which opens its own activity for sign-in, pay and the other requests.
     */
    private static void dispatch(String how, Context context, Intent intent, final IDispatcherCallback callback) {
        int functionCode = intent == null ? -1 : intent.getIntExtra("function_code", -1);
        Log.d(TAG, how + " function_code=" + functionCode);
        String answer;
        try {
            answer = answer(functionCode, intent == null ? new Bundle() : intent.getExtras());
        } catch (JSONException e) {
            answer = "{\"errno\":1,\"errmsg\":\"" + e.getMessage() + "\"}";
        }
        Log.d(TAG, how + " function_code=" + functionCode + " answer=" + answer);
        if (callback == null) {
            return;
        }
        final String data = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(data);
            }
        });
    }

    private static String answer(int functionCode, Bundle extras) throws JSONException {
        if (extras == null) {
            extras = new Bundle();
        }
        switch (functionCode) {
            case FUNC_LOGIN:
                return signIn(false);
            case FUNC_SWITCH_ACCOUNT:
                return signIn(true);
            case FUNC_LOGOUT:
                return logout();
            case FUNC_PAY:
            case FUNC_PAY_1035:
            case FUNC_PAY_1036:
                return pay(extras);
            case FUNC_QUIT:
                return quit();
            case FUNC_ADD_FRIEND:
            case FUNC_UPLOAD_SCORE:
            case FUNC_INVITABLE_FRIENDS:
            case FUNC_FRIENDS:
            case FUNC_INVITE_FRIENDS:
                return social(functionCode, extras);
            default:
                return result(1, "unsupported function_code " + functionCode).toString();
        }
    }

    /** A user signs in: a fresh access token (and auth code) for every call. */
    private static String signIn(boolean switchAccount) throws JSONException {
        String token;
        String qid;
        synchronized (sLock) {
            // No 360 account is involved: a repeated sign-in keeps the current qid, and only an
            // account switch or the first sign-in makes a new random one.
            if (switchAccount || sQid == null) {
                sQid = newQid();
            }
            qid = sQid;
            token = "qh360-at-" + UUID.randomUUID().toString().replace("-", "");
        }
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        data.put("expires_in", TOKEN_EXPIRES_IN);
        JSONObject content = new JSONObject();
        content.put("code", "qh360-code-" + UUID.randomUUID().toString().replace("-", ""));
        JSONObject res = result(0, "ok");
        res.put("data", data);
        res.put("content", content);
        Log.i(TAG, (switchAccount ? "switched to" : "signed in") + " qid " + qid);
        return res.toString();
    }

    private static String logout() throws JSONException {
        synchronized (sLock) {
            sQid = null;
        }
        return result(0, "ok").toString();
    }

    /** Pay never goes through: the answer is always an error code the callers treat as unpaid. */
    private static String pay(Bundle extras) throws JSONException {
        JSONObject res = new JSONObject();
        String missing = null;
        String[] required = {"amount", "product_name", "app_order_id"};
        for (String key : required) {
            if (TextUtils.isEmpty(extras.getString(key))) {
                missing = key;
                break;
            }
        }
        // error_code is always 1, so no order can be paid here, unlike the 360 SDK, where a
        // completed payment comes back as a success.
        res.put("error_code", 1);
        if (missing != null) {
            res.put("error_msg", "pay request without " + missing);
        } else {
            res.put("error_msg", "unpaid: order " + extras.getString("app_order_id") + " ("
                    + extras.getString("product_name") + ", amount " + extras.getString("amount")
                    + ") was not paid");
        }
        return res.toString();
    }

    /** The user confirms leaving the game: button 2, exit. */
    private static String quit() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("which", 2);
        res.put("label", "退出游戏");
        return res.toString();
    }

    /** Friend lists ("all" under "data"); the other calls answer ok. */
    private static String social(int functionCode, Bundle extras) throws JSONException {
        String qid;
        synchronized (sLock) {
            qid = sQid;
        }
        if (qid == null) {
            return result(ERRNO_TOKEN_INVALID, "not signed in").toString();
        }
        JSONObject res = result(0, "ok");
        if (functionCode == FUNC_FRIENDS || functionCode == FUNC_INVITABLE_FRIENDS) {
            int start = parseInt(extras.getString("start"), 0);
            int count = parseInt(extras.getString("count"), 20);
            JSONArray all = new JSONArray();
            // Friends who play the game for 522, friends to invite for 518.
            for (int i = Math.max(start, 0); i < FRIENDS_PER_USER && i < start + count; i++) {
                all.put(friend(qid, i, functionCode == FUNC_FRIENDS));
            }
            JSONObject data = new JSONObject();
            data.put("all", all);
            res.put("data", data);
        }
        return res.toString();
    }

    private static JSONObject friend(String qid, int index, boolean played) throws JSONException {
        // Friend qids come from an MD5 of the signed-in qid and the index, so each user gets the
        // same three friends on every call, unlike the 360 SDK, which returns the user's real
        // friends.
        String friendQid = String.valueOf(new BigInteger(md5(qid + "/friend/" + index).substring(0, 12), 16));
        JSONObject f = new JSONObject();
        f.put("qid", friendQid);
        f.put("nick", "360好友" + (index + 1));
        f.put("phone", "");
        f.put("avatar", "https://avatar.qh360.example/" + friendQid + ".png");
        f.put("src", "360");
        f.put("is_played_this_game", played && index % 2 == 0 ? 1 : 0);
        return f;
    }

    private static JSONObject result(int errno, String errmsg) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("errno", errno);
        res.put("errmsg", errmsg);
        return res;
    }

    private static String newQid() {
        return String.valueOf(new BigInteger(md5(UUID.randomUUID().toString()).substring(0, 12), 16));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
