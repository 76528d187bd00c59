// Stand-in for China Unicom's payment SDK com.unicom.dcLoader.Utils (not served): init and
// setBaseInfo only store their values; every pay answers UNPAID through PayResult (flag 2, never
// the paid flag 1) on the main looper, as the SDK calls back.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class Utils {
    private static final String TAG = "UnicomPayStandIn";

    // Flag of an order that was not paid (the caller treats only 1 as paid).
    public static final int FLAG_NOT_PAID = 2;

    public enum VacMode {
        single
    }

    public interface UnipayPayResultListener {
        void PayResult(String code, int flag, int type, String info);
    }

    private static Utils sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    private String mUrl;

    public static synchronized Utils getInstances() {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }

    public void init(Context context, String appid, String cpCode, String cpid, String company, String phone, String game, UnipayPayResultListener listener) {
        mAppId = appid;
        Log.d(TAG, "init appid=" + appid + " cpCode=" + cpCode + " cpid=" + cpid + " game=" + game);
    }

    public void setBaseInfo(Context context, boolean otherPays, boolean local, String url) {
        mUrl = url;
        Log.d(TAG, "setBaseInfo otherPays=" + otherPays + " local=" + local + " url=" + url);
    }

    /**
     * code echoes the vacCode, type is the VacMode's ordinal, info says why nothing was paid.
     */
    public void pay(Context context, final String vacCode, String customCode, String productName, String price, String orderId, String uid, VacMode mode, final UnipayPayResultListener listener) {
        final String info;
        if (TextUtils.isEmpty(mAppId)) {
            info = "not paid: init was not called";
        } else if (TextUtils.isEmpty(vacCode)) {
            info = "not paid: empty vacCode";
        } else {
            info = "not paid: billing stand-in, order " + orderId + " (" + productName + ", " + price + ")";
        }
        final int type = mode == null ? 0 : mode.ordinal();
        Log.d(TAG, "pay vacCode=" + vacCode + " orderId=" + orderId + " uid=" + uid + " url=" + mUrl + " -> " + info);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.PayResult(vacCode, FLAG_NOT_PAID, type, info);
            }
        });
    }
}
