/*
 * Builds the sandbox login call from the current login record and turns both a server reply and a
 * transport failure into a SandboxPayInfo for one callback. The tokens are read from the login
 * record in getUrl, when the URL is built, not in the constructor.
 */
package com.tencent.ysdk.module.sandbox.pay;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Logs the current user in to the sandbox pay environment (GET, tokens of the login record in the
 * query). The callback always gets a SandboxPayInfo, filled on success and empty on a failure.
 */
public class SandboxLoginRequest extends BaseRequest {
    private ResponseCallback<SandboxPayInfo> callback;

    public SandboxLoginRequest(ResponseCallback<SandboxPayInfo> callback) {
        // The path also serves as the request's method name, since getMethodName returns it
        // unchanged.
        super("/sandbox/login");
        this.callback = callback;
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        StringBuilder params = new StringBuilder();
        // Each token is URL-encoded, so an & or = inside a token cannot split the query into extra
        // parameters.
        params.append("access_token").append("=").append(UrlUtil.encode(loginRet.getAccessToken()));
        params.append("&").append("pay_token").append("=").append(UrlUtil.encode(loginRet.getPayToken()));
        try {
            params.append(buildQuery(ePlatform.getEnum(loginRet.platform), loginRet.open_id));
            return super.getUrl() + "?" + params.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // Gives an empty URL instead of one that lacks the common parameters.
            return "";
        }
    }

    @Override
    protected void onResponse(int retCode, HttpResponse response) {
        // parseResponse fills midasKey and offerId only when ret is 0, so a reply with a nonzero
        // ret still reaches the callback with both left "".
        SandboxPayInfo info = new SandboxPayInfo();
        info.parse(retCode, response);
        // With a null callback the result is built and then dropped.
        if (callback != null) {
            callback.onResponse(info);
        }
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        SandboxPayInfo info = new SandboxPayInfo();
        // parseError leaves midasKey and offerId at "", so callers must check ret rather than test
        // the fields for content.
        info.parseError(errorCode, msg);
        if (callback != null) {
            callback.onResponse(info);
        }
    }
}
