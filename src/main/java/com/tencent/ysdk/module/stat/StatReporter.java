package com.tencent.ysdk.module.stat;

import android.util.Log;

import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.stat.report.ReportPosition;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-internal analytics. Every form ends in one event sent through the "stat" module: the
 * caller's params plus ret, msg and whatever of platform, openid, category, label and position
 * the form carries, all as strings. time is the event's start in ms; the elapsed time since then
 * is sent as the event's use time. ret 0 counts as success.
 */
public class StatReporter {
    private static volatile String buyType = "";

    public static void reportEvent(String event, int ret, String msg, Map params, long time, boolean realtime) {
        send(event, ret, commonParams(ret, msg, params), time, realtime);
    }

    public static void reportEvent(String event, int ret, String msg, int platform, String openId, Map params,
                                   long time, boolean realtime) {
        Map<String, String> map = commonParams(ret, msg, params);
        put(map, "platform", platform);
        put(map, "openid", openId);
        send(event, ret, map, time, realtime);
    }

    public static void reportEvent(String event, int ret, String msg, Map params, long time, boolean realtime,
                                   AnalyticsCategory category, String label) {
        Map<String, String> map = commonParams(ret, msg, params);
        putCategory(map, category, label);
        send(event, ret, map, time, realtime);
    }

    public static void report(String event, int ret, String msg, int platform, String openId, Map params,
                              long time, boolean realtime, AnalyticsCategory category, String label) {
        Map<String, String> map = commonParams(ret, msg, params);
        put(map, "platform", platform);
        put(map, "openid", openId);
        putCategory(map, category, label);
        send(event, ret, map, time, realtime);
    }

    public static void reportEvent(String event, int ret, String msg, Map params, long time, boolean realtime,
                                   ReportPosition reportPosition, String position, String requestId,
                                   AnalyticsCategory category, String label) {
        Map<String, String> map = commonParams(ret, msg, params);
        put(map, "position_type", reportPosition.getValue());
        put(map, "position", position);
        put(map, "requestId", requestId);
        putCategory(map, category, label);
        send(event, ret, map, time, realtime);
    }

    /**
     * Reports a caught exception; source (null at every call site) would say where it was caught.
     */
    public static void reportException(Object source, Throwable e) {
        Map<String, String> map = new HashMap<String, String>();
        put(map, "source", source);
        put(map, "exception", e.getClass().getName());
        put(map, "stack", Log.getStackTraceString(e));
        reportEvent("YSDK_Exception", -1, e.getMessage(), map, System.currentTimeMillis(), true);
    }

    /**
     * Remembers the pay action in progress ("recharge" or "buygoods") for later pay events.
     */
    public static void reportAction(String action) {
        buyType = action;
    }

    public static String getBuyType() {
        return buyType;
    }

    private static Map<String, String> commonParams(int ret, String msg, Map params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                put(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        put(map, "ret", ret);
        put(map, "msg", msg);
        return map;
    }

    private static void putCategory(Map<String, String> map, AnalyticsCategory category, String label) {
        put(map, "event_type", category.getValue());
        put(map, "label", label);
    }

    private static void put(Map<String, String> map, String key, Object value) {
        map.put(key, value == null ? "" : String.valueOf(value));
    }

    private static void send(String event, int ret, Map<String, String> params, long time, boolean realtime) {
        StatService service = StatApi.getInstance().service;
        if (service != null) {
            service.reportEventWithMeta(event, ret == 0, System.currentTimeMillis() - time, -1, params, null, realtime);
        }
    }
}
