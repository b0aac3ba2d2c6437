/*
 * Builds three APK files in a temporary folder and checks where ApkChannelTool.getChannel finds
 * the channel. The first has a channel payload inside an APK signing block placed before the
 * central directory. The second carries the same payload as the ZIP comment, and the third is a
 * bare ZIP. getChannel must read the channel from each of the first two and give null for the
 * third.
 */
package com.tencent.ysdk.framework.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkChannelToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A plain ZIP with one entry and no comment. */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        zos.putNextEntry(new ZipEntry("classes.dex"));
        zos.write("dex".getBytes("UTF-8"));
        zos.closeEntry();
        zos.close();
        return bos.toByteArray();
    }

    /** FA 96, u16 LE length, UTF-8 properties text, then trailing bytes. */
    private static byte[] payload(String channelId) {
        // The length field counts UTF-8 bytes, not characters.
        byte[] text = ("channelId=" + channelId + "\n").getBytes(Charset.forName("UTF-8"));
        // 4 header bytes as two little-endian shorts, which is why 0x96FA is written as FA 96,
        // then the text and 3 trailing bytes; for "ch_v2" that is 4 + 16 + 3 = 23 bytes.
        ByteBuffer b = ByteBuffer.allocate(4 + text.length + 3).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x96FA).putShort((short) text.length).put(text).put(new byte[] {1, 2, 3});
        return b.array();
    }

    private static byte[] withComment(byte[] zip, byte[] comment) {
        ByteBuffer b = ByteBuffer.allocate(zip.length + comment.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(zip).put(comment);
        // A comment-less EOCD is the last 22 bytes, and its comment-length field sits at offset
        // 20, so the appended bytes count as a valid comment.
        b.putShort(zip.length - 22 + 20, (short) comment.length);
        return b.array();
    }

    private static byte[] withSigningBlock(byte[] zip, int id, byte[] value) {
        ByteBuffer eocd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 16 of the EOCD holds the start of the central directory, which is where the block
        // is inserted.
        int eocdOffset = zip.length - 22;
        int cdOffset = eocd.getInt(eocdOffset + 16);
        byte[] v2Sig = new byte[] {9, 9, 9, 9};
        int pairsSize = (8 + 4 + v2Sig.length) + (8 + 4 + value.length);
        // Layout: an 8-byte size, the pairs (each an 8-byte length, a 4-byte id and the value),
        // the 8-byte size again and the 16-byte magic; for the 23-byte payload, pairsSize = 16 +
        // 35 = 51, blockSize = 8 + 51 + 24 = 83, and both size fields hold 75.
        int blockSize = 8 + pairsSize + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate(blockSize).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(blockSize - 8);
        block.putLong(4 + v2Sig.length).putInt(0x7109871a).put(v2Sig);
        block.putLong(4 + value.length).putInt(id).put(value);
        block.putLong(blockSize - 8).put("APK Sig Block 42".getBytes(Charset.forName("US-ASCII")));

        ByteBuffer out = ByteBuffer.allocate(zip.length + blockSize).order(ByteOrder.LITTLE_ENDIAN);
        // Entries first, then the block, then the central directory and EOCD, which are shifted by
        // blockSize.
        out.put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
        // The EOCD now sits blockSize further on, and its central-directory offset is raised by
        // blockSize so it points past the block.
        out.putInt(eocdOffset + blockSize + 16, cdOffset + blockSize);
        return out.array();
    }

    private String write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(data);
        fos.close();
        return f.getAbsolutePath();
    }

    @Test
    public void readsChannelFromSigningBlockOrZipComment() throws Exception {
        String v2 = write("v2.apk", withSigningBlock(zip(), 0x71717874, payload("ch_v2")));
        String v1 = write("v1.apk", withComment(zip(), payload("ch_comment")));
        String none = write("none.apk", zip());

        assertEquals("ch_v2", ApkChannelTool.getChannel(v2));
        assertEquals("ch_comment", ApkChannelTool.getChannel(v1));
        // A plain ZIP has neither a signing block nor a comment, so no channel is found.
        assertNull(ApkChannelTool.getChannel(none));
    }
}
