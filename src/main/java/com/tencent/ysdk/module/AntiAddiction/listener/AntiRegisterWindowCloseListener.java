package com.tencent.ysdk.module.AntiAddiction.listener;

/**
 * Told when the real-name registration window opened by an anti-addiction instruction closes.
 */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
