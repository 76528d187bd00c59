/*
 * Computes MD5 digests of byte arrays or of UTF-8 strings and renders them as lowercase hex; a
 * null string gives null, as does a platform without MD5.
 */
package com.qihoo.channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，输出小写十六进制
 */
class Md5Util {

    static String md5OfBytes(byte[] bytes) {
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static String md5OfString(String str) {
        return null == str ? null : md5OfBytes(str.getBytes(StandardCharsets.UTF_8));
    }

    static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two hex digits, high nibble first, so a 16-byte digest gives 32
            // characters; for example the byte -1 masks to 15 and 15 and appends "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
