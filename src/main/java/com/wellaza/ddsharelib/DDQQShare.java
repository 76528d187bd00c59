/*
 * Each public send method builds a Tencent share Bundle, either a news item through news() or a
 * picture-only request, and adds any picture through putPicture. Then share() checks that a
 * Tencent instance and a current activity exist and posts the QQ or QZone call to the UI thread.
 * Every outcome reaches DDSdk through the single mListener. That happens either directly from
 * Tencent or later, when DDShareSDK forwards the activity result to onActivityResult.
 */
package com.wellaza.ddsharelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.util.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ share through Tencent: to a QQ chat when isFriend, else to QZone. The outcome is reported
 * with DDSdk.shareResultCallBack(QQ, ...): SUCCESS, CANNEL, or FAIL (QQ missing included).
 */
public class DDQQShare {
    private static final String TAG = "DDQQShare";
    // Bundle values of "req_type": a news item (title, summary, link, picture) or a picture alone.
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_IMAGE = 5;

    /**
     * Null when DDShareSDK had no context or no qq_app_id; every share then reports FAIL in
     * share().
     */
    private final Tencent mTencent;

    /**
     * Shared by every share and by onActivityResult; each callback reports exactly one result, so
     * a share that Tencent answers twice would report twice.
     */
    private final IUiListener mListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            LogUtil.d(TAG, "share complete: " + response);
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.SUCCESS);
        }

        @Override
        public void onError(UiError error) {
            LogUtil.d(TAG, "share error: " + error);
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.FAIL);
        }

        @Override
        public void onCancel() {
            LogUtil.d(TAG, "share cancelled");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.CANNEL);
        }
    };

    DDQQShare(Tencent tencent) {
        mTencent = tencent;
    }

    public void sendTextAndPic(String title, String url, String picPath, String content, boolean isFriend) {
        Bundle params = news(title, content, url);
        putPicture(params, picPath, isFriend);
        share(params, isFriend);
    }

    public void sendPicture(String path, boolean isFriend) {
        // A picture share without a picture fails at once, before the Tencent and activity checks.
        if (TextUtils.isEmpty(path)) {
            LogUtil.e(TAG, "sendPicture without a picture path");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.FAIL);
            return;
        }
        Bundle params = new Bundle();
        // To a chat the request is picture-only; QZone instead takes the news type, with the
        // picture sent as a one-element list.
        params.putInt("req_type", isFriend ? TYPE_IMAGE : TYPE_DEFAULT);
        putPicture(params, path, isFriend);
        share(params, isFriend);
    }

    public void sendVideo(String url, String title, String desc, boolean isFriend) {
        // Video and webpage shares are both plain news items with the url as the link and no
        // picture.
        share(news(title, desc, url), isFriend);
    }

    public void sendWebpage(String url, String title, String desc, boolean isFriend) {
        share(news(title, desc, url), isFriend);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent matches the request code to its own share and delivers the result to mListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }

    private Bundle news(String title, String summary, String targetUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", TYPE_DEFAULT);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        return params;
    }

    /** A local file goes as imageLocalUrl, a link as imageUrl; QZone takes a list of them. */
    private void putPicture(Bundle params, String picPath, boolean isFriend) {
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        boolean remote = picPath.startsWith("http://") || picPath.startsWith("https://");
        if (isFriend) {
            params.putString(remote ? "imageUrl" : "imageLocalUrl", picPath);
        } else {
            // QZone gets a one-element list under imageUrl, whether the path is local or remote.
            ArrayList<String> images = new ArrayList<String>();
            images.add(picPath);
            params.putStringArrayList("imageUrl", images);
        }
    }

    private void share(final Bundle params, final boolean isFriend) {
        // The activity is read at send time, so a share started with no current activity fails at
        // once and reports FAIL.
        final Activity activity = DDSDKCore.getInstance().getActivity();
        if (mTencent == null || activity == null) {
            LogUtil.e(TAG, mTencent == null ? "QQ share is not configured (qq_app_id)" : "no activity to share from");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.FAIL);
            return;
        }
        // The Tencent call runs on the UI thread, which is why params and isFriend are final for
        // the runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFriend) {
                    mTencent.shareToQQ(activity, params, mListener);
                } else {
                    mTencent.shareToQzone(activity, params, mListener);
                }
            }
        });
    }
}
