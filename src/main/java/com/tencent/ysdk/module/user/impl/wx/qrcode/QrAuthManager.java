/*
 * Runs a WeChat QR-code login inside the given activity and hands the result back to the app's
 * launcher activity. start() shows QrCodeView and asks QrCodeRequester for server-signed
 * parameters. Those parameters go to the WeChat diff-device OAuth, whose callbacks update the view
 * as the code arrives, is scanned and finishes. The outcome is sent as intent extras to a
 * relaunched launcher activity, after which this activity is finished. Each stage also sends a
 * stat event through report(), and stop() ends a pending OAuth and detaches its listeners.
 */
package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.impl.wx.WXUserModule;

import java.util.HashMap;
import java.util.Map;

public class QrAuthManager {

    /**
     * Error code reported for the start event when showing the view or starting the parameter
     * request throws.
     */
    private final int nativeErrCode = -1000;
    private final String wxPlatform = "wx";
    //启动二维码登录
    private final String eventStart = "YSDK_User_Login_FirstScanLogin_WX_START";
    //用户扫描二维码
    private final String eventScan = "YSDK_User_Login_FirstScanLogin_WX_SCAN";
    //微信SDK接口返回用户扫码结果
    private final String eventResult = "YSDK_User_Login_FirstScanLogin_WX_RESULT";
    //请求微信二维码
    private final String eventApiRequest = "YSDK_User_Login_FirstScanLogin_WX_API_REQUEST";
    /**
     * Host activity, also reached by the view and requester through getActivity().
     */
    private Activity activity;
    /**
     * Created lazily on the first signed-parameter response and reused after that, so stop() does
     * nothing before then.
     */
    private IDiffDevOAuth diffDevAuth;
    private QrCodeView qrCodeView;
    private QrCodeRequester requester;

    public QrAuthManager(Activity activity) {
        this.activity = activity;
        this.qrCodeView = new QrCodeView(this);
        this.requester = new QrCodeRequester(this);
    }

    public void start() {
        Logger.info("QRCode", "QRAuth Start");

        try {
            qrCodeView.show();
            requestParams();
            // The parameter request is asynchronous, so this success event only means the request
            // was issued, not that a QR code exists.
            report(eventStart, "", 0, "", null, System.currentTimeMillis(), true);
        } catch (Exception e) {
            e.printStackTrace();
            report(eventStart, "", nativeErrCode, "Native Exception", null, System.currentTimeMillis(), true);
        }
    }

    public void stop() {
        Logger.info("QRCode", "QRAuth Stop");
        if (null != diffDevAuth) {
            diffDevAuth.stopAuth();
            diffDevAuth.removeAllListeners();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 请求二维码所需参数
     */
    private void requestParams() {
        Logger.info("QRCode", "QRAuth requestQRCodeParam");
        this.requester.requestQrCode(new QrCodeRequester.QrCodeListener() {

            @Override
            public void onQrCodeReady(String appId, String scope, String nonceStr,
                                      String timestamp, String signature) {
                requestQrCode(appId, scope, nonceStr, timestamp, signature);
                report(eventApiRequest, "", 0, "", null, System.currentTimeMillis(), true);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // No QR code will arrive on this path, so the loading state is cleared here to
                // leave the view idle.
                qrCodeView.hideLoading();
                Logger.error("QRCode", "ErrCode: " + errorCode + " Err:" + errorMsg);
                report(eventApiRequest, "", errorCode, errorMsg, null, System.currentTimeMillis(), true);
            }
        });
    }

    /**
     * 请求二维码
     *
     * @param appId     appId
     * @param scope     scope
     * @param nonceStr  nonceStr
     * @param timestamp timestamp
     * @param signature signature
     */
    private void requestQrCode(String appId, String scope, String nonceStr, String timestamp, String signature) {
        Logger.info("QRCode", "QRAuth requestQRCode");
        if (null == this.diffDevAuth) {
            this.diffDevAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        }
        this.diffDevAuth.auth(appId, scope, nonceStr, timestamp, signature, new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String path, byte[] buffer) {
                Logger.info("QRCode", "QRCode Path :" + path);
                // The SDK may deliver a null buffer; its length is logged as 0 but the buffer is
                // still handed to the view unchanged.
                int len = (null == buffer) ? 0 : buffer.length;
                Logger.info("QRCode", "QRCode byte length :" + len);
                qrCodeView.setQrCode(buffer);
                qrCodeView.hideLoading();
            }

            @Override
            public void onQrcodeScanned() {
                qrCodeView.onScanned();
                report(eventScan, "", 0, "", null, System.currentTimeMillis(), true);
            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                qrCodeView.onAuthFinished();
                // The enum's numeric code and constant name become the wx_errCode and wx_errStr
                // extras.
                responseAuthResult(errCode.getCode(), errCode.name(), authCode);
            }
        });
    }

    /**
     * Finds the launcher activity class through the package's launch intent and starts it with the
     * result extras. The result event is reported before startActivity, so it is sent even if the
     * launch then fails. Any exception, including a null launch intent, is only printed, and
     * finally still closes this activity.
     */
    public void responseAuthResult(int err, String errStr, String code) {
        Logger.info("QRCode", "QRAuth responseAuthResult");
        Intent launchIntentForPackage = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        try {
            String className = launchIntentForPackage.getComponent().getClassName();
            Class<?> clz = Class.forName(className);
            Intent intent = new Intent(activity, clz);
            // NEW_TASK plus SINGLE_TOP lets a launcher activity already on top receive the intent
            // instead of a second copy being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("wx_callback", "onResp");
            intent.putExtra("wx_errCode", err);
            intent.putExtra("wx_errStr", errStr);
            intent.putExtra("wx_transaction", WXUserModule.WX_LOGIN_TRANSACTION);
            intent.putExtra("wx_code", code);
            report(eventResult, code, err, errStr, null, System.currentTimeMillis(), true);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }
    }

    /**
     * Same hand-off as responseAuthResult with the fixed cancel code and an empty auth code. The
     * result event here comes after startActivity, so a failed launch skips it.
     */
    public void responseAuthCancel() {
        Logger.info("QRCode", "QRAuth responseAuthCancel");
        Intent launchIntentForPackage = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        try {
            String className = launchIntentForPackage.getComponent().getClassName();
            Class<?> clz = Class.forName(className);
            Intent intent = new Intent(activity, clz);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("wx_callback", "onResp");
            intent.putExtra("wx_errCode", OAuthErrCode.WechatAuth_Err_Cancel.getCode());
            intent.putExtra("wx_errStr", OAuthErrCode.WechatAuth_Err_Cancel.name());
            intent.putExtra("wx_transaction", WXUserModule.WX_LOGIN_TRANSACTION);
            intent.putExtra("wx_code", "");
            activity.startActivity(intent);

            report(eventResult, "", OAuthErrCode.WechatAuth_Err_Cancel.getCode(),
                    OAuthErrCode.WechatAuth_Err_Cancel.name(),
                    null, System.currentTimeMillis(), true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }
    }

    /**
     * Builds the shared stat fields and sends the event. A map passed in is filled in place. A
     * null code is stored in "ticket" as the text "null" because of the string concatenation.
     */
    protected void report(String action, String code, int errCode, String msg, Map dataMap, long time, boolean isSucc) {
        if (dataMap == null) {
            dataMap = new HashMap();
        }
        // The puts are guarded so that a failing framework getter still lets the event below be
        // sent, just with fewer fields.
        try {
            dataMap.put("ticket", "" + code);
            dataMap.put("channel", YSDKFramework.getInstance().getChannelId());
            dataMap.put("offerid", YSDKFramework.getInstance().getOfferId());
            dataMap.put("loginPlatform", wxPlatform);
            dataMap.put("loginType", "5");
            dataMap.put("loginErrorCode", String.valueOf(errCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatReporter.reportEvent(action, errCode, msg, dataMap, time, isSucc);
        // A result event also yields a login success event when errCode equals WechatAuth_Err_OK's
        // code, and a login fail event for any other code.
        if (action.equals(eventResult)) {
            if (errCode == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
                StatReporter.reportEvent("YSDK_User_Login_Success", errCode, msg,
                        dataMap, time, isSucc, AnalyticsCategory.Click, "");
            } else {
                StatReporter.reportEvent("YSDK_User_Login_Fail", errCode, msg,
                        dataMap, time, isSucc, AnalyticsCategory.Click, "");
            }
        }
    }


}
