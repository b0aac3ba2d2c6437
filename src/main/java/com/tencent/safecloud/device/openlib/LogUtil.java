/*
 * Writes to the Android log under the tag SafeCloud. The debug and error calls check one shared
 * flag, which enableLog turns on and closeLog turns off again.
 */
package com.tencent.safecloud.device.openlib;

import android.util.Log;

/** The SDK's log; info lines always show, the rest only after enableLog. */
public class LogUtil {
    private static final String TAG = "SafeCloud";
    /**
     * Volatile, so a change made on one thread is seen by log calls on other threads; off until
     * enableLog.
     */
    private static volatile boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void closeLog() {
        enabled = false;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        if (enabled) {
            Log.e(TAG, msg, t);
        }
    }
}
