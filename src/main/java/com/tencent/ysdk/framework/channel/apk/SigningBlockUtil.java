package com.tencent.ysdk.framework.channel.apk;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Locates the APK Signing Block: the end of central directory record (EOCD) gives the central
 * directory offset, and the block ends right before the central directory with its size and the
 * magic "APK Sig Block 42". The block is: u64 size, ID-value pairs (u64 length, u32 id, value),
 * u64 size, 16-byte magic; all little-endian.
 */
public final class SigningBlockUtil {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_CD_OFFSET_FIELD = 16;
    private static final int EOCD_COMMENT_LENGTH_FIELD = 20;
    private static final int MAX_COMMENT_LENGTH = 0xFFFF;

    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int FOOTER_SIZE = 24; // u64 size + 16-byte magic

    public static class SigningBlockException extends Exception {
        public SigningBlockException(String message) {
            super(message);
        }
    }

    /**
     * True when the file is a ZIP whose central directory is preceded by an APK Signing Block.
     */
    public static boolean isV2Signed(String apkPath) throws IOException {
        if (apkPath == null) {
            return false;
        }
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            Pair<ByteBuffer, Long> eocd = findEocd(file);
            if (ZipUtil.isZip64(file, eocd.second)) {
                return false;
            }
            findSigningBlock(file, getCentralDirOffset(eocd.first, eocd.second));
            return true;
        } catch (SigningBlockException e) {
            return false;
        } finally {
            file.close();
        }
    }

    /**
     * The EOCD record (with its comment) as a little-endian buffer, and its offset in the file.
     */
    public static Pair<ByteBuffer, Long> findEocd(RandomAccessFile file) throws IOException, SigningBlockException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) {
            throw new SigningBlockException("file too short for a ZIP end record");
        }
        int maxComment = (int) Math.min(MAX_COMMENT_LENGTH, length - EOCD_MIN_SIZE);
        int tailSize = EOCD_MIN_SIZE + maxComment;
        byte[] tail = new byte[tailSize];
        long tailOffset = length - tailSize;
        file.seek(tailOffset);
        file.readFully(tail);
        ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // The record with no comment is the last 22 bytes; a record with a comment of n bytes
        // starts n bytes earlier and says n in its comment length field.
        for (int commentLength = 0; commentLength <= maxComment; commentLength++) {
            int pos = tailSize - EOCD_MIN_SIZE - commentLength;
            if (buf.getInt(pos) == EOCD_SIGNATURE
                    && (buf.getShort(pos + EOCD_COMMENT_LENGTH_FIELD) & 0xFFFF) == commentLength) {
                ByteBuffer eocd = ByteBuffer.wrap(tail, pos, EOCD_MIN_SIZE + commentLength).slice()
                        .order(ByteOrder.LITTLE_ENDIAN);
                return new Pair<ByteBuffer, Long>(eocd, tailOffset + pos);
            }
        }
        throw new SigningBlockException("no ZIP end of central directory record");
    }

    public static long getCentralDirOffset(ByteBuffer eocd, long eocdOffset) throws SigningBlockException {
        long offset = eocd.getInt(eocd.position() + EOCD_CD_OFFSET_FIELD) & 0xFFFFFFFFL;
        if (offset >= eocdOffset) {
            throw new SigningBlockException("central directory offset " + offset
                    + " not before the end record at " + eocdOffset);
        }
        return offset;
    }

    /**
     * The whole signing block as a little-endian buffer, and its offset in the file.
     */
    public static Pair<ByteBuffer, Long> findSigningBlock(RandomAccessFile file, long centralDirOffset)
            throws IOException, SigningBlockException {
        if (centralDirOffset < FOOTER_SIZE + 8) {
            throw new SigningBlockException("no room for an APK Signing Block");
        }
        byte[] footer = new byte[FOOTER_SIZE];
        file.seek(centralDirOffset - FOOTER_SIZE);
        file.readFully(footer);
        ByteBuffer footerBuf = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
        if (footerBuf.getLong(8) != MAGIC_LO || footerBuf.getLong(16) != MAGIC_HI) {
            throw new SigningBlockException("no APK Signing Block magic before the central directory");
        }
        long sizeInFooter = footerBuf.getLong(0);
        if (sizeInFooter < FOOTER_SIZE || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SigningBlockException("bad APK Signing Block size " + sizeInFooter);
        }
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new SigningBlockException("APK Signing Block starts before the file");
        }
        byte[] block = new byte[totalSize];
        file.seek(blockOffset);
        file.readFully(block);
        ByteBuffer blockBuf = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
        if (blockBuf.getLong(0) != sizeInFooter) {
            throw new SigningBlockException("APK Signing Block sizes differ");
        }
        return new Pair<ByteBuffer, Long>(blockBuf, blockOffset);
    }

    /**
     * The value of the ID-value pair with the given id, as a little-endian buffer from the
     * value's first byte to its last.
     */
    public static ByteBuffer findIdValue(ByteBuffer signingBlock, int id) throws SigningBlockException {
        ByteBuffer block = signingBlock.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int start = block.position() + 8;
        int end = block.limit() - FOOTER_SIZE;
        if (end < start) {
            throw new SigningBlockException("APK Signing Block too small");
        }
        ByteBuffer pairs = ByteBuffer.wrap(block.array(), block.arrayOffset() + start, end - start).slice()
                .order(ByteOrder.LITTLE_ENDIAN);
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 8) {
                throw new SigningBlockException("truncated ID-value pair length");
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SigningBlockException("bad ID-value pair length " + length);
            }
            int pairId = pairs.getInt();
            int valueLength = (int) (length - 4);
            if (pairId == id) {
                ByteBuffer value = pairs.slice().order(ByteOrder.LITTLE_ENDIAN);
                value.limit(valueLength);
                return value;
            }
            pairs.position(pairs.position() + valueLength);
        }
        throw new SigningBlockException("no ID-value pair with id " + id);
    }
}
