package com.tencent.ysdk.module.AntiAddiction.impl.net.param;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Parameters of one /hope/reportExecute report (ReportExecuteRequest): which instruction was
 * executed, and when.
 */
public class ExecuteRecord {
    public String ruleName;
    public String instrTraceId;
    /** Seconds since the epoch. */
    public int executeTime;
    public ePlatform platform;
    public String openId;
}
