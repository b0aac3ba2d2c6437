/*
 * Sends message box events to StatReporter, each carrying a msg_version parameter from
 * MsgBoxApi.getModuleTag. The three methods chain together. The push variant builds the pushId and
 * loadH5 parameters. The user variant fills the platform and openid from the current login record.
 * reportMsgEvent adds the version tag and sends the event with the current time in milliseconds.
 */
package com.tencent.ysdk.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgBoxApi;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class MsgBoxStatistics
{
    public static void reportMsgEventWithPush(String eventCode, int eventId, String host, String pushId, String loadH5) {
        Map map = new HashMap();
        map.put("pushId", pushId);
        // The host argument is passed on as the businessId.
        map.put("loadH5", loadH5);
        MsgBoxStatistics.reportMsgEventForUser(eventCode, eventId, host, map);
    }

    public static void reportMsgEventForUser(String eventCode, int eventId, String businessId, Map customParams) {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        MsgBoxStatistics.reportMsgEvent(eventCode, eventId, businessId, record.platform, record.open_id, customParams);
    }

    public static void reportMsgEvent(String eventCode, int eventId, String businessId, int platform, String openId, Map customParams) {
        Map params;
        // A caller's map is changed in place and gains the msg_version entry; with null, a new map
        // is used.
        if (null != customParams) {
            params = customParams;
        }else {
            params = new HashMap();
        }
        params.put("msg_version", MsgBoxApi.getInstance().getModuleTag());
        StatReporter.reportEvent(eventCode, eventId, businessId, platform, openId, params, System.currentTimeMillis(), true);
    }

}
