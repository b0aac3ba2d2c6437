package com.tencent.ysdk.module.cloud.update;

/**
 * What CloudSettings asks the settings server for. appId and scene are always set; scene 0 (app
 * start) fills the device and build fields, scene 1 (after a login) the login fields.
 */
public class SettingsRequest {
    public String appId;
    public int scene;

    public String soMd5;
    public String channelId;
    public String deviceModel;
    public String qimei;
    public String sdkVersion;
    public String osVersion;
    public String hotfixVersion;
    public String channelTag;
    public int channelType;
    public String networkType;

    public String openId;
    public int platform;
    public String regChannel;
}
