/*
 * Sends web pages, screenshots and plain text to WeChat through its open SDK, and reports each
 * send's outcome to native code through onSendResult. RegisterWX must run on the lazily created
 * singleton before any static sender, because the senders and checkWechat read its api and context
 * fields. Each send wraps one media object in a WXMediaMessage, adds a timestamped transaction id
 * and the caller's scene, and calls sendReq. HandleIntent passes incoming WeChat intents to a
 * handler supplied by the caller.
 */
package com.obterex.familyfarm360.Native;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obterex.familyfarm360.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXManager {
	private IWXAPI api;
	private Context context;
	public static String wxAppID = "YOUR_WECHAT_APP_ID";
	private static WXManager _instance = null;

	/**
	 * Created on first call and shared afterwards; its fields stay null until RegisterWX runs.
	 */
	public static WXManager instance() {
		if (_instance == null)
			_instance = new WXManager();
		return _instance;
	}

	public void RegisterWX(Context context){

		Log.d("Weixin","start Register weixin");
		this.context = context;
		// The true argument asks the SDK to check the app signature.
		api = WXAPIFactory.createWXAPI(this.context, wxAppID, true);

		// A failed registration is only logged; api stays set, and later sends still try.
		boolean ret = api.registerApp(wxAppID);

		if(ret == false){
			Log.e("Weixin","Failed to register weixin app "+ wxAppID);
		}
		else{
			Log.d("Weixin","Successfully register weixin app "+ wxAppID);
		}
	}

	public void HandleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler){
		api.handleIntent(intent, iwxapiEventHandler);
	}

	/**
	 * Implemented in native code; receives sendReq's boolean after each send that reaches sendReq.
	 */
	public static native void onSendResult(boolean flag);

	/**
	 * Encodes the bitmap as PNG; with needRecycle the source bitmap is released, so the caller
	 * must not use it afterwards.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String buildTransaction(final String type) {
		// Appends the current milliseconds to the type, e.g. "img" followed by the millisecond
		// count; a null type gives the bare count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private boolean supportTimeLine(){
		return api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
	}

	public static boolean checkWechat(){
		IWXAPI checkapi = WXManager.instance().api;

		// True only when WeChat is installed and its supported API level reaches the SDK minimum.
		return checkapi.isWXAppInstalled() && (checkapi.getWXAppSupportAPI() >= Build.MIN_SDK_INT);
	}

	public static void SendWXWebPage(String title, String desc, String thumbPicFile, String webPageLink, final int scene) {
		IWXAPI api = WXManager.instance().api;
		Log.d("Weixin","Is Weixin Installed "+ api.isWXAppInstalled());
		Log.d("Weixin","Is Weixin support open platform "+ (api.getWXAppSupportAPI() >= Build.MIN_SDK_INT));
		Log.d("Weixin","Weixin support api "+ api.getWXAppSupportAPI());

        WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webPageLink;
        WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = title;
		msg.description = desc;
		// The thumbnail always comes from the bundled wechat_icon drawable; thumbPicFile is only
		// logged.
		Bitmap thumb =BitmapFactory.decodeResource(WXManager.instance().context.getResources(), R.drawable.wechat_icon);
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        boolean ret = api.sendReq(req);
		WXManager.onSendResult(ret);
		if(ret == false) {
			Log.e("Weixin","Failed to send wx webpage" + title + "##" + webPageLink);
		}
		else {
			Log.d("Weixin","Successfully SendWXPag##" + title + "##" + desc  + "##" + thumbPicFile + "##" + webPageLink);
		}
   }

	public static void postScreenShotToWX(String textScreenshotPath, final int scene) {
		IWXAPI api = WXManager.instance().api;
		Log.d("Weixin","Is Weixin Installed "+ api.isWXAppInstalled());
		Log.d("Weixin","Is Weixin support open platform "+ (api.getWXAppSupportAPI() >= Build.MIN_SDK_INT));
		Log.d("Weixin","Weixin support api "+ api.getWXAppSupportAPI());

		File file = new File(textScreenshotPath);
		// A missing file sends nothing and skips onSendResult, so native code gets no result.
		if(file.exists()) {
			Bitmap screenShot		= BitmapFactory.decodeFile(textScreenshotPath);
			Bitmap scaledScreenShot = screenShot;
			// Larger images are scaled to fit 1024x800 with their aspect ratio kept, by fixing the
			// side with the larger ratio: 2048x1000 gives ratios 2.0 and 1.25, so the width
			// becomes 1024 and the height 1000*1024/2048 = 500.
			if(screenShot.getWidth() > 1024 || screenShot.getHeight() > 800) {
				int width 		= 1024;
				int height 		= 800;
				float widthRatio	= screenShot.getWidth() 	/ 1024.0f;
				float heightRatio	= screenShot.getHeight() 	/ 800.0f;
				if(widthRatio >= heightRatio) {
					width 		= 	1024;
					height 		= 	(int)(screenShot.getHeight() * 1024.0f / screenShot.getWidth());
		
				}
				else {
					height 		= 	800;
					width 		= 	(int)(screenShot.getWidth() * 800.0f / screenShot.getHeight());
				}
				scaledScreenShot = Bitmap.createScaledBitmap(screenShot, width, height, true);
			}

			WXImageObject imgobj = new WXImageObject(scaledScreenShot);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgobj;

			// thumbnail at one eighth of the scaled screenshot
			int fixSizeWidth = (int) (scaledScreenShot.getWidth() * 0.125);
			// Continuing the example, 1024x500 gives a 128x62 thumbnail, since the cast truncates
			// 62.5.
			int fixSizeHeight = (int) (scaledScreenShot.getHeight() * 0.125);
			Bitmap thumbnail = Bitmap.createScaledBitmap(scaledScreenShot, fixSizeWidth, fixSizeHeight, true);

			screenShot.recycle();
			// bmpToByteArray recycles the thumbnail once it is encoded.
			msg.thumbData = bmpToByteArray(thumbnail, true);

	    	SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = buildTransaction("img");
	        req.message = msg;
			req.scene = scene;
			boolean ret = api.sendReq(req);
			WXManager.onSendResult(ret);
			if(ret == false) {
				Log.e("Weixin","Failed to send send screen shot");
			}
			else {
				Log.d("Weixin","Successfully postScreenShotToWX");
			}
		}
	}

	public static void SendWXText(String text, final int scene) {
		IWXAPI api = WXManager.instance().api;
		Log.d("Weixin","Is Weixin Installed "+ api.isWXAppInstalled());
		Log.d("Weixin","Is Weixin support open platform "+ (api.getWXAppSupportAPI() >= Build.MIN_SDK_INT));
		Log.d("Weixin","Weixin support api "+ api.getWXAppSupportAPI());

		WXTextObject textObj = new WXTextObject();
	    textObj.text = text;

	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = textObj;
	    // The text is also set as the message description.
	    msg.description = text;

	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("text");
	    req.message = msg;
	    req.scene = scene;
	    boolean ret = api.sendReq(req);
	    Log.d("Weixin","Weixin SendWXText ret " + ret);
		WXManager.onSendResult(ret);
	    if(false == ret) {
	    	Log.e("Weixin","Failed to send wx SendWXText##" + text);
	    }
		else {
			Log.d("Weixin","Successfully SendWXText##" + text);
		}
    }
}
