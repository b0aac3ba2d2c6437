package com.tencent.ysdk.module.bugly;

/**
 * The crash callback of a game that answers in native code: its library registers these two
 * methods. BuglyModule asks them when the game set no BuglyListener; without such a library the
 * call throws UnsatisfiedLinkError, which BuglyModule catches.
 */
public class BuglyNativeListener {

    public static native String OnCrashExtMessageNotify();

    public static native byte[] OnCrashExtDataNotify();
}
