package com.tencent.ysdk.framework.channel.apk;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ZipUtil {
    private static final int ZIP64_EOCD_LOCATOR_SIGNATURE = 0x07064b50;
    private static final int ZIP64_EOCD_LOCATOR_SIZE = 20;

    /**
     * True when the ZIP64 end of central directory locator sits right before the end record at
     * eocdOffset.
     */
    public static boolean isZip64(RandomAccessFile file, long eocdOffset) throws IOException {
        long locatorOffset = eocdOffset - ZIP64_EOCD_LOCATOR_SIZE;
        if (locatorOffset < 0) {
            return false;
        }
        file.seek(locatorOffset);
        return Integer.reverseBytes(file.readInt()) == ZIP64_EOCD_LOCATOR_SIGNATURE;
    }
}
