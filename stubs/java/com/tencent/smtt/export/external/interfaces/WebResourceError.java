/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.export.external.interfaces;

/** A load error of a web resource. */
public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}
