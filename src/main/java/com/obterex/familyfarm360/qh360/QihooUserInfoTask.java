package com.obterex.familyfarm360.qh360;

import android.content.Context;
import android.util.Log;

/**
 * Fetches the 360 user for an access token from the game server. The listener hears the parsed
 * QihooUserInfo, or null, on the main thread; after doCancel it hears nothing.
 */
public class QihooUserInfoTask {
    private static final String TAG = "QH360-UserInfoTask";

    // No user-info URL is configured anywhere: the request goes to the same game server and
    // folder as QH360Manager.QH360_ACCESSTOKEN_URL, with this last path segment (by default
    // http://payment-sandbox.game-backend.example/callback/qihoo_get_user_info/), so SetUrl
    // moves both. Query: access_token, app_key.
    private static final String USER_INFO_SEGMENT = "qihoo_get_user_info/";

    private SdkHttpTask mHttpTask;

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(Context context, String accessToken, String appKey, final QihooUserInfoListener listener) {
        String url = SdkHttpTask.addParams(getUserInfoUrl(), "access_token", accessToken, "app_key", appKey);
        final SdkHttpTask task = new SdkHttpTask(context);
        mHttpTask = task;
        task.doGet(new SdkHttpListener() {
            @Override
            public void onResponse(String result) {
                if (mHttpTask == task) {
                    mHttpTask = null;
                }
                QihooUserInfo userInfo = QihooUserInfo.parseJson(result);
                Log.d(TAG, "user info done, valid=" + (userInfo != null && userInfo.isValid()));
                listener.onGotUserInfo(userInfo);
            }

            @Override
            public void onCancelled() {
                if (mHttpTask == task) {
                    mHttpTask = null;
                }
                Log.d(TAG, "user info cancelled");
            }
        }, url);
    }

    /**
     * Returns true when a running request was cancelled.
     */
    public boolean doCancel() {
        if (mHttpTask != null) {
            boolean cancelled = mHttpTask.cancel(true);
            mHttpTask = null;
            return cancelled;
        }
        return false;
    }

    private static String getUserInfoUrl() {
        String url = QH360Manager.QH360_ACCESSTOKEN_URL;
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url.substring(0, url.lastIndexOf('/') + 1) + USER_INFO_SEGMENT;
    }
}
