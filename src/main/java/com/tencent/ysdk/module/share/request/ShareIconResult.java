package com.tencent.ysdk.module.share.request;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;

/**
 * Reply of ShareRequest: ret 0 means the image was accepted, and imgUrl is where it is served
 * (handed to QQ as the image, or downloaded again for WX and BBS).
 */
public class ShareIconResult extends BaseResponse {

    public String imgUrl = "";

    @Override
    public void parseResponse(HttpResponse response) {
        parseCommon(response);
        imgUrl = response.optString("imgUrl", imgUrl);
    }

    @Override
    public String toString() {
        return super.toString() + "&imgUrl=" + imgUrl;
    }
}
