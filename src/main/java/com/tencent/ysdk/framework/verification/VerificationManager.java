/*
 * Writes one log line per hook under a fixed tag: info lines prefixed "OK-" for steps that went as
 * expected, error lines prefixed "ERROR-" for integration mistakes. The only shared state is the
 * test URL, which setTestUrl stores and runChecks reports, so runChecks names a domain only if
 * setTestUrl ran before it. checkConfig is the one hook that reads configuration; most other hooks
 * log a fixed message.
 */
package com.tencent.ysdk.framework.verification;

import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.libware.log.Logger;

/**
 * Integration "doctor": records the progress of start-up, login and pay flows and flags
 * configuration mistakes in the log under the tag YSDK_DOCTOR. No hook ever throws.
 */
public class VerificationManager {
    private static final String TAG = "YSDK_DOCTOR";

    /**
     * Volatile so a URL set on one thread is seen by runChecks on another; it is kept non-null,
     * with "" meaning none, so runChecks can call length() directly.
     */
    private static volatile String testUrl = "";

    /**
     * Catching here keeps every public hook from throwing even if logging fails; e.g. ok("pay
     * init") logs "OK-pay init" at info level.
     */
    private static void ok(String msg) {
        try {
            Logger.info(TAG, "OK-" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as ok but at error level, e.g. fail("x") logs "ERROR-x".
     */
    private static void fail(String msg) {
        try {
            Logger.error(TAG, "ERROR-" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTestUrl(String url) {
        // Null is stored as "", keeping the non-null rule that runChecks relies on.
        testUrl = url == null ? "" : url;
        ok("YSDK is using test domain: " + testUrl);
    }

    /**
     * Flags the ysdkconf.ini keys that are empty.
     */
    public static void checkConfig() {
        try {
            // Each empty key gets its own ERROR line, and the OK line appears only when all four
            // are non-empty; e.g. an empty OFFER_ID alone gives one error and no OK.
            String[] keys = {"QQ_APP_ID", "WX_APP_ID", "OFFER_ID", "YSDK_URL"};
            boolean good = true;
            for (String key : keys) {
                if (Config.readConfig(key, "").length() == 0) {
                    fail(key + " is empty in assets/ysdkconf.ini");
                    good = false;
                }
            }
            if (good) {
                ok("checkConfig");
            }
        } catch (Exception e) {
            // An exception while reading stops the loop and is only printed, so the remaining keys
            // go unchecked and no OK is logged.
            e.printStackTrace();
        }
    }

    public static void checkDebug() {
        ok("YSDK_DEBUG is on, debug logs of the SDK and its stat module are enabled");
    }

    public static void runChecks() {
        // Prints "none" when setTestUrl was never called or was given null or "".
        ok("onCreate checks, test domain: " + (testUrl.length() == 0 ? "none" : testUrl));
    }

    public static void checkChannelConfig() {
        ok("no channel id in the apk, reading assets/channel.ini");
    }

    public static void onQqAppIdMissing() {
        fail("QQ_APP_ID is empty, QQ login is not loaded");
    }

    public static void onWxAppIdMissing() {
        fail("WX_APP_ID is empty, WeChat login is not loaded");
    }

    public static void onOfferIdMissing() {
        fail("OFFER_ID is empty, pay is not loaded");
    }

    public static void onSelfCheckStart() {
        ok("self check start");
    }

    public static void onSelfCheckEnd() {
        ok("self check end");
    }

    public static void onWebDebugEnabled() {
        fail("YSDK_ICON_WEBVIEW_DEBUG is on, turn it off before release");
    }

    public static void onStatEnabled() {
        ok("stat module enabled");
    }

    public static void onQqLoginInit() {
        ok("QQ login init");
    }

    public static void onQqLoginStart() {
        ok("QQ login start");
    }

    public static void onWxLoginStart() {
        ok("WeChat login start");
    }

    public static void onLoginNotified() {
        ok("login result sent to the game");
    }

    public static void onWakeupNotified() {
        ok("wakeup result sent to the game");
    }

    public static void onRelationNotified() {
        ok("relation result sent to the game");
    }

    public static void onPayInit() {
        ok("pay init");
    }

    public static void onActivityMissing() {
        fail("pay called without a current activity, call YSDKApi.onCreate first");
    }

    public static void onPayStart() {
        ok("pay start");
    }

    public static void onPayFailure() {
        fail("pay failed, see the YSDK_PAY log");
    }

    public static void onRealNameFailed() {
        fail("real-name page could not be shown");
    }
}
