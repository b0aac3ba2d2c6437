/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.export.external.interfaces;

/** The answer to a JavaScript dialog. */
public interface JsResult {
    void confirm();
}
