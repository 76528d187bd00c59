/*
 * Wraps DES in CBC mode with PKCS5 padding behind two calls: one encrypts a UTF-8 string to bytes,
 * the other decrypts bytes back to a string. Each call rebuilds the key factory, key and cipher,
 * so no state is shared between calls. Both use the key's UTF-8 bytes as the DES key and as the
 * IV.
 */
package com.qihoo.channel;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    private static final String CHARSET = "UTF-8";
    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    /**
     * <pre>
     * 使用 DES 算法进行字符串的加密操作。
     * 1. 密钥长度必须为 8 个字符
     * 2. 对字符串可能出现的异常均做捕获异常，尽量保证对外调用的可用性
     * </pre>
     *
     * @param input 字符串输入
     * @param key   密钥
     * @return 加密后的字节，输入为空或出错时为 null
     */
    public static byte[] encrypt(String input, String key) {
        byte[] encryptedBytes = null;

        // Null or empty input skips the cipher and returns null.
        if(null != input && input.length() > 0) {
            try {
                // DESKeySpec reads the first 8 bytes and throws for fewer, and init rejects an IV
                // that is not 8 bytes. In practice the key must therefore encode to exactly 8
                // UTF-8 bytes.
                DESKeySpec ks = new DESKeySpec(key.getBytes(CHARSET));
                SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);

                SecretKey secretKey = skf.generateSecret(ks);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                IvParameterSpec iv = new IvParameterSpec(key.getBytes(CHARSET));

                cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

                // Padding rounds up to a multiple of 8: a 5-byte input gives 8 bytes, and an
                // 8-byte input gives 16.
                encryptedBytes = cipher.doFinal(input.getBytes(CHARSET));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encryptedBytes;
    }

    /**
     * <pre>
     * 使用 DES 算法进行字符串的解密操作。
     * 1. 密钥长度必须为 8 个字符
     * 2. 对字符串可能出现的异常均做捕获异常，尽量保证对外调用的可用性
     * </pre>
     *
     * @param encrypted 加密后的字节
     * @param key       密钥
     * @return 解密后的输出，出错时为 null
     */
    public static String decrypt(byte[] encrypted, String key){
        String str = null;
        if(null != encrypted) {
            try {
                DESKeySpec ks = new DESKeySpec(key.getBytes(CHARSET));
                SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);
                SecretKey secretKey = skf.generateSecret(ks);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                IvParameterSpec iv = new IvParameterSpec(key.getBytes(CHARSET));
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                // A wrong key or a length that is not a multiple of 8 usually throws here and ends
                // as null, so callers must check for null.
                byte[] decryptedBytes = cipher.doFinal(encrypted);
                str = new String(decryptedBytes, CHARSET);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

}
