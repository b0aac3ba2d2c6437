package com.tencent.ysdk.module.bugly;

/**
 * The game's crash callback: on a crash Bugly asks it for extra text and extra data to attach.
 */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
