/*
 * Holds the shared size limits, marker byte sequences, cipher settings and channel name strings.
 * ChannelReader implements this interface to use them unqualified. Every field here is implicitly
 * public, static and final, including XOR_OFFSET.
 */
package com.qihoo.channel;

public interface ChannelConstants {

    /**
     * 最多搜索长度
     */
    public final int MAX_SCAN_SIZE = 180;

    /**
     * 最多渠道编号长度
     */
    public final int MAX_CHANNEL_BUFFER = 512;

    /**
     * 缓冲区容量。
     */
    public final int BUFFER_CAPACITY = 1024;


    /**
     * Zip 包头部大小
     */
    public final int HEADER_LENGTH = 2 + 30 + 12;

    /**
     * 渠道包标志
     */
    public final int CHANNEL_MAGIC_ID = 0x1499E9D1;
    public final byte[] V2_BLOCK_MAGIC = new byte[]{(byte) 0x1a, (byte) 0x87, (byte) 0x09, (byte) 0x71}; //标准签名块id
    public final int CHANNEL_BLOCK_ID = CHANNEL_MAGIC_ID;
    /**
     * Holds CHANNEL_MAGIC_ID's four bytes most significant first, so a byte search finds the ID
     * only where it is stored in that order.
     */
    public final byte[] CHANNEL_BLOCK_MAGIC = new byte[]{(byte) 0x14, (byte) 0x99, (byte) 0xe9, (byte) 0xd1}; //渠道包4字节id


    public final int V2_SIGNATURE_ID = 0x90CCC50B;
    public final byte[] BEGIN_MAGIC = new byte[]{(byte) 0xf6, (byte) 0x9b, (byte) 0x61, (byte) 0x13};
    public final byte[] END_MAGIC = new byte[]{(byte) 0x14, (byte) 0xcc, (byte) 0x3b, (byte) 0x75};
    /**
     * Spells out V2_SIGNATURE_ID's bytes most significant first.
     */
    public final byte[] MD5_MAGIC = new byte[]{(byte) 0x90, (byte) 0xcc, (byte) 0xc5, (byte) 0x0b};

    /**
     * These lengths follow the arrays above, and each is 4.
     */
    public final int BEGIN_MAGIC_LENGTH = BEGIN_MAGIC.length;
    public final int END_MAGIC_LENGTH = END_MAGIC.length;
    public final int MD5_MAGIC_LENGTH = MD5_MAGIC.length;

    /**
     * MD5 长度
     */
    public final int MD5_LENGTH = 32;

    /**
     * 默认密钥
     */
    public final String DES_KEY = "YOUR_KEY";

    /**
     * 字符编码
     */
    public final String CHARSET_NAME = "UTF-8";

    /**
     * ChannelReader.decodeChannelName adds this to each of the 32 stored digest bytes, wrapping
     * within a byte.
     */
    public byte XOR_OFFSET = 0x60;


    public final String CHANNEL_PREFIX = "qch_";
    public final String DEFAULT_CHANNEL = "default";
    public final String ERROR_CHANNEL = "err";
}
