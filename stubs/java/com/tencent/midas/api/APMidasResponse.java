/*
 * Stand-in for the Midas pay SDK's result (com.tencent.midas.api.APMidasResponse). Written for
 * YSDK's build and tests; not the vendor's code. Only the members YSDK reads and sets.
 */
package com.tencent.midas.api;

import com.tencent.midas.api.request.APPurchase;

public class APMidasResponse {
    /** 0 paid; other codes are unpaid, e.g. 2 the user cancelled, 3 a failed pay. */
    public int resultCode = -1;
    public int resultInerCode = 0;
    public String resultMsg = "";
    public int realSaveNum = 0;
    public int payChannel = -1;
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
    public APPurchase receipt = null;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultInerCode(int resultInerCode) {
        this.resultInerCode = resultInerCode;
    }

    public void setRealSaveNum(int realSaveNum) {
        this.realSaveNum = realSaveNum;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public void setProvideState(int provideState) {
        this.provideState = provideState;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setPayReserve1(String payReserve1) {
        this.payReserve1 = payReserve1;
    }

    public void setPayReserve2(String payReserve2) {
        this.payReserve2 = payReserve2;
    }

    public void setPayReserve3(String payReserve3) {
        this.payReserve3 = payReserve3;
    }

    public void setReceipt(APPurchase receipt) {
        this.receipt = receipt;
    }
}
