package com.tencent.ysdk.module.sandbox.pay;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;

/**
 * Reply of the pay request encoding: payInfo is the encoded request SandboxPay hands to the store
 * app. Failed when ret is not 0.
 */
public class PayInfoEncodeResponse extends BaseResponse {
    public String payInfo = "";

    @Override
    public void parseResponse(HttpResponse response) {
        parseCommon(response);
        if (ret == 0) {
            payInfo = response.optString("pay_info", "");
        }
    }

    public boolean isFailed() {
        return ret != 0;
    }

    @Override
    public String toString() {
        return super.toString() + "&payInfo=" + payInfo;
    }
}
