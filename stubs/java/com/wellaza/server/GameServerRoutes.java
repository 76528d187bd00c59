// Stand-in for the game's own server (payment-sandbox.game-backend.example, reached through
// dd.server.url): the two requests of the direct 360 login, and 360's token check, each answer
// computed from the request.
//   GET .../qihoo_get_access_token/?code=&app_key=   -> {"errno":0,"errmsg":"ok","data":{"access_token","expires_in"}}
//   GET .../qihoo_get_user_info/?access_token=&app_key= -> {"errno":0,"errmsg":"ok","data":{"id","name","avatar"}}
//   GET .../oauth2/get_token_info?access_token=      -> {"expires_in"} left of a token issued here, else an error
// SdkServerStub asks answer() first and serves the JSON when it is not null.
package com.wellaza.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServerRoutes {
    public static final String ACCESS_TOKEN_SEGMENT = "qihoo_get_access_token";
    public static final String USER_INFO_SEGMENT = "qihoo_get_user_info";
    public static final String TOKEN_INFO_SEGMENT = "get_token_info";
    // Lifetime of an exchanged token, in seconds.
    public static final long TOKEN_LIFETIME_SECONDS = 36000;
    // Each issued token with the time (ms) it expires.
    private static final Map<String, Long> sTokenExpiry = new ConcurrentHashMap<String, Long>();

    /**
     * Routes by the last path segment (trailing slash ignored), so a SetUrl that keeps the
     * segment still lands here. Returns null for any other path.
     */
    public static String answer(String path, Map<String, String> query) {
        if (path == null) {
            return null;
        }
        String p = path;
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        String segment = p.substring(p.lastIndexOf('/') + 1);
        try {
            if (ACCESS_TOKEN_SEGMENT.equals(segment)) {
                return accessToken(query);
            }
            if (USER_INFO_SEGMENT.equals(segment)) {
                return userInfo(query);
            }
            if (TOKEN_INFO_SEGMENT.equals(segment)) {
                return tokenInfo(query);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    // The token is a digest of app key and code: the same code always gives the same token.
    private static String accessToken(Map<String, String> query) throws JSONException {
        String code = value(query, "code");
        if (code.isEmpty()) {
            return error(1, "missing code");
        }
        String token = "qhat_" + sha256Hex(value(query, "app_key") + ":" + code).substring(0, 32);
        sTokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        data.put("expires_in", TOKEN_LIFETIME_SECONDS);
        return ok(data);
    }

    // The seconds left of a token issued here; any other token is invalid.
    private static String tokenInfo(Map<String, String> query) throws JSONException {
        Long expiry = sTokenExpiry.get(value(query, "access_token"));
        if (expiry == null) {
            return error(3, "invalid access_token");
        }
        JSONObject json = new JSONObject();
        json.put("expires_in", Math.max(0, (expiry - System.currentTimeMillis()) / 1000));
        return json.toString();
    }

    // The user is a digest of the token: a 10-digit qid, a name and an avatar built from it.
    private static String userInfo(Map<String, String> query) throws JSONException {
        String token = value(query, "access_token");
        if (token.isEmpty()) {
            return error(2, "missing access_token");
        }
        long qid = Long.parseLong(sha256Hex(token).substring(0, 12), 16) % 9000000000L + 1000000000L;
        String id = String.valueOf(qid);
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("name", "360玩家" + id.substring(id.length() - 4));
        data.put("avatar", "https://avatar.ff360.example/qihoo/" + id + ".png");
        return ok(data);
    }

    private static String value(Map<String, String> query, String key) {
        String v = query == null ? null : query.get(key);
        return v == null ? "" : v.trim();
    }

    private static String ok(JSONObject data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errno", 0);
        json.put("errmsg", "ok");
        json.put("data", data);
        return json.toString();
    }

    private static String error(int errno, String errmsg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errno", errno);
        json.put("errmsg", errmsg);
        return json.toString();
    }

    private static String sha256Hex(String s) {
        return digestHex("SHA-256", s);
    }

    /** Lower-case hex of the text's digest; the SDK server stand-in uses it too. */
    static String digestHex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
