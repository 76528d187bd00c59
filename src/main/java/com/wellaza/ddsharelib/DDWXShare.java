/*
 * The public send methods check their input, build a WXMediaMessage for text, a picture, a video
 * or a webpage, and pass it to send(). send() checks that the API was configured and that WeChat
 * is installed. It then wraps the message in a SendMessageToWX.Req with a per-call transaction and
 * the chat or timeline scene, and reports FAIL only if WeChat refuses the hand-over. mApi is fixed
 * in the constructor, so an instance built without a context or app id fails every share. Every
 * failure goes through fail(), which logs it and reports FAIL for the WECHART platform.
 */
package com.wellaza.ddsharelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * WeChat share through the WeChat OpenSDK (SendMessageToWX.Req): to a chat when isFriend, else to
 * the timeline. WeChat missing is reported as WECHAT_UNINSTALL, a share that cannot be built or
 * handed over as FAIL, both through DDSdk.shareResultCallBack(WECHART, ...). Once WeChat has taken
 * the request, its answer goes to the app's WeChat entry activity, not here.
 */
public class DDWXShare {
    private static final String TAG = "DDWXShare";
    /**
     * Thumbnails are scaled to 120 by 120 pixels whatever the picture's aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    private final Context mContext;
    private final IWXAPI mApi;

    DDWXShare(Context context, String appId) {
        mContext = context;
        // Without a context or app id no API is created, so every later send ends in fail().
        if (context == null || TextUtils.isEmpty(appId)) {
            mApi = null;
        } else {
            // The API is created with signature checking on and is registered under the same app
            // id before any request.
            mApi = WXAPIFactory.createWXAPI(context, appId, true);
            mApi.registerApp(appId);
        }
    }

    public void sendText(String text, boolean isFriend) {
        if (TextUtils.isEmpty(text)) {
            fail("sendText without text");
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        // The text doubles as the message description.
        msg.description = text;
        send("text", msg, isFriend);
    }

    public void sendPicture(int resId, boolean isFriend) {
        Bitmap bitmap = null;
        // Without a context or with resource id 0 nothing is decoded. A decode that returns null
        // or throws a RuntimeException is treated the same as a missing picture.
        if (mContext != null && resId != 0) {
            try {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            fail("sendPicture: no picture for resource " + resId);
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail comes from the same full bitmap that is shared.
        msg.thumbData = thumb(bitmap);
        send("img", msg, isFriend);
    }

    public void sendPicture(String path, boolean isFriend) {
        // The path must name an existing regular file; an empty path, a missing file or a
        // directory fails here.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            fail("sendPicture: no picture at " + path);
            return;
        }
        WXImageObject imageObject = new WXImageObject();
        // The image goes by path, not as bytes; a thumbnail is added only when the file decodes as
        // a bitmap.
        imageObject.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            msg.thumbData = thumb(bitmap);
        }
        send("img", msg, isFriend);
    }

    public void sendVideo(String url, String title, String desc, boolean isFriend) {
        if (TextUtils.isEmpty(url)) {
            fail("sendVideo without url");
            return;
        }
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = desc;
        send("video", msg, isFriend);
    }

    public void sendWebpage(String url, String title, String desc, boolean isFriend) {
        if (TextUtils.isEmpty(url)) {
            fail("sendWebpage without url");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        send("webpage", msg, isFriend);
    }

    private void send(String type, WXMediaMessage msg, boolean isFriend) {
        if (mApi == null) {
            fail("WeChat share is not configured (wechat_app_id)");
            return;
        }
        if (!mApi.isWXAppInstalled()) {
            LogUtil.d(TAG, "WeChat is not installed");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.WECHAT_UNINSTALL);
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current milliseconds; for example "video" at
        // 1234 gives "video1234".
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a chat and WXSceneTimeline to the timeline.
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean handedOver = mApi.sendReq(req);
        LogUtil.d(TAG, "sendReq " + req.transaction + " scene=" + req.scene + " handed over: " + handedOver);
        // A true result reports nothing here; the final answer comes later through the WeChat
        // entry activity.
        if (!handedOver) {
            fail("WeChat did not take the " + type + " share");
        }
    }

    private void fail(String reason) {
        LogUtil.e(TAG, reason);
        DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.FAIL);
    }

    private static byte[] thumb(Bitmap bitmap) {
        // Filtering is on, so the scaled thumbnail is smoothed rather than pixel-sampled.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The thumbnail is JPEG-encoded at quality 85.
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
