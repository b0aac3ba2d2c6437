/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.export.external.interfaces;

/** A console message from the page. */
public interface ConsoleMessage {
    String message();
}
