package com.obterex.familyfarm360.qh360;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * The token of a 360 login: the result of Matrix function 257, or the game server's answer to the
 * code exchange, both shaped {"errno":0, "data":{"access_token":..., "expires_in":...}}.
 */
public class TokenInfo {
    private static final String TAG = "QH360-TokenInfo";

    private String mAccessToken;
    // Lifetime of the token in seconds, counted from the login.
    private long mExpiresIn;

    /**
     * Returns null when the text is empty or not JSON. A non-zero errno, a missing data object or
     * a missing access_token give an object whose token is null. A missing or non-numeric
     * expires_in reads as 0 (expired).
     */
    public static TokenInfo parseJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        TokenInfo tokenInfo = new TokenInfo();
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("errno", 0) != 0 || data == null) {
                Log.e(TAG, "no token in the result, errno=" + json.optInt("errno", 0));
                return tokenInfo;
            }
            if (data.has("access_token") && !data.isNull("access_token")) {
                tokenInfo.mAccessToken = data.getString("access_token");
            }
            tokenInfo.mExpiresIn = data.optLong("expires_in", 0);
        } catch (Exception e) {
            Log.e(TAG, "token result is not JSON: " + e.getMessage());
            return null;
        }
        return tokenInfo;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }
}
