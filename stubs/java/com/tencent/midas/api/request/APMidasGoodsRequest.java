/*
 * Stand-in for the Midas pay SDK's goods request (com.tencent.midas.api.request.APMidasGoodsRequest).
 * Written for YSDK's build and tests; not the vendor's code. A goods order: tokenType 1 carries the
 * game server's order string in goodsTokenUrl, tokenType 3 the signed product string in prodcutId.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType = 0;
    public String goodsTokenUrl = "";
    public String prodcutId = "";
    public String developerPayload = "";
    public boolean mIsReceiptMode = false;

    public void setUnit(String unit) {
        extendInfo.unit = unit;
    }

    public void setShowNum(boolean isShowNum) {
        extendInfo.isShowNum = isShowNum;
    }

    public void setPayChannel(String payChannel) {
        mpInfo.payChannel = payChannel;
    }
}
