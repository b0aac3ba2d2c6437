/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.diffdev.OAuthErrCode). Written for
 * YSDK's build and tests; not the vendor's code. Outcome of a QR-code sign-in.
 */
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK(0),
    WechatAuth_Err_Cancel(-4);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
