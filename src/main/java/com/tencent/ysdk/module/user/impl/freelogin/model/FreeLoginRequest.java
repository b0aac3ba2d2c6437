/*
 * Sends a JSON login payload as a UTF-8 POST body to the free-login cmd url and turns the HTTP
 * outcome into a FreeLoginResponse. The constructor sets the body. A reply is read with parse and
 * a failure with parseError, and the callback gets the result either way when one was given.
 */
package com.tencent.ysdk.module.user.impl.freelogin.model;

import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.util.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Free-login request: POSTs the login info that FreeLoginInfoActivity received (JSON with
 * cloudUserID, cloudToken and offerid) to the cmd url of UrlBuilder. Both the reply and a failure
 * hand the callback a FreeLoginResponse.
 */
public class FreeLoginRequest extends BaseRequest {
    private static final String SUB_PATH = "free_login";

    private ResponseCallback<FreeLoginResponse> callback;

    public FreeLoginRequest(String loginInfo, ResponseCallback<FreeLoginResponse> callback) {
        super("/cmd/" + SUB_PATH);
        this.callback = callback;
        // A null loginInfo skips setting postData altogether.
        if (loginInfo != null) {
            try {
                this.postData = loginInfo.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.buildCmdUrl(SUB_PATH);
    }

    @Override
    public void configureConnection(HttpURLConnection connection) {
        // Declares the body as JSON in UTF-8, matching the bytes encoded in the constructor.
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    }

    @Override
    protected void onResponse(int retCode, HttpResponse response) {
        FreeLoginResponse loginResponse = new FreeLoginResponse();
        loginResponse.parse(retCode, response);
        // With no callback the response is still built, then dropped.
        if (null != callback) {
            callback.onResponse(loginResponse);
        }
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        FreeLoginResponse loginResponse = new FreeLoginResponse();
        loginResponse.parseError(errorCode, msg);
        if (null != callback) {
            callback.onResponse(loginResponse);
        }
    }
}
