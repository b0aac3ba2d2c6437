package com.tencent.ysdk.module.stat.model;

/**
 * Kind of user interaction an event records, sent as "event_type".
 */
public enum AnalyticsCategory {
    Click("click"),
    Show("show"),
    Default("default"),
    Media("media");

    private final String value;

    AnalyticsCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
