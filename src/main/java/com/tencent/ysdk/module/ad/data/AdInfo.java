package com.tencent.ysdk.module.ad.data;

/**
 * One login ad: the picture to show, the url a tap opens, and the time window (epoch ms) in which
 * it may be shown.
 */
public class AdInfo {
    private final String imageUrl;
    private final String actionUrl;
    private final long startTime;
    private final long endTime;

    public AdInfo(String imageUrl, String actionUrl, long startTime, long endTime) {
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "imageUrl=" + imageUrl + "&actionUrl=" + actionUrl + "&startTime=" + startTime + "&endTime=" + endTime;
    }
}
