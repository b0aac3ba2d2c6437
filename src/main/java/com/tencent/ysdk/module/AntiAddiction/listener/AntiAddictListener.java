package com.tencent.ysdk.module.AntiAddiction.listener;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

/**
 * The game's anti-addiction callback. Both methods are called on the main thread.
 */
public interface AntiAddictListener {
    /**
     * An instruction from the login rules check.
     */
    void onLoginLimitNotify(AntiAddictRet ret);

    /**
     * An instruction from the play-time check.
     */
    void onTimeLimitNotify(AntiAddictRet ret);
}
