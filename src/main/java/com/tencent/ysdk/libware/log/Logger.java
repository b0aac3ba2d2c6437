/*
 * Writes SDK log lines to Android's Log and drops any line whose priority is below the shared
 * level. Every level-filtered method funnels into write with DEBUG, INFO, WARN or ERROR; the log
 * and print variants are INFO under other names. infoWithTag and errorWithTag bypass the level.
 * level and appId are static volatile fields set by init and read from any thread. Before init the
 * level is DEBUG, so everything is written.
 */
package com.tencent.ysdk.libware.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The SDK's log. It works before {@link #init}; init sets the app id shown in the tag and the
 * level read from ysdkconf.ini (YSDK_LOG_LEVEL: 1 debug, 2 info, 3 warn, 4 error, 5 none).
 */
public class Logger {

    private static final String TAG = "YSDK";

    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;

    /**
     * A lower value lets more through. At 3, debug and info lines are dropped; at 5 or above
     * nothing passes write, since the highest priority is 4.
     */
    private static volatile int level = DEBUG;
    private static volatile String appId = "";

    public static void init(Context context, String qqAppId, String logLevel) {
        appId = qqAppId == null ? "" : qqAppId;
        try {
            // A null logLevel (NullPointerException from trim) or a non-numeric one
            // (NumberFormatException) lands in the catch and falls back to DEBUG.
            level = Integer.parseInt(logLevel.trim());
        } catch (Exception e) {
            level = DEBUG;
        }
        // This line is itself filtered, so it is not written when the level is above INFO.
        info(TAG, "Logger init, appId=" + appId + ", level=" + level);
    }

    private static void write(int priority, String tag, Object msg) {
        if (priority < level) {
            return;
        }
        String text = String.valueOf(msg);
        switch (priority) {
            case DEBUG:
                Log.d(tag, text);
                break;
            case INFO:
                Log.i(tag, text);
                break;
            case WARN:
                Log.w(tag, text);
                break;
            // ERROR, and any other priority value, goes to Log.e.
            default:
                Log.e(tag, text);
                break;
        }
    }

    public static void debug(String msg) {
        write(DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(DEBUG, tag, msg);
    }

    public static void info(String msg) {
        write(INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        write(INFO, tag, msg);
    }

    public static void warn(String msg) {
        write(WARN, TAG, msg);
    }

    public static void warn(String tag, Object msg) {
        write(WARN, tag, msg);
    }

    public static void error(String msg) {
        write(ERROR, TAG, msg);
    }

    public static void error(String tag, Object msg) {
        write(ERROR, tag, msg);
    }

    public static void log(String msg) {
        write(INFO, TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(INFO, tag, msg);
    }

    public static void print(String msg) {
        write(INFO, TAG, msg);
    }

    public static void print(String tag, String msg) {
        write(INFO, tag, msg);
    }

    /** Always written, whatever the level: start-up and configuration lines. */
    public static void infoWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void errorWithTag(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void exception(String tag, Throwable e) {
        // The same test that write applies, written out here so the Throwable's stack trace can be
        // passed to Log.e.
        if (ERROR >= level) {
            Log.e(tag, String.valueOf(e), e);
        }
    }

    public static void logException(String tag, Throwable e) {
        exception(tag, e);
    }

    public static void printException(String tag, Throwable e) {
        exception(tag, e);
    }

    public static void logIntent(String tag, Intent intent) {
        if (intent == null) {
            write(DEBUG, tag, "intent is null");
            return;
        }
        // Extras are listed one per line as key=value after the intent's own text; the whole
        // string is built even when the level then drops it.
        StringBuilder sb = new StringBuilder("intent: ").append(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append("\n  ").append(key).append('=').append(extras.get(key));
            }
        }
        write(DEBUG, tag, sb.toString());
    }
}
