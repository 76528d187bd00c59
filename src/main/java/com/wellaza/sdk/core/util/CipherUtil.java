package com.wellaza.sdk.core.util;

import android.text.TextUtils;
import android.util.Base64;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signatures and the mini-program payload cipher. The formulas (the server checks the same ones):
 * <ul>
 * <li>makeSignature(tag, timestamp, secret), for the BI and RUM collector urls:
 * hex(HMAC-SHA256(key = secret, message = tag + timestamp)); with an empty secret,
 * hex(SHA-256(tag + timestamp)).</li>
 * <li>makeSignature(map) and makeSignatureString(map), the Authorization header of the SDK server
 * calls: the entries with a non-null value, sorted by key, joined as "k1=v1&k2=v2" (values as
 * String.valueOf, not url-encoded), then hex(HMAC-SHA256(key = the app key, message = that
 * text)); with no app key, hex(SHA-256(text)).</li>
 * <li>encryptAES(plain, id): AES/CBC/PKCS5Padding over the UTF-8 text; d = SHA-256(id as UTF-8),
 * key = d[0..16), iv = d[16..32).</li>
 * </ul>
 * Hex is lower case. base64Encode uses the url-safe alphabet without line breaks, because the
 * result goes into a query string.
 */
public class CipherUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String makeSignature(String tag, String timestamp, String secret) {
        String message = (tag == null ? "" : tag) + (timestamp == null ? "" : timestamp);
        return sign(secret, message);
    }

    public static String makeSignature(HashMap<String, Object> params) {
        return sign(getAppKey(), joinSorted(params));
    }

    public static String makeSignatureString(HashMap<String, String> params) {
        return sign(getAppKey(), joinSorted(params));
    }

    public static byte[] encryptAES(String plain, String key) throws Exception {
        if (plain == null || TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("encryptAES needs a text and a non-empty key");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        byte[] aesKey = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(digest, 0, aesKey, 0, 16);
        System.arraycopy(digest, 16, iv, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain.getBytes(UTF8));
    }

    public static String base64Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static String joinSorted(Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                keys.add(entry.getKey());
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(String.valueOf(params.get(key)));
        }
        return sb.toString();
    }

    private static String getAppKey() {
        try {
            AppInfo info = DDSDKCore.getInstance().getAppInfo();
            return info == null ? null : info.getAppKey();
        } catch (Exception e) {
            return null;
        }
    }

    private static String sign(String key, String message) {
        try {
            byte[] out;
            if (TextUtils.isEmpty(key)) {
                out = MessageDigest.getInstance("SHA-256").digest(message.getBytes(UTF8));
            } else {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA256"));
                out = mac.doFinal(message.getBytes(UTF8));
            }
            return toHex(out);
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, "CipherUtil", "sign failed: " + e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
