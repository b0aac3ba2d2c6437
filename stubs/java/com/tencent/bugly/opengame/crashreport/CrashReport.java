/*
 * Stand-in for the Bugly crash-reporting SDK (com.tencent.bugly.opengame.crashreport.CrashReport).
 * Written for YSDK's build and tests; not the vendor's code. It keeps the init values and the user
 * id in memory and uploads nothing; simulateCrash (this stand-in's own, for tests) plays a crash:
 * it asks the strategy's CrashHandleCallback for its extras and returns them with the kept values.
 */
package com.tencent.bugly.opengame.crashreport;

import android.content.Context;

import java.util.Map;

public class CrashReport {
    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;
    private static String userId;

    public static class UserStrategy {
        private final Context context;
        private String appPackageName;
        private String appVersion;
        private String appChannel;
        private long appReportDelay;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public synchronized void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public synchronized void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public synchronized void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public synchronized void setAppReportDelay(long delayMs) {
            this.appReportDelay = delayMs;
        }

        public synchronized void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }
    }

    /**
     * Asked for extras when a crash is handled. crashType: 0 Java crash, 1 Java caught, 2 native,
     * 3 U3D. The base gives no extras.
     */
    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                   String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                    String errorMessage, String errorStack) {
            return null;
        }
    }

    /** Stand-in only: what a crash report would carry. */
    public static class CrashRecord {
        public final String appId;
        public final boolean debug;
        public final String appPackageName;
        public final String appVersion;
        public final String appChannel;
        public final long appReportDelay;
        public final String userId;
        public final int crashType;
        public final String errorType;
        public final String errorMessage;
        public final String errorStack;
        /** What the callback's onCrashHandleStart gave (null without a callback). */
        public final Map<String, String> extraMessage;
        /** What the callback's onCrashHandleStart2GetExtraDatas gave (null without a callback). */
        public final byte[] extraData;

        CrashRecord(String appId, boolean debug, UserStrategy s, String userId, int crashType, String errorType,
                    String errorMessage, String errorStack, Map<String, String> extraMessage, byte[] extraData) {
            this.appId = appId;
            this.debug = debug;
            this.appPackageName = s.appPackageName;
            this.appVersion = s.appVersion;
            this.appChannel = s.appChannel;
            this.appReportDelay = s.appReportDelay;
            this.userId = userId;
            this.crashType = crashType;
            this.errorType = errorType;
            this.errorMessage = errorMessage;
            this.errorStack = errorStack;
            this.extraMessage = extraMessage;
            this.extraData = extraData;
        }
    }

    public static synchronized void initCrashReport(Context context, String crashAppId, boolean isDebug,
                                                    UserStrategy userStrategy) {
        appId = crashAppId;
        debug = isDebug;
        strategy = userStrategy != null ? userStrategy : new UserStrategy(context);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    /**
     * Stand-in only (for tests): a crash happened. Returns null when initCrashReport was never
     * called, otherwise the report with the callback's extras.
     */
    public static CrashRecord simulateCrash(int crashType, String errorType, String errorMessage, String errorStack) {
        UserStrategy s;
        String id;
        boolean dbg;
        String user;
        synchronized (CrashReport.class) {
            s = strategy;
            id = appId;
            dbg = debug;
            user = userId;
        }
        if (s == null) {
            return null;
        }
        Map<String, String> extraMessage = null;
        byte[] extraData = null;
        CrashHandleCallback callback = s.crashHandleCallback;
        if (callback != null) {
            extraMessage = callback.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            extraData = callback.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
        }
        return new CrashRecord(id, dbg, s, user, crashType, errorType, errorMessage, errorStack, extraMessage, extraData);
    }
}
