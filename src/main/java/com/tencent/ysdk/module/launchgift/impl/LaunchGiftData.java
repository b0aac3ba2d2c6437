package com.tencent.ysdk.module.launchgift.impl;

/**
 * The result of the launch gift page, handed to the game's OnLaunchGiftListener by notifyGift.
 */
public class LaunchGiftData {
    public int resultCode;
    public String resultMsg;
    public String data;
}
