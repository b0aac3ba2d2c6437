package com.tencent.ysdk.module.report;

/**
 * Implemented by the module registered as "report"; ReportApi forwards to it.
 */
public interface ReportService {
    void report(String command, long startTime, long reqSize, long rspSize, int responseCode);
}
