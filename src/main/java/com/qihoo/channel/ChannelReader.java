/*
 * Reads a channel name stored inside an APK and checks digests tied to it. readChannel takes the
 * signing block found by ApkUtils, or falls back to the zip end-of-central-directory record.
 * decodeChannelName then DES-decrypts the bytes between BEGIN_MAGIC and END_MAGIC and compares the
 * MD5 of the result with the 32 stored bytes before MD5_MAGIC. verifyChannel strips a prefix from
 * readChannel's result and passes it to verifyChannelSignature, which hashes "np_" plus the name
 * with the v2 block value and compares that with the last 16 bytes of the channel block. Each
 * method that reads the file opens its own RandomAccessFile and closes it in finally.
 */
package com.qihoo.channel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 渠道包读取器，读取包中的渠道号并校验渠道签名
 *
 */
public class ChannelReader implements ChannelConstants {

    private final static String LOG_TAG = "Reader";

    private static final String DEFAULT_NAME = "default";
    private static final String ALT_DEFAULT_NAME = "default1";
    private static final String ERROR_01 = "err01";
    private static final String ERROR_02 = "err02";
    private static final String ERROR_03 = "err03";
    private static final String ERROR_04 = "err04";
    private static final String ERROR_05 = "err05";
    private static final String ERROR_06 = "err06";
    private static final String ERROR_07 = "err07";
    private static final String ERROR_08 = "err08";
    private static final String ERROR_09 = "err09";
    private static final String ERROR_10 = "err10";

    /**
     * 校验渠道包的渠道签名
     *
     * @param path 文件路径
     * @return 渠道签名是否校验通过
     */
    public static boolean verifyChannel(String path) {
        // readChannel yields "qch_" plus the decoded name, or "default", or "err" for a null or
        // empty path; only names that decoded to start with "np_" come back as "qch_np_…".
        String channel = readChannel(path);
        if(channel.startsWith("qch_np_")) {
            // For example, "qch_np_abc" gives "abc", which verifyChannelSignature turns back into
            // "np_abc" for hashing.
            String realChannelName = channel.substring(7);  // 去掉 qch_np_ 前缀的渠道名称
            return verifyChannelSignature(path, realChannelName);
        }
        // Other results, including "default", are hashed with their prefix intact, so they match
        // only a digest made for that exact string.
        return verifyChannelSignature(path, channel);
    }

    // 取头部 magic 与尾部 magic 之间的字节作为密文字节数组返回
    private static byte[] extractChannelBytes(byte[] bytes) {

        // Stays null when either marker is missing or END_MAGIC does not come after BEGIN_MAGIC;
        // DesCipher.decrypt then returns null and decodeChannelName reports failure.
        byte[] channelBytes = null;

        // 开始检查字符串
        int beginMagicIndex = ByteUtils.indexOfSubarray(bytes, BEGIN_MAGIC);
        Logger.print(LOG_TAG, "beginMagicIndex: " + beginMagicIndex);
        int endMagicIndex = ByteUtils.indexOfSubarray(bytes, END_MAGIC);
        Logger.print(LOG_TAG, "endMagicIndex: " + endMagicIndex);

        // Counts the bytes strictly between the first occurrences of the markers: with BEGIN_MAGIC
        // at 10 and END_MAGIC at 30 the length is 30-10-4 = 16, copied from index 14.
        int encryptedChannelLength = endMagicIndex - beginMagicIndex - BEGIN_MAGIC_LENGTH;
        Logger.print(LOG_TAG, "encryptedChannelLength: " + encryptedChannelLength);

        if (0 > beginMagicIndex || 0 > endMagicIndex || encryptedChannelLength <= 0) {
            Logger.print(LOG_TAG, "Magic 字符串位置错误");
        } else {
            channelBytes = new byte[encryptedChannelLength];
            int i = 0;
            int j = beginMagicIndex + BEGIN_MAGIC_LENGTH;
            while (i < encryptedChannelLength) {
                channelBytes[i] = bytes[j];
                ++i;
                ++j;
            }
        }

        return channelBytes;
    }


    /**
     * 检测apk是否有签名块
     *
     * @param filePath 文件的路径
     * @return 是否有签名块
     */
    public static boolean hasSigningBlock(String filePath) {
        // A zero second value from ApkUtils.findApkSigningBlock counts as no block, and a missing
        // file or I/O error also yields false.
        boolean flag = false;
        File f = new File(filePath);
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(f, "r");
            long ret = ApkUtils.findApkSigningBlock(rf).second;
            if (0L != ret) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (FileNotFoundException e) {
            Logger.print(LOG_TAG, "读取APK文件异常，文件找不到");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }


    /**
     * 检测字符串是不是数字和字母
     *
     * @param str 处理的字符串
     * @return 是不是数字和字母
     */
    static boolean isAlphanumeric(String str) {
        // Also accepts underscores, and needs at least one character, so "" gives false.
        return str.matches("[0-9a-zA-Z_]+");
    }

    /**
     * 检测字符串是否不超过最大长度
     *
     * @param str 处理的字符串
     * @return 字符串是不是在有效范围内
     */
    static boolean isWithinMaxLength(String str) {
        // null gives false; the limit of 512 counts characters, not bytes.
        return null != str && str.length() <= MAX_CHANNEL_BUFFER;
    }

    /**
     * 读取渠道包中的渠道信息
     *
     * @param filePath 文件的路径
     * @return apk的渠道
     */
    public static String readChannel(String filePath) {
        // Starts as "default", which is also the result when reading throws an IOException, since
        // the catch blocks only log.
        String channel = DEFAULT_NAME;
        if (null != filePath && filePath.length() > 0) {
            File f = new File(filePath);
            RandomAccessFile rf = null;
            try {
                rf = new RandomAccessFile(f, "r");
                //先查签名块, 如果签名块存在就在签名块里面读渠道
                Pair<ByteBuffer, Long> v2Block = ApkUtils.findApkSigningBlock(rf);
                ByteBuffer byteBuffer = null;
                // Signing block content takes priority; the zip comment is consulted only when the
                // block offset is 0.
                if (0L != v2Block.second) {
                    //如果签名块存在
                    byteBuffer = v2Block.first;
                } else {
                    //如果签名块不存在，从zip 包尾去读渠道
                    Pair<ByteBuffer, ?> zipBlock = ApkUtils.findZipEndOfCentralDirectory(rf);
                    // Offset 20 of the end-of-central-directory record holds the zip comment
                    // length. Zero leaves nothing to decode, so the method returns early, and
                    // finally still closes the file.
                    Short commentLength = zipBlock.first.getShort(20);
                    if (commentLength == 0) {
                        //如果 zip 包尾也没有
                        return DEFAULT_NAME;
                    } else {
                        byteBuffer = zipBlock.first;
                    }

                }

                // array() exposes the whole backing array, so the markers are searched from index
                // 0 whatever the buffer's position.
                String content = decodeChannelName(byteBuffer.array());
                // A decode failure maps to "default"; any other result gets the "qch_" prefix,
                // e.g. "abc" becomes "qch_abc".
                if (ERROR_CHANNEL == content) {
                    channel = DEFAULT_NAME;
                } else {
                    channel = CHANNEL_PREFIX + content;
                }
            } catch (FileNotFoundException e) {
                Logger.print(LOG_TAG, "读取APK文件异常，文件找不到");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rf != null) {
                    try {
                        rf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.info(LOG_TAG, "channel=" + channel);
        } else {
            Logger.print(LOG_TAG, "文件路径错误：" + filePath);
            // A null or empty path yields "err" rather than "default".
            channel = ERROR_CHANNEL;
        }
        return channel;
    }

    /**
     * 校验签名
     *
     * @param filePath    apk的文件路径
     * @param channelName 渠道包名称后缀
     * @return 渠道签名是否校验通过
     */
    public static boolean verifyChannelSignature(String filePath, String channelName) {
        // channelName must not be null, and a missing file or I/O failure leaves the result false.
        File f = new File(filePath);
        RandomAccessFile rf = null;
        boolean isEqualMd5 = false;
        try {
            rf = new RandomAccessFile(f, "r");
            Pair<ByteBuffer, Long> v2Block = ApkUtils.findApkSigningBlock(rf);
            if (0L != v2Block.second) {
                byte[] array = v2Block.first.array();
                Logger.logHexBytes(LOG_TAG, array);
                // Without the channel marker in the signing block there is nothing to compare, so
                // the check fails at once.
                int beginChannelSigningBlock = ByteUtils.indexOfSubarray(array, CHANNEL_BLOCK_MAGIC);
                Logger.print(LOG_TAG, "beginChannelSigningBlock: " + Integer.toString(beginChannelSigningBlock));
                if (beginChannelSigningBlock < 0) {
                    return false;
                }
                int beginV2SigningBlock = ByteUtils.indexOfSubarray(array, V2_BLOCK_MAGIC);
                Logger.print(LOG_TAG, "beginV2SigningBlock: " + Integer.toString(beginV2SigningBlock));
                // Each entry is read as its 4-byte marker, then a 4-byte little-endian size, then
                // that many value bytes. The value behind V2_BLOCK_MAGIC is what the digest
                // covers.
                byte[] sizeV2SigningBlockBytes = Arrays.copyOfRange(array, beginV2SigningBlock + 4, beginV2SigningBlock + 8);
                Logger.logHexBytes(LOG_TAG, sizeV2SigningBlockBytes);
                int apkSigningBlockSize = ByteUtils.bytesToInt(sizeV2SigningBlockBytes);
                Logger.print(LOG_TAG, "apkSigningBlockSize: " + Integer.toString(apkSigningBlockSize));
                byte[] V2BlockBytes = Arrays.copyOfRange(array, beginV2SigningBlock + 8, beginV2SigningBlock + 8 + apkSigningBlockSize);
                Logger.logHexBytes(LOG_TAG, V2BlockBytes);
                // The digest input is "np_" + channelName followed by that value, e.g. name "abc"
                // with a 100-byte value gives 106 bytes.
                byte[] sourceData = new byte[channelName.length() + 3 + apkSigningBlockSize];
                System.arraycopy(("np_" + channelName).getBytes("UTF-8"), 0, sourceData, 0, channelName.length() + 3);
                System.arraycopy(V2BlockBytes, 0, sourceData, channelName.length() + 3, apkSigningBlockSize);
                String md5ToCheck = Md5Util.md5OfBytes(sourceData);
                Logger.print(LOG_TAG, "md5ToCheck: " + md5ToCheck);
                // 找到渠道签名信息
                byte[] sizeChannelSigningBlockBytes = Arrays.copyOfRange(array, beginChannelSigningBlock + 4, beginChannelSigningBlock + 8);
                Logger.logHexBytes(LOG_TAG, sizeChannelSigningBlockBytes);
                int channelSigningBlockSize = ByteUtils.bytesToInt(sizeChannelSigningBlockBytes);
                Logger.print(LOG_TAG, "channelSigningBlockSize: " + Integer.toString(channelSigningBlockSize));
                // The stored digest is the last 16 bytes of the channel block's value, the size of
                // a raw MD5 digest. Hex-encoding it allows a case-insensitive comparison with
                // md5ToCheck.
                byte[] channelVerifyDataBytes = Arrays.copyOfRange(array, beginChannelSigningBlock + 8 + channelSigningBlockSize - 16, beginChannelSigningBlock + 8 + channelSigningBlockSize);
                Logger.logHexBytes(LOG_TAG, channelVerifyDataBytes);
                String channelVerifyDataString = Md5Util.toHexString(channelVerifyDataBytes);
                Logger.print(LOG_TAG, "channelVerifyDataString: " + channelVerifyDataString);
                if (channelVerifyDataString.equalsIgnoreCase(md5ToCheck)) {
                    isEqualMd5 = true;
                } else {
                    isEqualMd5 = false;
                }
            } else {
                // With no signing block there is no channel signature, so the result is false.
                isEqualMd5 = false;
            }
        } catch (FileNotFoundException e) {
            Logger.print(LOG_TAG, "读取APK文件异常，文件找不到");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isEqualMd5;
    }

    private static class ChannelHolder {
        byte[] bytes = null;
        int index = -1;
    }

    private static File toFile(String path) {
        File file = null;

        if (null != path && path.length() > 0) {
            file = new File(path);
        }

        return file;
    }


    /**
     * @param channelBlockContent 读出来的渠道的内容
     * @return 渠道名（加密前的值）
     */
    private static String decodeChannelName(byte[] channelBlockContent) {
        String channel = null;
        byte[] encryptedChannelBytes = null;

        // 寻找 md5 在渠道包内容中的位置并截取 md5 值
        int md5Index = ByteUtils.indexOfSubarray(channelBlockContent, MD5_MAGIC);
        // The 32 stored digest bytes sit just before MD5_MAGIC, so the marker must start at index
        // 32 or later; -1 (not found) also fails here.
        if (md5Index < MD5_LENGTH) {
            Logger.print(LOG_TAG, "MD5 Magic 位置错误");
            channel = ERROR_CHANNEL;
        } else {
            // A null or empty decryption ends in "err", the same value as ERROR_CHANNEL.
            encryptedChannelBytes = extractChannelBytes(channelBlockContent);
            channel = DesCipher.decrypt(encryptedChannelBytes, DES_KEY);   // 这里开始解密
            if (null != channel && channel.length() > 0) {
                //取出 md5 字节码并还原
                byte[] targetMd5Bytes = new byte[MD5_LENGTH];
                int toffset = 0;
                // Steps back to the first digest byte; a marker at 100 reads bytes 68 to 99.
                md5Index -= MD5_LENGTH;
                while (toffset < MD5_LENGTH) {
                    // Adds XOR_OFFSET to each stored byte with byte wraparound: a stored 0xD1
                    // becomes 0xD1+0x60 = 0x131, kept as 0x31, the character '1'.
                    targetMd5Bytes[toffset] = (byte) (channelBlockContent[md5Index] + XOR_OFFSET);
                    ++toffset;
                    ++md5Index;
                }
                // Built with the platform default charset before comparing with
                // Md5Util.md5OfString's result.
                String targetMd5 = new String(targetMd5Bytes);
                String md5 = Md5Util.md5OfString(channel);
                // A null digest skips the check and keeps the decrypted name; a mismatch replaces
                // the name with "err".
                if (null != md5 && !md5.equals(targetMd5)) {
                    Logger.print(LOG_TAG, "MD5 校验失败，数据被篡改");
                    channel = ERROR_CHANNEL;
                }
            } else {
                Logger.print(LOG_TAG, "渠道号解密失败");
                channel = "err";
            }
        }
        return channel;
    }

}
