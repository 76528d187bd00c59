// Stand-in for Kakao's KakaoLink helper (not served), in the package where KakaoLinkService looks
// for it, written from its callers: it checks whether the KakaoTalk app is installed, and hands
// that app the message and the link, with the app details and the meta info it is given, in a
// plain ACTION_SEND intent.
package com.obterex.familyfarm360.Native;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Map;

public class KakaoLink {
    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private final Context mContext;

    private KakaoLink(Context context) {
        mContext = context;
    }

    public static KakaoLink getLink(Context context) {
        return new KakaoLink(context);
    }

    /** True when the KakaoTalk app is installed. */
    public boolean isAvailableIntent() {
        try {
            mContext.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
                                 String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(KAKAOTALK_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
        intent.putExtra("appid", appId);
        intent.putExtra("appver", appVer);
        intent.putExtra("appname", appName);
        intent.putExtra("metainfo", metaInfoArray);
        activity.startActivity(intent);
    }
}
