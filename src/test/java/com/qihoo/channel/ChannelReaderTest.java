/*
 * Builds APK files in a temporary folder and checks how ChannelReader finds, decodes and verifies
 * a channel name stored either in the ZIP comment or in a pair of the APK signing block. Each
 * builder starts from plainZip, a one-entry archive without a comment, and patches its
 * end-of-central-directory record so the offsets still line up. channelContent makes the payload
 * both places carry, and apkWithSigningBlock adds an MD5 over the signed name and the v2 data that
 * only verifyChannel checks.
 */
package com.qihoo.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChannelReaderTest implements ChannelConstants {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** md5 as the reader decodes it, the magics and the DES-encrypted name. */
    private static byte[] channelContent(String name, String md5Of) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each ASCII character of the hex MD5 of md5Of is lowered by XOR_OFFSET; when md5Of
        // differs from name, as in errorResults, the reader rejects the content and answers
        // "default".
        for (byte b : Md5Util.md5OfString(md5Of).getBytes(StandardCharsets.US_ASCII)) {
            out.write(b - XOR_OFFSET);
        }
        out.write(MD5_MAGIC);
        out.write(BEGIN_MAGIC);
        out.write(DesCipher.encrypt(name, DES_KEY));
        out.write(END_MAGIC);
        return out.toByteArray();
    }

    private static byte[] plainZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex".getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private File write(byte[] data) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        return f;
    }

    private File apkWithComment(byte[] comment) throws Exception {
        byte[] zip = plainZip();
        ByteBuffer out = ByteBuffer.allocate(zip.length + comment.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip).put(comment);
        // The ZIP comment length is the last two bytes of the 22-byte end record, written
        // little-endian, so it must match the appended bytes; for a 40-byte comment the field
        // becomes 40.
        out.putShort(zip.length - 2, (short) comment.length);
        return write(out.array());
    }

    private static void pair(ByteArrayOutputStream pairs, byte[] id, byte[] value) throws Exception {
        // Each pair is an 8-byte length covering the 4-byte id plus the value, followed by the id
        // and then the value, so ids are taken to be 4 bytes long.
        pairs.write(le64(4 + value.length));
        pairs.write(id);
        pairs.write(value);
    }

    private static byte[] le64(long v) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array();
    }

    private static byte[] le32(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    /** An APK whose signing block holds a v2 block and the channel block, signed over "np_" + signedName. */
    private File apkWithSigningBlock(String name, String signedName) throws Exception {
        byte[] v2Data = "v2-signer-data".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream v2 = new ByteArrayOutputStream();
        v2.write(le32(v2Data.length));
        v2.write(v2Data);

        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write(("np_" + signedName).getBytes(StandardCharsets.UTF_8));
        signed.write(v2Data);
        byte[] content = channelContent(name, name);
        // The digest covers "np_" + signedName followed by the raw v2 signer data, so name
        // "np_farm360" with signedName "farm360" gives a digest that matches, while "other" gives
        // one over "np_other" that verifyChannel rejects.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toByteArray());
        ByteArrayOutputStream channel = new ByteArrayOutputStream();
        channel.write(le32(content.length + md5.length));
        channel.write(content);
        channel.write(md5);

        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        pair(pairs, V2_BLOCK_MAGIC, v2.toByteArray());
        pair(pairs, CHANNEL_BLOCK_MAGIC, channel.toByteArray());
        // The block size counts the pairs, the trailing 8-byte size and the 16-byte magic but not
        // the leading size field, and both size fields carry that same value.
        long blockSize = pairs.size() + 8 + 16;
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(le64(blockSize));
        block.write(pairs.toByteArray());
        block.write(le64(blockSize));
        block.write("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        byte[] zip = plainZip();
        ByteBuffer z = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = zip.length - 22;
        int cd = z.getInt(eocd + 16);
        // The block goes right before the central directory, so the directory offset stored 16
        // bytes into the end record moves forward by the block length, and the block ends exactly
        // where that offset now points.
        z.putInt(eocd + 16, cd + block.size());
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        apk.write(zip, 0, cd);
        apk.write(block.toByteArray());
        apk.write(zip, cd, zip.length - cd);
        return write(apk.toByteArray());
    }

    @Test
    public void readsChannelFromZipComment() throws Exception {
        File apk = apkWithComment(channelContent("farm360", "farm360"));
        // The reader prefixes the decoded name with "qch_"; a comment-only APK has no signing
        // block, so verifyChannel answers false.
        assertEquals("qch_farm360", ChannelReader.readChannel(apk.getPath()));
        assertFalse(ChannelReader.hasSigningBlock(apk.getPath()));
        assertFalse(ChannelReader.verifyChannel(apk.getPath()));
    }

    @Test
    public void readsAndVerifiesChannelInSigningBlock() throws Exception {
        File apk = apkWithSigningBlock("np_farm360", "farm360");
        assertTrue(ChannelReader.hasSigningBlock(apk.getPath()));
        assertEquals("qch_np_farm360", ChannelReader.readChannel(apk.getPath()));
        assertTrue(ChannelReader.verifyChannel(apk.getPath()));
    }

    @Test
    public void signatureOverAnotherNameFailsVerification() throws Exception {
        File apk = apkWithSigningBlock("np_farm360", "other");
        assertEquals("qch_np_farm360", ChannelReader.readChannel(apk.getPath()));
        assertFalse(ChannelReader.verifyChannel(apk.getPath()));
    }

    @Test
    public void errorResults() throws Exception {
        File plain = write(plainZip());
        assertEquals("default", ChannelReader.readChannel(plain.getPath()));
        assertFalse(ChannelReader.hasSigningBlock(plain.getPath()));

        File tampered = apkWithComment(channelContent("farm360", "farm361"));
        assertEquals("default", ChannelReader.readChannel(tampered.getPath()));

        assertEquals("err", ChannelReader.readChannel(""));
    }
}
