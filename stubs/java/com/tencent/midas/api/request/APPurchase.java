/*
 * Stand-in for the Midas pay SDK's purchase receipt (com.tencent.midas.api.request.APPurchase).
 * Written for YSDK's build and tests; not the vendor's code. Only the fields YSDK sets.
 */
package com.tencent.midas.api.request;

public class APPurchase {
    public String mSku = "";
    public String mOriginalJson = "";
    public String mSignature = "";
}
