/*
 * Builds URL text: encodes single values and joins query parameters onto a URL with exactly one
 * separator.
 */
package com.tencent.ysdk.libware.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {

    /** UTF-8 URL encoding; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder turns spaces into '+' and escapes other reserved characters as %XX of
            // their UTF-8 bytes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Appends "key=value" pairs (or several joined with '&') to a url, after '?' or '&'. */
    public static String appendParams(String url, String params) {
        if (StringUtils.isEmpty(params)) {
            return url;
        }
        if (StringUtils.isEmpty(url)) {
            return params;
        }
        // Only one leading separator is stripped. Example: url "a?x=1" with "&y=2" gives
        // "a?x=1&y=2", and url "a" gives "a?y=2".
        if (params.startsWith("&") || params.startsWith("?")) {
            params = params.substring(1);
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + params;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    public static String appendParam(String url, String param) {
        return appendParams(url, param);
    }
}
