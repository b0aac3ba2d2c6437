/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.export.external.interfaces;

/** Decides how a load goes on after an SSL error. */
public interface SslErrorHandler {
    void cancel();
}
