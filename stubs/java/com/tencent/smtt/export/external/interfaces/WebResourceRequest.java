/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/** A request for a web resource. */
public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
