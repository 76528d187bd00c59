package com.obterex.familyfarm360.qh360;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * The 360 user (qid, name, avatar) as the game server's user-info answer gives it:
 * {"errno":0, "data":{"id":..., "name":..., "avatar":...}}.
 */
public class QihooUserInfo {
    private static final String TAG = "QH360-UserInfo";

    private String mId;
    private String mName;
    private String mAvatar;

    /**
     * Returns null when the text is empty, not JSON, carries a non-zero errno or has no data
     * object. Missing fields read as "" (so a missing id makes the user invalid).
     */
    public static QihooUserInfo parseJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("errno", 0) != 0 || data == null) {
                Log.e(TAG, "no user in the answer, errno=" + json.optInt("errno", 0));
                return null;
            }
            QihooUserInfo userInfo = new QihooUserInfo();
            userInfo.mId = data.optString("id");
            userInfo.mName = data.optString("name");
            userInfo.mAvatar = data.optString("avatar");
            return userInfo;
        } catch (Exception e) {
            Log.e(TAG, "user-info answer is not JSON: " + e.getMessage());
            return null;
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mId);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }
}
