/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.export.external.interfaces;

/** An SSL error met while loading a page. */
public interface SslError {
    int getPrimaryError();
}
