/*
 * Builds and sends the real-name submission to its endpoint path and hands the parsed reply to a
 * callback. The URL is the base URL, then the URL-encoded token, name, ID number and ID type, then
 * the common query built from platform and openId. Both success and failure replies become a
 * RealNameResponse passed to the same callback method. The caller tells the two apart only by the
 * response fields.
 */
package com.tencent.ysdk.module.realName.impl.request;

import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;

public class SetRealNameRequest extends BaseRequest {

    private RealNameRegisterRequest params = null;
    private ResponseCallback callback = null;

    public SetRealNameRequest(RealNameRegisterRequest params,
            ResponseCallback callback) {
        super("/auth/ysdk_set_realname");
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        // The query opens with "?" and is joined directly to super.getUrl(), with the output of
        // buildQuery appended after cert_type.
        StringBuilder reqParams = new StringBuilder();
        reqParams.append("?").append("atk").append("=")
                .append(UrlUtil.encode(this.params.accessToken));
        reqParams.append("&").append("real_name").append("=")
                .append(UrlUtil.encode(this.params.realName));
        reqParams.append("&").append("cert_id").append("=")
                .append(UrlUtil.encode(this.params.identityNum));
        reqParams.append("&").append("cert_type").append("=")
                .append(UrlUtil.encode(this.params.identityType));
        
        String strUrl = "";
        // If the common parameters cannot be built, the exception is logged and an empty URL is
        // returned instead of a partial one.
        try {
            strUrl = this.buildQuery(this.params.platform, this.params.openId);
        } catch (Exception e) {

            e.printStackTrace();

            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");

            return "";
        }

        return super.getUrl() + reqParams.append(strUrl).toString();
    }

    @Override
    protected void onResponse(int status, HttpResponse response) {

        RealNameResponse realNameResponse = new RealNameResponse();
        realNameResponse.parse(status, response);
        // With a null callback the reply is parsed and then discarded.
        if (this.callback != null) {
            this.callback.onResponse(realNameResponse);
        }

    }

    @Override
    protected void onFailure(int status, String body) {

        RealNameResponse realNameResponse = new RealNameResponse();
        // parseError fills the same response type from the status and body, so failures reach the
        // callback the same way as normal replies.
        realNameResponse.parseError(status, body);
        if (this.callback != null) {
            this.callback.onResponse(realNameResponse);
        }

    }

}
