// Stand-in for the China Mobile MM purchase SDK's Purchase (not served): init answers through
// onInitFinish, and every order answers UNPAID through onBillingFinish (never 102/104, no order
// or trade id), both on the main looper as the SDK calls back.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * A singleton whose init checks only that setAppInfo gave a non-empty id and key, and whose order
 * never charges: it answers 401, 402 or 403 through onBillingFinish, posted to the main looper.
 * The real MM SDK takes the user through its own billing flow instead.
 */
public class Purchase {
    private static final String TAG = "MMPurchaseStandIn";

    // Codes of this stand-in (its own choice; the caller treats only 102/104 as paid).
    public static final int INIT_OK = 100;
    public static final int INIT_NO_APP_INFO = 110;
    public static final int BILL_NOT_PAID = 401;
    public static final int BILL_NOT_INIT = 402;
    public static final int BILL_BAD_ORDER = 403;

    private static Purchase sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    private String mAppKey;
    private boolean mInited = false;

    public static synchronized Purchase getInstance() {
        if (sInstance == null) {
            sInstance = new Purchase();
        }
        return sInstance;
    }

    public void setAppInfo(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public void init(Context context, final OnPurchaseListener listener) {
        final int code = (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) ? INIT_NO_APP_INFO : INIT_OK;
        mInited = code == INIT_OK;
        Log.d(TAG, "init appId=" + mAppId + " -> " + code);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(code);
            }
        });
    }

    public void order(Context context, String payCode, int count, String userData, boolean needRetry, final OnPurchaseListener listener) {
        final int code;
        if (!mInited) {
            code = BILL_NOT_INIT;
        } else if (TextUtils.isEmpty(payCode) || count < 1) {
            code = BILL_BAD_ORDER;
        } else {
            code = BILL_NOT_PAID;
        }
        final HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", payCode == null ? "" : payCode);
        Log.d(TAG, "order payCode=" + payCode + " count=" + count + " userData=" + userData + " -> " + code);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(code, result);
            }
        });
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "初始化成功 (stand-in)";
            case INIT_NO_APP_INFO:
                return "初始化失败：缺少APPID或APPKEY";
            case BILL_NOT_PAID:
                return "未付费：计费替身不扣费";
            case BILL_NOT_INIT:
                return "订购失败：SDK尚未初始化";
            case BILL_BAD_ORDER:
                return "订购失败：计费点代码为空或数量无效";
            default:
                return "未知状态码 " + code;
        }
    }
}
