/*
 * Stand-in for the XG (Tencent) push SDK (com.tencent.android.tpush). Written for YSDK's build
 * and tests; not the vendor's code.
 */
package com.tencent.android.tpush;

import java.io.Serializable;

/** A notification that was shown; the callers read no member of it. */
public class XGPushShowedResult implements Serializable {
    private static final long serialVersionUID = 1L;
}
