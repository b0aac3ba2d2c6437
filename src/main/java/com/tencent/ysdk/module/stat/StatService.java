/*
 * Implemented by the "stat" module; StatApi and StatReporter send every event through it.
 */
package com.tencent.ysdk.module.stat;

import java.util.Map;

public interface StatService {
    boolean reportEvent(String eventCode, Map params, boolean realtime);

    boolean reportEventWithMeta(String eventCode, boolean isSuccess, long useTime, long costTime, Map params, Map extraParams, boolean realtime);

    String getQimei();
}
