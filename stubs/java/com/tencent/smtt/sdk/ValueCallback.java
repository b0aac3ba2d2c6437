/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.sdk;

/** Receives a value handed back by the browser. */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
