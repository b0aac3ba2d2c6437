/*
 * Declares what the launch gift module provides: whether the game was started from YYB and with
 * which parameter, the game uid, showing the gift view, handing gift results to a registered
 * listener, and reading an incoming Intent.
 */
package com.tencent.ysdk.module.launchgift;

import android.content.Intent;

import com.tencent.ysdk.module.launchgift.impl.LaunchGiftData;

public abstract interface LaunchGiftInterface
{
    public  abstract boolean isLaunchFromYyb();

    public  abstract void setGameUid(String gameUid);


    public  abstract String getGameUid();

    public  abstract String getLaunchParam();


    public  abstract void showGiftView();

    public  abstract void setLaunchGiftListener(OnLaunchGiftListener onLaunchGiftListener);

    public  abstract void notifyGift(LaunchGiftData launchGiftData);

    public  abstract void handleIntent(Intent intent);
}
