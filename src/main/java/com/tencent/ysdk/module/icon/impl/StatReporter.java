/*
 * Wraps the shared stats reporter so that every icon event carries the current icon version under
 * icon_version. Each method fills a map, which is the caller's own map or a new one when it is
 * null. It then stamps the current time and forwards to the matching overload of
 * com.tencent.ysdk.module.stat.StatReporter, passing true for its flag.
 */
package com.tencent.ysdk.module.icon.impl;

import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.stat.report.ReportPosition;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class StatReporter {

    /**
     * 默认上报sdk流水的event
     */
    public static void reportEvent(String event, int retCode, String retMsg, Map<String, String> value, AnalyticsCategory analyticsCategory, String label) {
        Map<String, String> map;
        if (value != null) {
            // The caller's map is used as it is, so icon_version is written into the caller's own
            // map and replaces any value already under that key.
            map = value;
        } else {
            map = new HashMap<String, String>();
        }
        // The version is read through IconApi, so an unavailable icon module reports an empty
        // version.
        map.put("icon_version", IconApi.getInstance().getIconVersion());
        com.tencent.ysdk.module.stat.StatReporter.reportEvent(event, retCode, retMsg, map, System.currentTimeMillis(), true, analyticsCategory, label);
    }

    /**
     * Same as reportEvent, plus the report position, position string and request id used for
     * float-menu events.
     */
    public static void reportFloatEvent(String event, int retCode, String retMsg, Map<String, String> value, ReportPosition reportPosition, String position, String requestId, AnalyticsCategory analyticsCategory, String label) {
        Map<String, String> map;
        if (value != null) {
            map = value;
        } else {
            map = new HashMap<String, String>();
        }
        map.put("icon_version", IconApi.getInstance().getIconVersion());
        com.tencent.ysdk.module.stat.StatReporter.reportEvent(event, retCode, retMsg, map, System.currentTimeMillis(), true, reportPosition, position, requestId, analyticsCategory, label);

    }

    /**
     * 带登录态的上报事件，适合在登录态确定的情况下上报
     */
    public static void reportLoginEvent(String event, int retCode, String retMsg, Map<String, String> value) {
        // Platform and open id come from the login record at the moment of the call, which is why
        // this fits only events reported after login.
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        StatReporter.reportEventWithLogin(event, retCode, retMsg, userLoginRet.platform, userLoginRet.open_id, value);
    }

    public static void reportEventWithLogin(String event, int retCode, String retMsg, int platform, String openId, Map<String, String> value) {
        Map<String, String> map;
        if (value != null) {
            map = value;
        } else {
            map = new HashMap<String, String>();
        }
        map.put("icon_version", IconApi.getInstance().getIconVersion());
        com.tencent.ysdk.module.stat.StatReporter.reportEvent(event, retCode, retMsg, platform, openId, map, System.currentTimeMillis(), true);
    }

}
