/*
 * Tracks whether the app is in the foreground by counting started activities, and opens a new
 * statistics session on each qualifying return to the foreground. A start with no activity
 * previously in the foreground first resets the anti-addiction game-start state. If at least a
 * minute has passed since the last stop, it then reports a launch event, marked cold the first
 * time and warm afterwards, and rotates the session id. When the last started activity stops, it
 * records the stop time and tells the anti-addiction module the game went to the background.
 * Session id, previous id and launch time are static and exposed through static getters.
 */
package com.tencent.ysdk.module.stat.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi;
import com.tencent.ysdk.module.stat.SessionManager;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;

import java.util.HashMap;
import java.util.UUID;

public class LaunchTracker implements Application.ActivityLifecycleCallbacks {
    private static int startedActivities = 0;//在前台的activity
    private static String sessionId = "";//当前会话id
    private static String lastSessionId = ""; //上一个会话的sessionId
    private static long launchTime = 0;//当前会话开始时间
    private static boolean inForeground = false;//在前台
    private static boolean coldLaunchDone = false;//记录是否冷启动过
    private long lastStopTime = 0L;//从活动切换到后台的切换时间
    /**
     * Gap in milliseconds (60000) that a background stay must reach before a return counts as a
     * new launch. For example, a stop at 10:00:00 and a start at 10:00:59 gives 59000, so no event
     * is sent and the session is kept.
     */
    private static final Long BACKGROUND_TIME = 60 * 1000L;//后台阈值时间

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    public void onActivityStarted(@NonNull Activity activity) {
        // Incremented before the check, so the first activity start moves the count from 0 to 1.
        startedActivities++;
        //从0->1，应用进入前台
        if (startedActivities > 0) {
            // Only the move from background to foreground runs this block; further activity starts
            // while already in the foreground skip it.
            if (!inForeground) {
                //重置gamestart状态上报标志
                AntiAddictionApi.getInstance().resetGameStartFromBackground();

                long launchTime = System.currentTimeMillis();
                //判断退到后台的时间与现在的差值是否超过了阈值
                if (launchTime - lastStopTime >= BACKGROUND_TIME) {
                    AnalyticsCategory category = AnalyticsCategory.Media;
                    HashMap<String, String> extra = new HashMap<>();
                    // coldLaunchDone is static, so only the first qualifying launch in the process
                    // is reported as cold; every later one is warm and also notifies
                    // SessionManager.
                    if (!coldLaunchDone) {
                        extra.put("launchType", "cold");
                        coldLaunchDone = true;
                    } else {
                        extra.put("launchType", "warm");
                        SessionManager.onWarmLaunch();
                    }
                    StatReporter.reportEvent("YSDK_System_Launch", 0,
                            "app launch", extra, launchTime, true, category, "");

                    // sessionId重置
                    lastSessionId = sessionId;
                    // The UUID with its hyphens removed leaves a 32-character hex string; the old
                    // id is kept in lastSessionId first.
                    sessionId = UUID.randomUUID().toString().replace("-", "");
                    // The local launchTime shadows the static field, so the class-qualified name
                    // is needed to store it.
                    LaunchTracker.launchTime = launchTime;
                }
            }
            // Set even when the threshold was not met, so a short background stay still marks the
            // app as foreground and keeps the same session.
            inForeground = true;
        }
    }

    public void onActivityResumed(@NonNull Activity activity) {
    }

    public void onActivityPaused(@NonNull Activity activity) {
    }

    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
        //从1->0
        if (startedActivities == 0) {
            // Reached only when the count drops back to zero, i.e. the last started activity has
            // stopped.
            inForeground = false;
            //如果退到后台，把时间记录为当前时间
            lastStopTime = System.currentTimeMillis();

            //通知防沉迷模块游戏进入后台
            AntiAddictionApi.getInstance().setGameBackground();
        }
    }

    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getLastSessionId() {
        return lastSessionId;
    }

    /**
     * Epoch milliseconds as a string; "0" until the first launch has been recorded.
     */
    public static String getLaunchTime() {
        return String.valueOf(launchTime);
    }

}
