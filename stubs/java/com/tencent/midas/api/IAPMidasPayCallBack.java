/*
 * Stand-in for the Midas pay SDK's result callback (com.tencent.midas.api.IAPMidasPayCallBack).
 * Written for YSDK's build and tests; not the vendor's code.
 */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    /** The order carried no usable login (open id and open key). */
    void MidasPayNeedLogin();

    /** The result of an order; resultCode 0 is a paid order. */
    void MidasPayCallBack(APMidasResponse response);
}
