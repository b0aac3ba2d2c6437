/*
 * Declares the core's operations: setup calls (app id, domains, server URL, sensor listening,
 * touch events), token generation and cache clearing reported through SCCallback, a device id
 * request with IVendorCallback, and getters for the current token and IP. Only the signatures are
 * fixed here.
 */
package com.tencent.safecloud.device.openlib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** What the hidden core (com.tencent.safecloud.device.SCInterCore) offers to SCInterface. */
public interface SCInter {
    void setTouchEvent(View view, MotionEvent event, Context context);

    void setDomains(Context context, String... domains);

    void startSensorListen(Context context);

    int startWithAppId(Context context, String appId);

    String getToken();

    String getIP();

    void setServerUrl(String url);

    int generatorToken(Context context, SCCallback callback);

    void clearCache(Context context, SCCallback callback);

    int getDeviceId(Context context, IVendorCallback callback);
}
