/*
 * Sends analytics events about a message-box web view through StatReporter. Each report builds a
 * base map from the page URL (type, scene, id, bussinessId, url) and adds its own fields; most
 * public methods send nothing when draging is true. reportMsgBoxClose stores the load-finished
 * flag in the static pendingLoadFinish. The next sendMsgBoxClose attaches that flag once and
 * resets it, so a direct sendMsgBoxClose call has no loadFinish field unless a flag is pending.
 * appendUrlParams works the other way round, adding pushId and bussinessId to a URL so that later
 * reports can parse them back out.
 */
package com.tencent.ysdk.framework.web;

import android.text.TextUtils;

import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.stat.report.ReportPosition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MsgBoxReporter {

    /**
     * -1 means no flag is pending; 1 or 0 is a load-finished value waiting for the next close
     * event.
     */
    private static int pendingLoadFinish = -1;

    public static void reportMsgBoxClose(String url, boolean draging, int closeType, boolean loadFinish) {
        if (draging) {
            return;
        }

        pendingLoadFinish = (loadFinish ? 1 : 0);
        sendMsgBoxClose(url, closeType, null);
    }

    public static void sendMsgBoxClose(String url, int closeType, String type) {
        // Close types above 4 are capped, so 7 is reported as "4"; smaller values, including
        // negative ones, pass through unchanged.
        if (closeType > 4) {
            closeType = 4;
        }

        Map<String, String> map = buildReportMap(url, type);
        map.put("closeType", String.valueOf(closeType));

        // Reset after use so that a later close event does not repeat the flag.
        if (pendingLoadFinish != -1) {
            map.put("loadFinish", String.valueOf(pendingLoadFinish));
            pendingLoadFinish = -1;
        }

        StatReporter.reportEvent(
                "ysdkMsgBoxExposure",
                0,
                "",
                map,
                System.currentTimeMillis(), true,
                AnalyticsCategory.Click, map.get("type"));
    }

    public static void reportMsgBoxDuration(long duration, String url, boolean draging) {
        if (draging) {
            return;
        }

        sendDuration("ysdkMsgBoxDuration", duration, buildReportMap(url, null));
    }

    public static void reportMsgBoxLoadDurationDefault(long duration, String url, boolean draging) {
        if (draging) {
            return;
        }

        reportMsgBoxLoadDuration(duration, url, null);
    }

    public static void reportMsgBoxLoadDuration(long duration, String url, String type) {
        sendDuration("ysdkMsgBoxLoadDuration", duration, buildReportMap(url, type));
    }

    public static void reportPreLoadDuration(long duration, String url, String type, boolean draging) {
        if (draging) {
            return;
        }

        Map<String, String> map = buildReportMap(url, type);
        map.put("duration", String.valueOf(duration));
        // Each event gets a fresh 32-character trace id, made from a random UUID with its hyphens
        // removed.
        String traceId = UUID.randomUUID().toString().replace("-", "");

        StatReporter.reportEvent(
                "ysdkMsgBoxPreLoadDuration",
                0,
                "",
                map,
                System.currentTimeMillis(), true,
                ReportPosition.PopWindow, map.get("type"), traceId,
                AnalyticsCategory.Show, map.get("type"));
    }

    public static void reportLoadStart(String url, boolean draging, String type) {
        if (draging) {
            return;
        }

        Map<String, String> map = buildReportMap(url, type);
        StatReporter.reportEvent("ysdkMsgBoxLoadStart", 0, "webview load start", map, System.currentTimeMillis(), true);
    }

    public static void reportLoadError(String url, String errorCode, String errorType) {
        Map<String, String> map = new HashMap<>();
        map.put("errorUrl", url);
        map.put("errorCode", errorCode);
        map.put("errorType", errorType);

        // Added after the error fields; none of the base keys match errorUrl, errorCode or
        // errorType, so nothing is overwritten.
        map.putAll(buildReportMap(url, null));

        StatReporter.reportEvent("YSDK_WEBVIEW_LOAD_ERROR", 0, "", map, System.currentTimeMillis(), true);
    }

    public static String appendUrlParams(String url, String pushId, String bussinessId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String appendStr = "?";
        // Uses & when the URL already has a query, e.g. "a?b=1" with pushId 9 becomes
        // "a?b=1&pushId=9".
        if (url.contains("?")) {
            appendStr = "&";
        }

        // Skipped when the URL already holds "pushId=" or pushId is empty; after an append the
        // separator becomes & for the next parameter.
        if (!url.contains("pushId=") && !TextUtils.isEmpty(pushId)) {
            url += appendStr + "pushId" + "=" + pushId;
            appendStr = "&";
        }

        // Matches the bare name without "=", so any occurrence of that text in the URL stops the
        // append.
        if (!url.contains("bussinessId") && !TextUtils.isEmpty(bussinessId)) {
            url += appendStr + "bussinessId" + "=" + bussinessId;
        }

        return url;
    }

    private static void sendDuration(String eventName, long duration, Map map) {
        map.put("duration", String.valueOf(duration));
        StatReporter.reportEvent(eventName, 0, "", map, System.currentTimeMillis(), true);
    }

    private static Map buildReportMap(String url, String type) {
        // A given type wins; only a null type falls back to the URL, and an empty string is kept
        // as it is.
        String reportType = type != null ? type : resolveType(url);
        String scene = resolveScene(url);
        String id = resolvePushId(url);
        String bussinessId = resolveBussinessId(url);

        Map<String, String> map = new HashMap<>();
        map.put("type", reportType);
        map.put("scene", scene);
        map.put("id", id);
        map.put("bussinessId", bussinessId);
        map.put("url", url);

        return map;
    }

    private static String resolveType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Gives "1" for URLs containing alpha=0, "3" for any other non-empty URL and "" for a null
        // or empty one.
        if (url.contains("alpha=0")) {
            return "1";
        }

        return "3";
    }

    private static String resolveScene(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("scene=")) {
            return "";
        }

        return extractParam(url, "scene=");
    }

    private static String resolvePushId(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("pushId=")) {
            return "";
        }

        return extractParam(url, "pushId=");
    }

    private static String resolveBussinessId(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("bussinessId=")) {
            return "";
        }

        return extractParam(url, "bussinessId=");
    }

    /**
     * Returns the text after the first occurrence of flag, up to the next & or to the end of the
     * URL; e.g. "a?scene=5&x=1" with flag "scene=" gives "5".
     */
    private static String extractParam(String url, String flag) {
        int start = flag.length();
        url = url.substring(url.indexOf(flag) + start);
        if (url.contains("&")) {
            url = url.substring(0, url.indexOf("&"));
        }
        return url;
    }
}
