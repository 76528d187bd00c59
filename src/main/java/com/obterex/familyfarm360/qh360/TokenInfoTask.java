package com.obterex.familyfarm360.qh360;

import android.content.Context;
import android.util.Log;

/**
 * Exchanges a 360 auth code for a token at the game server (QH360Manager.QH360_ACCESSTOKEN_URL,
 * GET ?code=&app_key=). The listener hears the parsed TokenInfo, or null, on the main thread.
 */
public class TokenInfoTask {
    private static final String TAG = "QH360-TokenInfoTask";

    public static void doRequest(Context context, String authCode, String appKey, final TokenInfoListener listener) {
        String url = SdkHttpTask.addParams(QH360Manager.QH360_ACCESSTOKEN_URL, "code", authCode, "app_key", appKey);
        new SdkHttpTask(context).doGet(new SdkHttpListener() {
            @Override
            public void onResponse(String result) {
                TokenInfo tokenInfo = TokenInfo.parseJson(result);
                Log.d(TAG, "token exchange done, token received=" + (tokenInfo != null && tokenInfo.getAccessToken() != null));
                listener.onGotTokenInfo(tokenInfo);
            }

            @Override
            public void onCancelled() {
                listener.onGotTokenInfo(null);
            }
        }, url);
    }
}
