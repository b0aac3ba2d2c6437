/*
 * Stand-in for the XG (Tencent) push SDK (com.tencent.android.tpush). Written for YSDK's build
 * and tests; not the vendor's code.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static volatile boolean debug;

    /** When on, XGPushManager logs each operation. */
    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
