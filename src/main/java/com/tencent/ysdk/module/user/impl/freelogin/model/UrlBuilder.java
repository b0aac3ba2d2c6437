/*
 * Builds command URLs whose query carries the current time in milliseconds and a g_token that
 * genGToken derives from that same value.
 */
package com.tencent.ysdk.module.user.impl.freelogin.model;

import com.tencent.ysdk.framework.config.Config;

import java.util.ArrayList;
import java.util.List;

public class UrlBuilder {

    public static String buildCmdUrl(String subPath) {
        long timestamp = System.currentTimeMillis();
        int gToken = genGToken(timestamp);
        // The host can be set with YSDK_FREE_LOGIN_URL in ysdkconf.ini.
        return String.format(Config.readConfig("YSDK_FREE_LOGIN_URL", "https://ysdk.qq.com") + "/cmd/%s?timestamp=%d&g_token=%d", subPath, timestamp, gToken);
    }

    //计算 URL 中 g_token 参数的哈希值
    public static int genGToken(long timestamp) {
        int hash = 5381;
        List<Short> parts = new ArrayList<>();
        // Splits the value into decimal digits, most significant first; a timestamp of 0 or below
        // yields no digits, so the token is 5381.
        while (timestamp > 0) {
            parts.add(0, (short) (timestamp % 10));
            timestamp /= 10;
        }

        for (int i = 0; i < parts.size(); i++) {
            // Each step is hash*33 plus the digit minus 48, wrapping on int overflow. For example,
            // timestamp 12 gives 5381, then 177526, then 5858312.
            hash += (hash << 5) + (parts.get(i) - 48);
        }
        // Clearing the sign bit keeps the token non-negative after any overflow.
        return hash & 0x7fffffff;
    }
}
