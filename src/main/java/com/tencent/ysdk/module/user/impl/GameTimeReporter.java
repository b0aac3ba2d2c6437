/*
 * Measures how long the game has been played and reports it to the stat service. The start time is
 * taken in seconds when the reporter is built. Each refresh computes the elapsed seconds, sets the
 * weight that getCapacity returns, and sends a game-time event tagged with the current login's
 * platform and open id.
 */
package com.tencent.ysdk.module.user.impl;

import com.tencent.ysdk.framework.counter.RetryCounter;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

/**
 * 游戏时间效统计类
 */
public class GameTimeReporter extends RetryCounter {
    private long duration = 0;
    private long startTime = 0;
    private int level = 1;

    public GameTimeReporter() {
        super("YSDKDuration");
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public int getCapacity() {
        return level;
    }

    @Override
    protected int getReserved() {
        return 1;
    }

    @Override
    public void refresh() {
        // Elapsed whole seconds since construction. For example, 900 seconds is not under 600, so
        // level becomes 5 and getCapacity returns 5 until the next refresh.
        duration = System.currentTimeMillis() / 1000 - startTime;
        //根据游戏游戏时长，改变上报权重
        if (duration < 60 * 10) {
            level = 1;
        } else {
            level = 5;
        }
        Logger.info("YSDKDuration", "Game time Duration :" + duration);
        HashMap<String, String> eventTimeMap = new HashMap<String, String>();
        eventTimeMap.put("gameType", String.valueOf(5));
        eventTimeMap.put("gameTime", String.valueOf(duration));
        eventTimeMap.put("localTime", String.valueOf(startTime));
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        StatReporter.reportEvent("YSDK_Game_GameTime", 0, "", ret.platform, ret.open_id, eventTimeMap, System.currentTimeMillis(), false);
    }
}
