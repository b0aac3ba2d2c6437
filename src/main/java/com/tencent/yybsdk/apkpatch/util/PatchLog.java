/*
 * Static gates over android.util.Log; each call reads the volatile switches at call time, so a
 * change made on any thread takes effect on the next log call.
 */
package com.tencent.yybsdk.apkpatch.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The library's log: info, warn and error while logEnabled; debug also needs detailLogEnabled. */
public class PatchLog {
    public static volatile boolean logEnabled = true;
    public static volatile boolean detailLogEnabled = false;

    public static void debug(String tag, String msg) {
        // detailLogEnabled starts false, so debug output stays silent until both switches are on.
        if (logEnabled && detailLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Turns the full trace, causes included, into text for these string-only methods.
     */
    public static String getStackTraceString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
