/*
 * Every call funnels into print, which writes only the message to standard output while DEBUG is
 * true; the TAG argument is accepted but never printed. The byte helpers log the length first,
 * then the contents in decimal or hex.
 */
package com.qihoo.channel;

public class Logger {

    /**
     * Setting this to false silences every method in the class.
     */
    public static final boolean DEBUG = true;

    public static void info(String TAG, String msg) {
        print(TAG, msg);
    }

    public static void print(String TAG, String msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }

    public static void logBytes(String TAG, byte[] bytes) {
        if (DEBUG) {
            if (null != bytes) {
                int length = bytes.length;
                info(TAG, "bytes.length=" + length);
                if (length > 0) {
                    StringBuilder sba = new StringBuilder();
                    sba.append("bytes=");
                    for (int i = 0; i < bytes.length; i++) {
                        // Bytes print as signed decimals, so 0xFF shows as -1.
                        sba.append(bytes[i]).append(' ');
                    }
                    info(TAG, sba.toString());
                }
            } else {
                info(TAG, "bytes=null");
            }
        }
    }

    public static void logHexBytes(String TAG, byte[] bytes) {
        if (DEBUG) {
            if (null != bytes) {
                int length = bytes.length;
                info(TAG, "bytes.length=" + length);
                if (length > 0) {
                    StringBuilder sba = new StringBuilder();
                    for (byte b : bytes) {
                        // %02x formats a byte as its unsigned value, so -1 prints as ff and 5 as
                        // 05.
                        sba.append(String.format("%02x", b));
                    }
                    info(TAG, sba.toString());
                }
            } else {
                info(TAG, "bytes=null");
            }
        }
    }
}
