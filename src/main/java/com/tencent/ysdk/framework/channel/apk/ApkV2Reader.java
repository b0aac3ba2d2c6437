/*
 * Extracts the raw bytes stored under one id in an APK's V2 signing block. readBlock finds the ZIP
 * end-of-central-directory record and refuses ZIP64 archives. It then uses the central directory
 * offset to locate the signing block and copies out the value for the requested id.
 */
package com.tencent.ysdk.framework.channel.apk;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class ApkV2Reader {
    public static boolean isV2Apk(String apk) throws IOException {
        return SigningBlockUtil.isV2Signed(apk);
    }

    public static byte[] readSigningBlock(String apkPath) throws SigningBlockUtil.SigningBlockException, IOException {

        // The channel data is read from the entry with this fixed id.
        return readBlock(apkPath, 1903261812);

    }

    /**
     * Reads the value stored under the given id in the APK signing block.
     */
    private static byte[] readBlock(String apk, int blockId) throws IOException, SigningBlockUtil.SigningBlockException {
        byte[] contents =  null;
        final RandomAccessFile file = new RandomAccessFile(apk, "r");
        Throwable error = null;

        try {
            Pair<ByteBuffer, Long> pair = SigningBlockUtil.findEocd(file);
            ByteBuffer eocd = pair.first;
            long eocdOffset = pair.second;

            if (ZipUtil.isZip64(file, eocdOffset)) {
                throw new SigningBlockUtil.SigningBlockException("ZIP64 APK not supported");
            } else {
                pair = SigningBlockUtil.findSigningBlock(file, SigningBlockUtil.getCentralDirOffset(eocd, eocdOffset));
                ByteBuffer apkSigningBlock = pair.first;
                ByteBuffer idValue = SigningBlockUtil.findIdValue(apkSigningBlock, blockId);
                // Copies from the buffer's current position to its limit, so contents holds
                // exactly the bytes findIdValue left remaining.
                contents = new byte[idValue.remaining()];
                idValue.get(contents, 0, contents.length);
            }
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (file != null) {
                // When the body has already failed, a close failure is attached as suppressed so
                // the first error is the one rethrown.
                if (error != null) {
                    try {
                        file.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                } else {
                    file.close();
                }
            }

        }

        return contents;
    }

}
