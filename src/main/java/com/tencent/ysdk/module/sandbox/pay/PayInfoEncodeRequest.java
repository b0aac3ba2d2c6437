package com.tencent.ysdk.module.sandbox.pay;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

/**
 * Has the server encode a sandbox pay request: the request's JSON is the POST body, the common
 * parameters of the logged-in user go in the query. The callback always gets a
 * PayInfoEncodeResponse.
 */
public class PayInfoEncodeRequest extends BaseRequest {
    private ResponseCallback callback;

    public PayInfoEncodeRequest(String requestJson, ResponseCallback callback) {
        super("/sandbox/pay_info_encode");
        this.callback = callback;
        this.postData = requestJson.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        try {
            // buildQuery starts each parameter with '&'; the first one follows the '?'.
            return super.getUrl() + "?" + buildQuery(ePlatform.getEnum(loginRet.platform), loginRet.open_id).substring(1);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }

    @Override
    public void configureConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/json");
    }

    @Override
    protected void onResponse(int retCode, HttpResponse response) {
        PayInfoEncodeResponse encoded = new PayInfoEncodeResponse();
        encoded.parse(retCode, response);
        if (callback != null) {
            callback.onResponse(encoded);
        }
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        PayInfoEncodeResponse encoded = new PayInfoEncodeResponse();
        encoded.parseError(errorCode, msg);
        if (callback != null) {
            callback.onResponse(encoded);
        }
    }
}
