/*
 * Reads the tail of an APK. The zip end-of-central-directory record is found by trying every
 * possible comment length. Its central-directory offset marks where the 24-byte footer of the
 * signing block has to end, and the footer's size field then gives where the whole block starts.
 * Both methods return a little-endian buffer together with its absolute file offset.
 */
package com.qihoo.channel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 定位 zip 包尾（End of Central Directory）与 APK 签名块
 */
class ApkUtils {

    private static final int ZIP_EOCD_SIG = 0x06054b50;
    private static final int ZIP_EOCD_MIN_SIZE = 22;
    private static final int ZIP_EOCD_CD_OFFSET_FIELD = 16;
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD = 20;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int APK_SIG_BLOCK_FOOTER_SIZE = 24;

    /**
     * @return 包尾记录（含注释，小端序）与其在文件中的偏移
     */
    static Pair<ByteBuffer, Long> findZipEndOfCentralDirectory(RandomAccessFile apk) throws IOException {
        long fileSize = apk.length();
        if (fileSize < ZIP_EOCD_MIN_SIZE) {
            throw new IOException("not a zip file");
        }
        // A zip comment holds at most 65535 bytes, so the tail covers the record plus the largest
        // comment that fits. For a 100-byte file, maxCommentSize is 78 and the whole file is read.
        int maxCommentSize = (int) Math.min(0xffff, fileSize - ZIP_EOCD_MIN_SIZE);
        int tailSize = ZIP_EOCD_MIN_SIZE + maxCommentSize;
        byte[] tail = new byte[tailSize];
        apk.seek(fileSize - tailSize);
        apk.readFully(tail);
        ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // The scan starts from a record that ends exactly at the end of the file and moves back
        // one byte per comment length. A position counts only when its comment-length field equals
        // the bytes after the record, so signature bytes that appear inside a comment do not
        // match.
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int pos = tailSize - ZIP_EOCD_MIN_SIZE - commentSize;
            if (buf.getInt(pos) == ZIP_EOCD_SIG
                    && (buf.getShort(pos + ZIP_EOCD_COMMENT_LENGTH_FIELD) & 0xffff) == commentSize) {
                byte[] eocd = new byte[ZIP_EOCD_MIN_SIZE + commentSize];
                System.arraycopy(tail, pos, eocd, 0, eocd.length);
                return Pair.of(ByteBuffer.wrap(eocd).order(ByteOrder.LITTLE_ENDIAN), fileSize - tailSize + pos);
            }
        }
        throw new IOException("zip end of central directory not found");
    }

    /**
     * @return 整个签名块（小端序）与其在文件中的偏移；没有签名块时偏移为 0
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile apk) throws IOException {
        Pair<ByteBuffer, Long> eocd = findZipEndOfCentralDirectory(apk);
        // The masking reads this 32-bit field as unsigned.
        long centralDirOffset = eocd.first.getInt(ZIP_EOCD_CD_OFFSET_FIELD) & 0xffffffffL;
        // An offset that is too small to hold the footer plus a leading size field, or one that
        // lies past the record, means there is no block.
        if (centralDirOffset < APK_SIG_BLOCK_FOOTER_SIZE + 8 || centralDirOffset > eocd.second) {
            return Pair.of(null, 0L);
        }
        ByteBuffer footer = ByteBuffer.allocate(APK_SIG_BLOCK_FOOTER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(centralDirOffset - APK_SIG_BLOCK_FOOTER_SIZE);
        apk.readFully(footer.array());
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            return Pair.of(null, 0L);
        }
        long blockSize = footer.getLong(0);
        // The size field counts the bytes after itself, so the 8-byte leading copy is added. For
        // example, blockSize 4088 gives 4096 bytes ending at the central directory.
        long totalSize = blockSize + 8;
        if (blockSize < APK_SIG_BLOCK_FOOTER_SIZE - 8 || totalSize > centralDirOffset || totalSize > Integer.MAX_VALUE) {
            throw new IOException("APK signing block size out of range: " + blockSize);
        }
        long blockOffset = centralDirOffset - totalSize;
        ByteBuffer block = ByteBuffer.allocate((int) totalSize).order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(blockOffset);
        apk.readFully(block.array());
        // The block begins with the same size repeated, and a mismatch means the block is
        // malformed.
        if (block.getLong(0) != blockSize) {
            throw new IOException("APK signing block sizes do not match");
        }
        return Pair.of(block, blockOffset);
    }
}
