package com.tencent.ysdk.libware.util;

import java.nio.charset.Charset;

public class StringUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** UTF-8 bytes of the text; an empty array for null. */
    public static byte[] toBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(UTF8);
    }
}
