package com.tencent.ysdk.module.immersiveicon.impl;

/**
 * One entry of the game menu list: the tag the game opens it by, the page url and its red point.
 */
public class ImmersiveIconEntry {

    private String tag;
    private String url;
    private boolean red = false;
    private String iconId;
    private String lastTs;

    public ImmersiveIconEntry() {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }

    /**
     * The red point id, also the inner tag handed to notifyStateChange.
     */
    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getLastTs() {
        return lastTs;
    }

    public void setLastTs(String lastTs) {
        this.lastTs = lastTs;
    }

}
