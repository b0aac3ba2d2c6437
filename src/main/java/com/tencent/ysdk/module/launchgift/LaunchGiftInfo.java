package com.tencent.ysdk.module.launchgift;

import android.content.Intent;

import com.tencent.ysdk.module.launchgift.impl.LaunchGiftData;

/**
 * Static access to the launchGift module for the framework and the browser. With the module
 * missing, handleIntent and notifyGift do nothing and the getters return "".
 */
public class LaunchGiftInfo {

    public static void handleIntent(Intent intent) {
        LaunchGiftInterface module = LaunchGiftApi.getInstance().launchGiftInterface;
        if (null != module) {
            module.handleIntent(intent);
        }
    }

    /** The result the launch gift page reports through the browser's bridge, for the game's listener. */
    public static void notifyGift(LaunchGiftData gift) {
        LaunchGiftInterface module = LaunchGiftApi.getInstance().launchGiftInterface;
        if (null != module) {
            module.notifyGift(gift);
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
