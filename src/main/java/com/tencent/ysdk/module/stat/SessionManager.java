package com.tencent.ysdk.module.stat;

import com.tencent.ysdk.libware.log.Logger;

/**
 * Stat session bookkeeping. LaunchTracker renews the session id itself right after the launch
 * event; here a warm launch is only logged as the start of a new stat session.
 */
public class SessionManager {

    public static void onWarmLaunch() {
        Logger.info(StatApi.TAG, "warm launch, new stat session");
    }
}
