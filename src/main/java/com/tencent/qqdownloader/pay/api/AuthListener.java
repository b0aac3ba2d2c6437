package com.tencent.qqdownloader.pay.api;

/**
 * Told once the licence server has accepted the token. Failures never reach it: they end in a
 * dialog or the process exits.
 */
public interface AuthListener {
    void onAuthSuceed();
}
