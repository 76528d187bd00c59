/*
 * Converts between primitives and little-endian byte arrays through a ByteBuffer, and finds a byte
 * pattern with a Knuth-Morris-Pratt search. The search works on raw bytes, so a multi-byte UTF-8
 * sequence is never split. It first builds the failure table from the pattern, then walks the text
 * once without stepping back.
 */
package com.qihoo.channel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    /**
     * Writes the low byte first, so 0x0102 becomes {0x02, 0x01}.
     */
    public static byte[] shortToBytes(short value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(value);
        return byteBuffer.array();
    }

    /**
     * The input must hold exactly 8 bytes: more bytes overflow the put, and fewer leave too little
     * before the limit for getLong.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The flip below goes through Buffer so it binds to the method that Java 8 also has, since
        // later JDKs add a ByteBuffer-returning override. It sets the limit to the bytes written
        // and rewinds to 0.
        buffer.put(bytes, 0, bytes.length);
        ((Buffer) buffer).flip();// need flip
        return buffer.getLong();
    }

    /**
     * 计算模式子串的失败表。
     *
     * @param pattern 模式
     * @return 失败表
     */
    private static int[] computeFailureTable(byte[] pattern) {
        // failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
        // suffix, e.g. {1,2,1,2} gives {0,0,1,2}.
        int[] failure = new int[pattern.length];
        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) j = failure[j - 1];
            if (pattern[j] == pattern[i]) j++;
            failure[i] = j;
        }
        return failure;
    }

    /**
     * KMP模式搜索算法， 注意本方法中全部采用的是byte搜索， 所以可以避免utf8字符被分割后造成的无法识别的字符串
     *
     * @param text    原字符串
     * @param pattern 子串
     * @return 子串在原字符串中第一次出现的位置，设置从0开始，如果找不到返回-1
     */
    public static int indexOfSubarray(byte[] text, byte[] pattern) {
        if (0 == text.length) {
            return -1;
        }
        // pattern must be non-empty because pattern[0] is read on the first text byte; j counts
        // the pattern bytes matched so far.
        int[] failure = computeFailureTable(pattern);
        int j = 0;
        for (int i = 0; i < text.length; i++) {
            while (j > 0 && pattern[j] != text[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == text[i]) {
                j++;
            }
            // For text {1,2,1,2,3} and pattern {1,2,3}, the mismatch at index 2 falls back to j=0
            // and rematches, and the search returns 4-3+1 = 2.
            if (j == pattern.length) {
                return i - pattern.length + 1;
            }
        }
        return -1;
    }

    /**
     * Needs exactly 4 bytes, e.g. {1,0,0,0} gives 1.
     */
    public static int bytesToInt(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes, 0, bytes.length);
        ((Buffer) buffer).flip();// need flip
        return buffer.getInt();
    }


}
