package com.tencent.ysdk.module.sandbox.pay;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;

/**
 * Reply of the sandbox login: the sandbox's Midas offer id and the key getPayProductId signs with.
 * Both stay "" on a failure.
 */
public class SandboxPayInfo extends BaseResponse {
    public String midasKey = "";
    public String offerId = "";

    @Override
    public void parseResponse(HttpResponse response) {
        parseCommon(response);
        if (ret == 0) {
            midasKey = response.optString("midas_key", "");
            offerId = response.optString("offer_id", "");
        }
    }
}
