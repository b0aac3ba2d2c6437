/*
 * Carries the result of a pay call on top of BaseRet's fields. platform defaults to ePlatform.None
 * and the strings default to empty. toString renders every field as text for logs.
 */
package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Result of a recharge or goods purchase. The pay fields are copied from the Midas response;
 * ysdkExtInfo echoes what the game passed in.
 */
public class PayRet extends BaseRet {
    public int platform = ePlatform.None.val();
    public String ysdkExtInfo = "";
    public int payChannel = 0;
    public int realSaveNum = 0;
    public int payState = 0;
    public int provideState = 0;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";

    public PayRet() {
    }

    /**
     * Builds a multi-line dump: a header line, BaseRet's own text, then one "name : value" line
     * per field in declaration order.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PayRet : \n");
        // BaseRet's text is inserted as it is, with no newline added here, so its formatting
        // decides where the PayRet lines begin.
        sb.append(super.toString());
        sb.append("platform : " + platform + "\n");
        sb.append("ysdkExtInfo : " + ysdkExtInfo + "\n");
        sb.append("payChannel : " + payChannel + "\n");
        sb.append("realSaveNum : " + realSaveNum + "\n");
        sb.append("payState : " + payState + "\n");
        sb.append("provideState : " + provideState + "\n");
        sb.append("extendInfo : " + extendInfo + "\n");
        sb.append("payReserve1 : " + payReserve1 + "\n");
        sb.append("payReserve2 : " + payReserve2 + "\n");
        sb.append("payReserve3 : " + payReserve3 + "\n");
        return sb.toString();
    }
}
