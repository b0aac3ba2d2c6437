package com.tencent.ysdk.module.AntiAddiction.impl.net.param;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Parameters of one /hope/judgeTiming report (JudgeTimingRequest).
 */
public class JudgeTimingParams {
    /** Passed through by the server; null is sent as an empty value. */
    public String context;
    /** The report's factType: 11 game start, 12 periodic, 13 game end or background. */
    public int reportType;
    /** Seconds played since the previous report. */
    public int duration;
    public ePlatform platform;
    public String openId;
}
