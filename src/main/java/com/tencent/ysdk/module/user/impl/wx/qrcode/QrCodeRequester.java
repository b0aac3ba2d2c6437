/*
 * Asks the YSDK backend, through RequestManager, for the signed parameters that WeChat's QR OAuth
 * needs. Local nonce and timestamp values are sent with the app ids. The response is turned into
 * either onQrCodeReady or onError on the listener given to requestQrCode.
 */
package com.tencent.ysdk.module.user.impl.wx.qrcode;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.user.impl.wx.request.WxScanLoginRequest;
import com.tencent.ysdk.module.user.impl.wx.network.WxScanLoginResponse;

import java.security.SecureRandom;

public class QrCodeRequester {

    private QrAuthManager auth;
    private QrCodeListener listener;

    public QrCodeRequester(QrAuthManager auth) {
        this.auth = auth;
    }

    /**
     * 请求二维码
     */
    public void requestQrCode(QrCodeListener l) {
        // The callback reads this field when the response arrives, so if a second call comes
        // before the first reply, both replies go to the newer listener.
        this.listener = l;
        String wxAppId = YSDKFramework.getInstance().getWxAppId();
        String qqAppId = YSDKFramework.getInstance().getQqAppId();
        String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
        // nextLong can be negative, so the nonce may start with a minus sign.
        String nonce = String.valueOf(new SecureRandom().nextLong());
        // Seconds since the epoch; for example 12345 ms becomes "12".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        QrCodeCallback callback = new QrCodeCallback();
        WxScanLoginRequest request = new WxScanLoginRequest(wxAppId, qqAppId, scope, nonce, timestamp, callback);
        RequestManager.getInstance().addRequest(request);
    }

    private class QrCodeCallback implements ResponseCallback<WxScanLoginResponse> {

        @Override
        public void onResponse(WxScanLoginResponse response) {
            Logger.info("QRCode", response.toString());
            // Only ret 0 carries usable signed fields; any other value passes the response's
            // errorCode and msg to onError.
            if (response.ret == 0) {
                listener.onQrCodeReady(response.appId, response.scope, response.nonceStr, response.timestamp, response.signature);
            } else {
                listener.onError(response.errorCode, response.msg);
            }
        }
    }

    public interface QrCodeListener {
        void onQrCodeReady(String appId, String scope, String nonceStr, String timestamp,
                           String signature);

        void onError(int errorCode, String errorMsg);
    }
}
