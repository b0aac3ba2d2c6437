package com.tencent.ysdk.framework.network;

import com.tencent.ysdk.libware.util.HttpResponse;

/**
 * Common fields of a server reply. A request fills them with parse() for a reply (its subclass
 * hook parseResponse reads the body, usually starting with parseCommon) or with parseError() when
 * there was no usable reply.
 */
public class BaseResponse {

    public int ret = -1;
    public int flag = 0;
    public String msg = "";
    // The server's error code: "errcode" when the reply has it, else ret; on a failure the SDK's
    // code (100000, 100102, 100104, ...).
    public int errorCode = 0;

    public void parse(int retCode, HttpResponse response) {
        this.ret = retCode;
        this.errorCode = retCode;
        parseResponse(response);
    }

    /** ret, flag and errorCode all carry the failure code, so no field reads as success. */
    public void parseError(int errorCode, String msg) {
        this.ret = errorCode;
        this.flag = errorCode;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public void parseResponse(HttpResponse response) {
        parseCommon(response);
    }

    protected void parseCommon(HttpResponse response) {
        ret = response.optInt("ret", ret);
        errorCode = response.optInt("errcode", ret);
        flag = response.optInt("flag", flag);
        msg = response.optString("msg", msg);
    }

    @Override
    public String toString() {
        return "ret=" + ret + "&flag=" + flag + "&errorCode=" + errorCode + "&msg=" + msg;
    }
}
