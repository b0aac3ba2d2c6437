package com.tencent.safecloud.device.openlib;

/** The app's callback for token requests; the core reports failures with an ErrorManager code. */
public interface SCCallback {
    void onFail(int errorCode);
}
