package com.tencent.ysdk.module.msgbox.impl;

import java.io.Serializable;

/**
 * One message of the message box, as the msg_push reply or a push click gives it. Stored with
 * Java serialization (ObjectStorage keeps the per-account counts). Some names differ from the
 * reply's keys: appId holds h5_url (the message's page), msgId holds end_time (epoch seconds),
 * priority holds show_frequency and then the shows left, title holds "text" and content "title".
 */
public class MsgBoxInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imageUrl;
    private String appId;
    private String pushId;
    private int type;
    private String buttonText;
    private String url;
    private int duration;
    private long delay;
    private int priority;
    private long msgId;
    private int kind;
    private String title;
    private String content;
    private String businessId;
    private long expireTime;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Seconds to wait before the message is shown (show_after_sec). */
    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "MsgBoxInfo [pushId=" + pushId + ", businessId=" + businessId + ", type=" + type + ", kind=" + kind
                + ", title=" + title + ", content=" + content + ", page=" + appId + ", button=" + buttonText
                + ", buttonUrl=" + url + ", image=" + imageUrl + ", delay=" + delay + ", duration=" + duration
                + ", shows=" + priority + ", endTime=" + msgId + ", expireTime=" + expireTime + "]";
    }
}
