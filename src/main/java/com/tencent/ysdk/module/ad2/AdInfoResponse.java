package com.tencent.ysdk.module.ad2;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.module.ad.data.AdInfo;

/**
 * The /ad/getadinfo reply. With ret 0, adInfo holds the ad from the keys imageUrl, actionUrl,
 * startTime and endTime (epoch ms; a missing url is "" and AdManager drops the ad); otherwise
 * adInfo is null.
 */
public class AdInfoResponse extends BaseResponse {
    public AdInfo adInfo = null;

    @Override
    public void parseResponse(HttpResponse response) {
        super.parseCommon(response);
        if (0 == ret) {
            adInfo = new AdInfo(response.optString("imageUrl", ""), response.optString("actionUrl", ""),
                    response.optLong("startTime", 0), response.optLong("endTime", 0));
        }
    }

    @Override
    public String toString() {
        return super.toString() + "&adInfo=" + adInfo;
    }
}
