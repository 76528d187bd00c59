/*
 * Shares link cards to QQ and Qzone through the Tencent SDK. The INSTANCE singleton must first be
 * given an activity through init, which creates the Tencent client. The static share methods then
 * pack title, summary, target URL and image into a Bundle and post the SDK call to the FamilyFarm
 * UI thread. Results reach the shared qqShareListener, which only shows a toast. The host activity
 * must pass its onActivityResult calls here so the SDK can deliver them.
 */
package com.obterex.familyfarm360.Native;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obterex.familyfarm360.FamilyFarm;
import com.obterex.familyfarm360.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQManager {
    private static final String TAG="QQManager";
    /**
     * Eager singleton used by the static share entry points and by the activity result callback.
     */
    public static QQManager INSTANCE=new QQManager();
    /**
     * Stays null until init runs; the share runnables check it and only log when it is missing.
     */
    private Tencent mTencent;
    private Activity mAct;
    private static final String mAppid ="YOUR_QQ_APP_ID";//这里填写申请得到的appid。mAppid存的是字符串，不是int型

    public  void init(Activity act){
        mAct = act;
        // Calling init again replaces both the client and the stored activity.
        mTencent = Tencent.createInstance(mAppid, mAct);
    }

    public static void ShareNewsToQQ(final String title,final String desc, final String previewImgUrl,final String webPageLink) {
        Log.i(TAG, "shareNewsToQQ, t= "+ title + " d= " + desc + " preurl = " + previewImgUrl
                + " plink = " + webPageLink);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary",  desc);
        params.putString("targetUrl",  webPageLink);
        // QQ takes the preview image as one string under imageUrl, while the Qzone path below
        // passes a list under the same key.
        params.putString("imageUrl", previewImgUrl);
        // The app name label is read from the string resources of the running FamilyFarm activity.
        params.putString("appName",  FamilyFarm.sharedInstance().getString(R.string.app_name));
        QQManager.INSTANCE.doShareToQQ(params);
    }

    //空间分享
    public static void ShareToQzone(final String title, final String desc,
                                    final String previewImgUrl,final String webPageLink) {
        Log.i(TAG, "ShareToQzone, t= "+ title + " d= " + desc + " preurl = " + previewImgUrl
                + " plink = " + webPageLink);
        final Bundle params = new Bundle();
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(previewImgUrl);
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", webPageLink);
        params.putStringArrayList("imageUrl", imageUrls);
        INSTANCE.doShareToQzone(params);
    }

    /**
     * Shared by both share paths and by onActivityResult; every outcome only produces a short
     * toast, and no result is passed on.
     */
    private static final IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            QQManager.INSTANCE.showMsg("onCancel: ");
            //no need to callback
        }
        @Override
        public void onComplete(final Object response) {
            QQManager.INSTANCE.showMsg("onComplete: " + response.toString());
            //no need to callback
        }
        @Override
        public void onError(final UiError e) {
            QQManager.INSTANCE.showMsg("onError: " + e.errorMessage);
            //no need to callback
        }
    };

    private void doShareToQQ(final Bundle params) {
        // The SDK call is posted to the UI thread, so the share methods can be called from any
        // thread.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //分享时QQ的回调listener使用onActivityResultData接入
                if (mTencent != null) {
                    Log.i(TAG, "doShareToQQ-ok");
                    mTencent.shareToQQ(FamilyFarm.sharedInstance(), params, qqShareListener);
                }
                else {
                    Log.i(TAG, "doShareToQQ-null");
                }
            }

        });

    }

    private void doShareToQzone(final Bundle params) {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //分享时Qzone的回调listener使用onActivityResultData接入
                if (mTencent != null) {
                    Log.i(TAG, "doShareToQZone-ok");
                    mTencent.shareToQzone(FamilyFarm.sharedInstance(), params, qqShareListener);
                }
                else {
                    Log.i(TAG, "doShareToQZone-null");
                }
            }

        });

    }

    private void showMsg(String message)    {
        // Uses the shared FamilyFarm activity as context, so the toast appears over the game.
        Toast.makeText(FamilyFarm.sharedInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes feed the same listener; any other request code is ignored.
        if(requestCode == 10104){//qzone
            Log.i(TAG, "onActivityResult-qzone");
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        else if(requestCode == 10103){//qq
            Log.i(TAG, "onActivityResult-QQ");
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

}
