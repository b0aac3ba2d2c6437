/*
 * Stand-in for the XG (Tencent) push SDK (com.tencent.android.tpush). Written for YSDK's build
 * and tests; not the vendor's code.
 */
package com.tencent.android.tpush;

/** Told the outcome of a push operation (registration). */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
