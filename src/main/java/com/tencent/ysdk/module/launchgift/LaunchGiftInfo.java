package com.tencent.ysdk.module.launchgift;

import android.content.Intent;

/**
 * Static access to the launchGift module for the framework and the browser. With the module
 * missing, handleIntent does nothing and the getters return "".
 */
public class LaunchGiftInfo {

    public static void handleIntent(Intent intent) {
        LaunchGiftInterface module = LaunchGiftApi.getInstance().launchGiftInterface;
        if (null != module) {
            module.handleIntent(intent);
        }
    }

    /** The parameter the store app (YYB) passed when it launched the game. */
    public static String getYybGuid() {
        LaunchGiftInterface module = LaunchGiftApi.getInstance().launchGiftInterface;
        return null == module ? "" : module.getLaunchParam();
    }

    public static String getGameUid() {
        LaunchGiftInterface module = LaunchGiftApi.getInstance().launchGiftInterface;
        return null == module ? "" : module.getGameUid();
    }
}
