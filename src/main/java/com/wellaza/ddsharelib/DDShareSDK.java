package com.wellaza.ddsharelib;

import android.content.Context;
import android.content.Intent;

import com.wellaza.sdk.core.util.LogUtil;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the share library: setConfig takes the "share" block of ddSetting.config
 * (wechat_app_id, qq_app_id), registers the WeChat API and creates the Tencent instance. Results of
 * every share go to DDSdk.shareResultCallBack.
 */
public class DDShareSDK {
    private static final String TAG = "DDShareSDK";
    private static DDShareSDK sInstance;

    private Context mContext;
    private DDWXShare mWXShare;
    private DDQQShare mQQShare;

    private DDShareSDK(Context context) {
        mContext = context;
    }

    public static synchronized DDShareSDK getInstance(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (sInstance == null) {
            sInstance = new DDShareSDK(appContext);
        } else if (sInstance.mContext == null) {
            sInstance.mContext = appContext;
        }
        return sInstance;
    }

    /**
     * A block that is not JSON keeps the current setup. A missing or empty app id leaves that
     * platform unconfigured, and its shares then report FAIL.
     */
    public synchronized void setConfig(String shareConfigJson) {
        JSONObject config;
        try {
            config = new JSONObject(shareConfigJson);
        } catch (JSONException | NullPointerException e) {
            LogUtil.e(TAG, "share config is not JSON: " + shareConfigJson);
            return;
        }
        String wechatAppId = config.optString("wechat_app_id", "");
        String qqAppId = config.optString("qq_app_id", "");
        LogUtil.d(TAG, "setConfig wechat_app_id=" + wechatAppId + " qq_app_id=" + qqAppId);
        mWXShare = new DDWXShare(mContext, wechatAppId);
        mQQShare = new DDQQShare(mContext == null || qqAppId.isEmpty() ? null : Tencent.createInstance(qqAppId, mContext));
    }

    /** QQ share results come back through the activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DDQQShare qqShare = mQQShare;
        if (qqShare != null) {
            qqShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    public synchronized DDWXShare getWXShare() {
        if (mWXShare == null) {
            mWXShare = new DDWXShare(mContext, "");
        }
        return mWXShare;
    }

    public synchronized DDQQShare getQQShare() {
        if (mQQShare == null) {
            mQQShare = new DDQQShare(null);
        }
        return mQQShare;
    }
}
