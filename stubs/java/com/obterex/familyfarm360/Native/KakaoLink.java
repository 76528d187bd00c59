// Stand-in for Kakao's KakaoLink helper (not served), in the package where KakaoLinkService looks
// for it: it checks whether an installed app handles kakaolink:// links and opens such a link
// carrying the message, the game's link and the per-OS install and launch details.
package com.obterex.familyfarm360.Native;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KakaoLink {
    private static final String TAG = "KakaoLink";
    private static final String LINK_BASE = "kakaolink://sendurl";

    private final Context mContext;

    private KakaoLink(Context context) {
        mContext = context;
    }

    public static KakaoLink getLink(Context context) {
        return new KakaoLink(context);
    }

    /**
     * True when some installed app (KakaoTalk) handles a kakaolink:// link.
     */
    public boolean isAvailableIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_BASE));
        List<ResolveInfo> handlers = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return handlers != null && !handlers.isEmpty();
    }

    /**
     * Builds kakaolink://sendurl?msg=..&url=..&appid=..&appver=..&appname=..&type=app&metainfo=..
     * (values encoded with the given encoding, metainfo a JSON array of the maps) and starts it.
     */
    public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
                                 String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
        JSONArray metaInfo = new JSONArray();
        if (metaInfoArray != null) {
            for (Map<String, String> info : metaInfoArray) {
                metaInfo.put(new JSONObject(info));
            }
        }
        StringBuilder link = new StringBuilder(LINK_BASE);
        try {
            link.append("?msg=").append(encode(message, encoding));
            link.append("&url=").append(encode(url, encoding));
            link.append("&appid=").append(encode(appId, encoding));
            link.append("&appver=").append(encode(appVer, encoding));
            link.append("&appname=").append(encode(appName, encoding));
            link.append("&type=app");
            link.append("&metainfo=").append(encode(metaInfo.toString(), encoding));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unsupported encoding " + encoding);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
        Log.i(TAG, "open " + link);
        activity.startActivity(intent);
    }

    private static String encode(String value, String encoding) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, encoding);
    }
}
