/*
 * Shares a message and link through KakaoTalk using the same-package KakaoLink helper.
 * canOpenKakaoLink only reports whether KakaoLink has an available intent. share builds install
 * and launch metadata for each platform and repeats that check. It then hands everything to
 * KakaoLink along with the package id, version string and title.
 */
package com.obterex.familyfarm360.Native;

import android.util.Log;

import com.obterex.familyfarm360.FamilyFarm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class KakaoLinkService {
	
	public static boolean canOpenKakaoLink() {
		KakaoLink kakaoLink = KakaoLink.getLink(FamilyFarm.sharedInstance().getApplicationContext());
		return kakaoLink.isAvailableIntent();
	}

	public static void share(String message, String url) {
		// Android entry first and iOS second; each map holds an os, a device type, an install URL
		// and a launch URL.
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", "market://details?id=com.obterex.familyfarm360");
		metaInfoAndroid.put("executeurl", "familyfarm://launchme");

		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone");
		metaInfoIOS.put("installurl", "http://itunes.apple.com/app/id539920547?mt=8");
		metaInfoIOS.put("executeurl", "fbYOUR_FACEBOOK_APP_ID://");

		metaInfoArray.add(metaInfoAndroid);
		metaInfoArray.add(metaInfoIOS);

		KakaoLink kakaoLink = KakaoLink.getLink(FamilyFarm.sharedInstance().getApplicationContext());

		// Without an available intent, the share is dropped with nothing but a log line.
		if (!kakaoLink.isAvailableIntent()) {
			Log.i("", "Not installed KakaoTalk.");
			return;
		}

		String versionString = NFFUtils.getMajorVersionString();
		kakaoLink.openKakaoAppLink(FamilyFarm.sharedInstance(), url, message,
				"com.obterex.familyfarm360", versionString, "Family Farm Seaside", "UTF-8", metaInfoArray);
	}
}
