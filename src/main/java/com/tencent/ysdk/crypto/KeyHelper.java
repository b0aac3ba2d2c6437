package com.tencent.ysdk.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the local storage key from a seed (the device IMEI, which may be empty or null).
 */
public class KeyHelper {

    /**
     * The MD5 digest of the seed's UTF-8 bytes: always 16 bytes, an AES-128 key for DataCrypto.
     * A null seed counts as "".
     */
    public static byte[] generateKey(String seed) {
        String text = seed == null ? "" : seed;
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
