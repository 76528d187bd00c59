/*
 * Supplies a pay token, reusing the cached one while the server reports at least an hour of life
 * left and fetching a fresh one otherwise. doGetPayToken reuses the cache only when it belongs to
 * the caller's current access token. checkLastToken then queries the token-info URL on a worker
 * thread, and onLastTokenChecked hands the outcome back through mHandler, falling back to
 * doFetchNewToken when the check fails. doFetchNewToken asks Matrix for an authorisation code and
 * exchanges it through TokenInfoTask. All state is static, so every caller shares one cache and
 * one HTTP task.
 */
package com.obterex.familyfarm360.qh360;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

/**
 * 获取pay token 异步代码段
 * 内部自动完成调用get_auth_code ，token_info两个接口的过程
 */
public class GetPayTokenTask {
    private static final String TAG = "demo.GetPayTokenTask";

    // 如果判断的token还剩下一个小时有效期，则认为还是有效可用的！
    private static final long MIN_PAY_TOKEN_LIFE = 60 * 60;

    // 检测access_token是否有效，检测接口GET请求的地址
    private static final String GET_TOKEN_INFO_URL = "https://openapi.360.cn/oauth2/get_token_info?access_token=";

    private static String mLastToken = null; // 360 sdk内部获取的pay token值
    /**
     * Records which access token the cached pay token was fetched under, so logging in with a
     * different account forces a new fetch.
     */
    private static String mLastLongToken = null; // 360 sdk内部获取的用于检测的长效token值
    /**
     * Built on the thread that first checks a token, so every later check result is posted back to
     * that thread's Looper.
     */
    private static Handler mHandler = null;
    /**
     * Only one check request is kept; starting a new check cancels the previous one.
     */
    private static SdkHttpTask mSdkHttpTask = null;
    private static TokenInfo mCurTokenInfo = null;

    /**
     * 调用支付方法前，调用此方法，可以接收到 360SDK的 pay token
     *
     * @param context    上下文
     * @param tokeninfo  mAccessToken为有效的access_token字段
     * @param listener   接收到360SDK获取的pay token值后的回调
     */
    public static void doGetPayToken(final Context context, TokenInfo tokeninfo, final GetPayTokenListener listener) {

        // Stored before the cache test because doFetchNewToken later reads it to set
        // mLastLongToken.
        mCurTokenInfo = tokeninfo;
        // 已经获取过pay token，先判断该token是否可用
        if (!TextUtils.isEmpty(mLastToken) && !TextUtils.isEmpty(mLastLongToken) && mCurTokenInfo != null && mLastLongToken.equals(mCurTokenInfo.getAccessToken())) {
            Log.d(TAG, "detect last token exist, check it!");
            checkLastToken(context, listener);
        } else {
            // 否则，直接重新获取一个新的pay token
            doFetchNewToken(context, listener);
        }
    }

    private static String getImei(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission; the value is sent to Matrix as app_imei.
        return tm.getDeviceId();
    }

    private static void checkLastToken(final Context context, final GetPayTokenListener listener) {
        if (mHandler == null)
            mHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mLastToken is read again on the worker; if it has been cleared meanwhile, a new
                // token is fetched without any request.
                if (TextUtils.isEmpty(mLastToken)) {
                    onLastTokenChecked(context, listener, null);
                } else {
                    String strURL = GET_TOKEN_INFO_URL + mLastToken;
                    Log.d(TAG, "check token url: " + GET_TOKEN_INFO_URL);
                    if (mSdkHttpTask != null)
                        mSdkHttpTask.cancel(true);
                    mSdkHttpTask = new SdkHttpTask(context);
                    mSdkHttpTask.doGet(new SdkHttpListener() {

                        @Override
                        public void onResponse(String responseMsg) {
                            Log.d(TAG, "onResponse=" + responseMsg);
                            boolean isLastTokenValid = false;
                            if (!TextUtils.isEmpty(responseMsg)) {
                                try {
                                    JSONObject json = new JSONObject(responseMsg);
                                    long expiresIn = json.getLong("expires_in");
                                    // A missing or non-numeric expires_in throws and leaves the
                                    // token treated as invalid.
                                    isLastTokenValid = expiresIn >= MIN_PAY_TOKEN_LIFE;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isLastTokenValid) {
                                Log.d(TAG, "detect current token ok");
                                onLastTokenChecked(context, listener, mLastToken);
                                return;
                            }
                            onLastTokenChecked(context, listener, null);
                            mSdkHttpTask = null;

                        }

                        @Override
                        public void onCancelled() {
                            // 请求被取消，重新申请
                            onLastTokenChecked(context, listener, null);
                            mSdkHttpTask = null;

                        }
                    }, strURL);
                }
            }
        }).start();
    }

    private static void onLastTokenChecked(final Context context, final GetPayTokenListener listener, final String token) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on mHandler's thread. An empty result clears the cache before the refetch,
                // so later calls skip the check until a new token is stored.
                mLastToken = token;
                if (TextUtils.isEmpty(token)) {
                    // 否则，直接重新获取一个新的pay token
                    doFetchNewToken(context, listener);
                } else {
                    // 此时token有效，进行回调返回即可
                    listener.onPayTokenGeted(token);
                }
            }
        });

    }

    private static void doFetchNewToken(final Context context, final GetPayTokenListener listener) {
        final Intent intent = new Intent();
        intent.putExtra("app_imei", getImei(context));

        intent.putExtra("app_key", Matrix.getAppKey(context));

        // 渠道标识，此处填入“default”
        intent.putExtra("app_channel", "default");

        intent.putExtra("function_code", 257);

        Matrix.execute(context, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                try {
                    Log.d(TAG, "GetPayToken - data received");
                    final JSONObject joData = new JSONObject(data);
                    final JSONObject joContent = joData.getJSONObject("content");
                    // A missing field or an unparsable reply falls into the catch below, which
                    // reports null to the listener.
                    final String authCode = joContent.getString("code");

                    Log.d("HJ:", "HJ: Get Auto Code received");

                    TokenInfoTask.doRequest(context, authCode, Matrix.getAppKey(context), new TokenInfoListener() {
                        @Override
                        public void onGotTokenInfo(TokenInfo tokenInfo) {
                            String resultToken = null;

                            if (tokenInfo != null) {
                                resultToken = tokenInfo.getAccessToken();
                            }
                            // A null TokenInfo clears the cache; mLastLongToken is tied to the
                            // access token from the latest doGetPayToken call.
                            mLastToken = resultToken;
                            if (mCurTokenInfo != null) {
                                mLastLongToken = mCurTokenInfo.getAccessToken();
                            }
                            listener.onPayTokenGeted(resultToken);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    listener.onPayTokenGeted(null);
                }
            }
        });
    }
}
