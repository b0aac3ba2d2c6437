package com.tencent.ysdk.module.stat.report;

/**
 * Where on screen a reported view was shown.
 */
public enum ReportPosition {
    FloatWindow("floatWindow"),
    PopWindow("popWindow");

    private final String value;

    ReportPosition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
