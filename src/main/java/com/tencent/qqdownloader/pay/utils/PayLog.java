package com.tencent.qqdownloader.pay.utils;

import android.util.Log;

/** The library's log, on while debug mode is set (IQQDownloaderApi.setDebug). */
public class PayLog {
    public static volatile boolean enabled = false;

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d("QQDownloaderPay." + tag, msg);
        }
    }
}
