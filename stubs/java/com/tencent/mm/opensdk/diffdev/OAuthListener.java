/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.diffdev.OAuthListener). Written for
 * YSDK's build and tests; not the vendor's code. Events of a QR-code sign-in, on the main thread.
 */
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
    void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf);

    void onQrcodeScanned();

    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
