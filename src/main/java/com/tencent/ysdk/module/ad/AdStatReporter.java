/*
 * Sends ad events to StatReporter, tagged with the stored login's platform and open id and the
 * current time.
 */
package com.tencent.ysdk.module.ad;

import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class AdStatReporter {
    public static void reportEvent(String event, int ret, String msg, Map map) {
        // Reads the stored login record and passes its platform and open_id on.
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        AdStatReporter.reportEvent(event, ret, msg, loginRet.platform, loginRet.open_id, map);
    }

    public static void reportEvent(String event, int flag, String note, int platform, String openId, Map map) {
        // A null map is replaced with an empty HashMap, so StatReporter always receives a map.
        StatReporter.reportEvent(event, flag, note, platform, openId,
                map != null ? map : new HashMap(), System.currentTimeMillis(), true);
    }
}
