package com.tencent.ysdk.security;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the common query of backend requests; the backend recomputes the same value from the
 * timestamp, appid, openid and version parameters of the query.
 */
public class SigUtils {

    /**
     * Lowercase hex MD5 of appId + "&" + timestamp + "&" + openId + "&" + sdkVersion (UTF-8),
     * a null openId counting as "".
     */
    public static String makeSig(String timestamp, String appId, String openId, String sdkVersion) {
        String text = appId + "&" + timestamp + "&" + (openId == null ? "" : openId) + "&" + sdkVersion;
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String hex = new BigInteger(1, digest).toString(16);
        while (hex.length() < 32) {
            hex = "0" + hex;
        }
        return hex;
    }
}
