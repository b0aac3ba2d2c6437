package com.tencent.ysdk.module.launchgift;

/**
 * Set by the game with LaunchGiftApi.regOnLaunchGiftListener; told the result of the launch gift
 * page (the fields of LaunchGiftData).
 */
public interface OnLaunchGiftListener {

    void notifyLaunchGift(int resultCode, String resultMsg, String data);
}
