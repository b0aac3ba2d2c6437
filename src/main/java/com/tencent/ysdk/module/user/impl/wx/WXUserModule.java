/*
 * Implements Weixin login. It asks the Weixin client for an auth code, or opens a QR page when the
 * client is missing, and turns the callbacks that handleIntent receives into a pending record. It
 * then verifies tokens or codes with the server through RequestManager, saves successful records
 * to WxUserTable and notifies the game's UserListener. The login and query entry points only post
 * messages: login work runs on the handler over looper 0, and local, launch and relation work runs
 * on the handler over looper 1. cachedLoginRet mirrors the newest stored record, pendingLoginRet
 * holds the last callback until a launch login consumes it, and lastRefreshTime throttles token
 * refreshes. init must run first, because it creates the api and both handlers.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.counter.RetryCounter;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.BundleUtils;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.realName.RealNameApi;
import com.tencent.ysdk.module.realName.RealNameCallback;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.UserInfo;
import com.tencent.ysdk.module.user.impl.UserModuleApi;
import com.tencent.ysdk.module.user.impl.wx.storage.WxUserTable;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.module.user.impl.wx.network.WXUserInfoRequest;
import com.tencent.ysdk.module.user.impl.wx.network.WxFirstLoginResponse;
import com.tencent.ysdk.module.user.impl.wx.network.WxUserInfoResponse;
import com.tencent.ysdk.module.user.impl.wx.network.WxVerifyCodeRequest;
import com.tencent.ysdk.module.user.impl.wx.network.WxVerifyLoginRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * User module for the Weixin platform; each login path carries a numeric login type that picks the
 * stat label and the login type the game sees.
 */
public class WXUserModule extends BaseModule implements UserModuleApi {
    public static final String LOG_TAG = "YSDK_USER_WX";
    /**
     * doLogin sends this as the auth request's transaction, and handleIntent treats a non-onReq
     * callback as a login result only when its transaction equals it, so both sides must stay in
     * step.
     */
    public static final String WX_LOGIN_TRANSACTION = "YSDKAuthLogin";
    /**
     * Label chosen by reportLoginStat for type 12, the QR code path taken when Weixin is not
     * installed.
     */
    public static final String STAT_EVENT_NAME_FRIST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin_WX";
    /**
     * Stays null until init finds a non-empty app id; getPlatformObject hands it out as is.
     */
    private IWXAPI api = null;
    /**
     * In-memory copy of the newest stored record. loadLoginRet fills it from WxUserTable when it
     * is null and rewrites its ret, flag and msg on every call, saveLoginRet replaces it, and
     * logout clears it.
     */
    private WXUserLoginRet cachedLoginRet = null;
    private UserListener userListener;
    /**
     * Runs message 1 (doLogin) on the looper at index 0.
     */
    private Handler loginHandler;
    /**
     * Runs messages 2, 3 and 4 (local, launch and relation work) on the looper at index 1, one at
     * a time in posting order.
     */
    private Handler localHandler;
    /**
     * Last result built by handleIntent. getLaunchRecord reads it and launchLoginAsync consumes
     * and clears it.
     */
    private WXUserLoginRet pendingLoginRet = null;
    /**
     * Set once a login-transaction callback arrives, which makes launch logins count as type 1
     * instead of 6 or 8.
     */
    private boolean userInitiated = false;
    /**
     * Epoch seconds of the last refresh sent by refreshWXToken; the value 0 lets the next refresh
     * through.
     */
    private long lastRefreshTime = 0;

    public WXUserModule() {
        this.name = "user_wx";
    }

    @Override
    public void init() {
        Logger.info("YSDK_USER_WX", "WXUserModule init start");
        String wxAppId = YSDKFramework.getInstance().getWxAppId();
        if (!StringUtils.isEmpty(wxAppId)) {
            // registerApp binds the api to the app id, which must happen before doLogin can use
            // sendReq.
            this.api = WXAPIFactory.createWXAPI(YSDKFramework.getInstance().getAppContext(), wxAppId);
            this.api.registerApp(wxAppId);
        } else {
            Logger.error("appid may be null");
        }
        Logger.info("YSDK_USER_WX", "WeixinSDKVersionName: android 5.1.4");
        Logger.info("YSDK_USER_WX", "WeixinSDKVersionCode: 620823552");
        Logger.info("YSDK_USER_WX", "WeixinClient: " + YSDKFramework.getInstance().getPlatformAppVersion(ePlatform.WX));
        Looper loginLooper = YSDKFramework.getInstance().getThreadLooper(0);
        this.loginHandler = new LoginHandler(loginLooper);
        Looper localLooper = YSDKFramework.getInstance().getThreadLooper(1);
        this.localHandler = new LocalRecordHandler(localLooper);
        // Preloads the stored record so cachedLoginRet is ready, with its token state already
        // stamped by loadLoginRet.
        this.cachedLoginRet = loadLoginRet();
        Logger.info("YSDK_USER_WX", "WXUserModule init end");
    }

    @Override
    protected void selfCheck() {
        WXManifestChecker.checkManifest();
    }

    private int checkWXEnv() {
        Logger.info("YSDK_USER_WX", "checkWXEnv");
        // Only an installed Weixin client counts as usable. Code 2000 sends doLogin to the QR code
        // path. Without an api (no app id) code 2001 reports the login as unsupported.
        if (this.api == null) {
            return eFlag.WX_NotSupportApi;
        }
        if (!this.api.isWXAppInstalled()) {
            Logger.info("weixin not install");
            return eFlag.WX_NotInstall;
        }
        return 0;
    }

    @Override
    public void login() {
        Logger.info("YSDK_DOCTOR", "WX OK-login");
        // Only posts message 1, so doLogin's outcome reaches the game later, either from doLogin
        // or through handleIntent followed by a launch login.
        Message msg = new Message();
        msg.what = 1;
        this.loginHandler.sendMessage(msg);
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto) {
        Logger.info("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
        Message msg = new Message();
        msg.what = 2;
        // arg1 of 1 routes to autoLoginAsync (types 9 to 11); 0 routes to localLoginAsync (types
        // 2, 3 and 5).
        msg.arg1 = (isAuto ? 1 : 0);
        this.localHandler.sendMessage(msg);
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.info("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
        Message msg = new Message();
        // Message 3 runs launchLoginAsync, which consumes the record handleIntent stored, so it
        // belongs after the Weixin intent has been handled.
        msg.what = 3;
        this.localHandler.sendMessage(msg);
    }

    @Override
    public void logout() {
        Logger.info("YSDK_USER_WX", "logout");
        // Clears the stored records and both in-memory ones, so a later local login finds no
        // token; the cleared count is only logged.
        int count = WxUserTable.clearLoginInfo();
        this.cachedLoginRet = null;
        this.pendingLoginRet = null;
        Logger.info("logoutAsync userNum:" + count);
    }

    @Override
    public void setLoginListener(UserListener listener) {
        Logger.info("YSDK_DOCTOR", "WX OK-setUserListener");
        this.userListener = listener;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        // Returns the pending callback record, or null after a launch login consumed it or after
        // logout.
        return this.pendingLoginRet;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.info("YSDK_USER_WX", "WX OK-queryUserInfo");
        // The listener travels in obj; when it is null, results go to the module's UserListener
        // instead.
        Message msg = this.localHandler.obtainMessage(4);
        msg.obj = listener;
        this.localHandler.sendMessage(msg);
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.info("YSDK_USER_WX", "WX OK-getLoginRecord");
        // Runs through loadLoginRet, so the result reflects token expiry at this moment; a record
        // whose access token is inside its margin also starts a refresh in toUserLoginRet.
        return toUserLoginRet(loadLoginRet());
    }

    @Override
    public synchronized WakeupRet handleIntent(Intent intent) {
        Logger.info("YSDK_DOCTOR", "WX handleIntent");
        Bundle bundle = new Bundle();
        // If reading the extras throws, the bundle stays empty and the wx_callback check below
        // returns null.
        try {
            if (null == intent || intent.getExtras() == null) {
                Logger.warn("YSDK_USER_WX", "WX handleIntent Bundle EMPTY");
                return null;
            }
            bundle.putAll(intent.getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Intents without wx_callback are not Weixin callbacks for this module and yield null.
        if (!bundle.containsKey("wx_callback")) {
            return null;
        }
        String wxCallbackFlag = bundle.getString("wx_callback");
        String transaction = bundle.getString("wx_transaction");
        int errCode = bundle.getInt("wx_errCode");
        String errMsg = bundle.getString("wx_errStr");
        Logger.info("YSDK_USER_WX", "handleWXCallback flag: " + errCode);
        Logger.info("YSDK_USER_WX", "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
        Logger.info("YSDK_USER_WX", "handleWXCallback transaction: " + transaction);

        // onReq marks a wakeup from Weixin; any other callback counts only when it carries this
        // module's login transaction, and anything else returns null.
        if ("onReq".equals(wxCallbackFlag)) {
            return handleOnReqIntent(errCode, errMsg, bundle);
        } else {
            if (WX_LOGIN_TRANSACTION.equals(transaction)) {
                return handleLoginIntent(errCode, errMsg, bundle);
            }
            return null;
        }
    }

    @Override
    public Object getPlatformObject() {
        return api;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Weixin results arrive through handleIntent, so activity results are not consumed here.
        return false;
    }

    private WXUserLoginRet readLastLoginRet() {
        Logger.info("YSDK_USER_WX", "read Last WXUserLoginRet Form DB");
        return WxUserTable.getLatestUserInfo();
    }

    /**
     * Updates the cache before the table, so the next loadLoginRet sees the new tokens without
     * reading the database.
     */
    private void saveLoginRet(WXUserLoginRet loginRet) {
        Logger.info("YSDK_USER_WX", "save WXUserLoginRet To DB");
        this.cachedLoginRet = loginRet;
        WxUserTable.saveUserInfo(loginRet);
    }

    /**
     * Returns the shared cached object itself, so the ret, flag and msg written here are seen by
     * every holder of it. Example in seconds, with now at 1,000,000: refreshTokenExpire 1,050,000
     * is past 1,050,000 − 86,400 and gives flag 3100; refreshTokenExpire 2,000,000 with
     * accessTokenExpire 1,001,000 is past 1,001,000 − 1,800 and gives 102002; accessTokenExpire
     * 1,010,000 gives ret 0.
     */
    private WXUserLoginRet loadLoginRet() {
        Logger.info("YSDK_USER_WX", "getWXUserLoginRet");
        if (null == this.cachedLoginRet) {
            this.cachedLoginRet = readLastLoginRet();
        }
        // Tokens count as expired a margin before their real expiry time
        long now = System.currentTimeMillis() / 1000L;
        // Refresh expiry is checked first, so it wins over an expired access token. Both branches
        // set flag 3100 and differ only in the message; the empty-token one means no usable stored
        // record.
        if (now > this.cachedLoginRet.refreshTokenExpire - 24 * 60 * 60) {
            if (!StringUtils.isEmpty(this.cachedLoginRet.refreshToken)) {
                Logger.info("YSDK_USER_WX", "UserLoginRet flag：102003;wx refresh token expired！");
                this.cachedLoginRet.ret = 1;
                this.cachedLoginRet.flag = 3100;
                this.cachedLoginRet.msg = "wx refresh token expired!";
            } else {
                Logger.info("YSDK_USER_WX", "UserLoginRet flag：3100;get login ret failed, on login recrod in db! ");
                this.cachedLoginRet.ret = 1;
                this.cachedLoginRet.flag = 3100;
                this.cachedLoginRet.msg = "get login ret failed, on login recrod in db!";
            }
        } else if (now > this.cachedLoginRet.accessTokenExpire - 30 * 60) {
            this.cachedLoginRet.ret = 1;
            this.cachedLoginRet.flag = 102002;
            this.cachedLoginRet.msg = "wx access token expired！";
        } else {
            this.cachedLoginRet.ret = 0;
            this.cachedLoginRet.flag = 0;
            this.cachedLoginRet.msg = "wx login succ！";
        }
        return this.cachedLoginRet;
    }

    /**
     * Copies the Weixin record into the generic result and appends the access token as type 3 and
     * the refresh token as type 4, each with its expiry. For flag 102002 the caller sees
     * Login_CheckingToken and a throttled refresh of type 3 is requested on cachedLoginRet, not on
     * the argument; its answer arrives later through the listener.
     */
    private UserLoginRet toUserLoginRet(WXUserLoginRet wxUserLoginRet) {
        Logger.info("YSDK_USER_WX", "WXUserLoginRet2UserLoginRet");
        UserLoginRet userLoginRet = new UserLoginRet(wxUserLoginRet);
        userLoginRet.platform = 2;
        if (null != wxUserLoginRet) {
            UserToken token = new UserToken();
            token.type = 3;
            token.value = wxUserLoginRet.accessToken;
            token.expiration = wxUserLoginRet.accessTokenExpire;
            userLoginRet.token.add(token);

            token = new UserToken();
            token.type = 4;
            token.value = wxUserLoginRet.refreshToken;
            token.expiration = wxUserLoginRet.refreshTokenExpire;
            userLoginRet.token.add(token);

            if (102002 == wxUserLoginRet.flag) {
                Logger.info("YSDK_USER_WX", "getWXUserLoginRet, access token expired, ysdk auto refresh");
                userLoginRet.flag = eFlag.Login_CheckingToken;
                userLoginRet.msg = wxUserLoginRet.msg + "ysdk Login_CheckingToken now";
                refreshWXToken(3, this.cachedLoginRet);
            }
        }
        return userLoginRet;
    }

    /**
     * Builds a wakeup result from an onReq callback and stores a pending record that holds the
     * open id but sets no tokens or code. A later launch login on it therefore goes to its failure
     * branch.
     */
    private WakeupRet handleOnReqIntent(int errCode, String errMsg, Bundle bundle) {
        Logger.info("YSDK_USER_WX", "handleOnReqIntent errCode: " + errCode);
        String mediaTagName = bundle.getString("wx_mediaTagName");
        String messageExt = bundle.getString("messageExt");
        String openId = bundle.getString("wx_openId");
        String country = bundle.getString("country");
        String lang = bundle.getString("lang");

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = 2;
        wakeupRet.open_id = null == openId ? "" : openId;

        // The raw Weixin error code is passed through as the wakeup flag, with 0 for success.
        wakeupRet.flag = errCode;

        WXUserLoginRet wxUserLoginRet = new WXUserLoginRet();
        wxUserLoginRet.open_id = null == openId ? "" : openId;
        if (0 == errCode) {
            Logger.info("YSDK_USER_WX", "wc onQrcode,code:" + errCode);
            wxUserLoginRet.ret = 0;
            wxUserLoginRet.flag = 0;
            wxUserLoginRet.msg = "wc onQrcode,code:" + errMsg;
        } else {
            wxUserLoginRet.ret = 1;
            wxUserLoginRet.flag = eFlag.WX_LoginFail;
            wxUserLoginRet.msg = "wc onQrcode error, errCode: " + errCode + ";errMsg: " + errMsg;
            Logger.info("YSDK_USER_WX", wxUserLoginRet.msg);
        }

        if (!StringUtils.isEmpty(mediaTagName)) {
            Logger.info("YSDK_USER_WX", "handleWXCallback mediaTagName : " + mediaTagName);
            wakeupRet.media_tag_name = mediaTagName;
        } else {
            Logger.info("YSDK_USER_WX", "handleWXCallback mediaTagName null or empty");
        }

        if (!StringUtils.isEmpty(messageExt)) {
            Logger.info("YSDK_USER_WX", "handleWXCallback messageExt : " + messageExt);
            wakeupRet.message_ext = messageExt;
        }

        if (!StringUtils.isEmpty(country)) {
            Logger.info("YSDK_USER_WX", "handleWXCallback country : " + country);
            wakeupRet.country = country;
        }

        if (!StringUtils.isEmpty(lang)) {
            Logger.info("YSDK_USER_WX", "handleWXCallback lang : " + lang);
            wakeupRet.lang = lang;
        }
        // Copies the remaining bundle extras so the game can read fields this method does not pick
        // out.
        wakeupRet.ext_info = BundleUtils.toExtInfo(bundle);

        // Replaces any earlier pending record; only the newest callback is kept for the launch
        // login.
        this.pendingLoginRet = wxUserLoginRet;

        return wakeupRet;
    }

    /**
     * Handles the answer to the auth request doLogin sent. It stores a pending record with the
     * auth code and no tokens, so launchLoginAsync exchanges it as a code login of type 1.
     */
    private WakeupRet handleLoginIntent(int errCode, String errMsg, Bundle bundle) {
        Logger.info("YSDK_USER_WX", "handleLoginIntent errCode: " + errCode);
        this.userInitiated = true;
        String openId = bundle.getString("wx_openId");
        String authCode = bundle.getString("wx_code");

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = 2;
        wakeupRet.open_id = null == openId ? "" : openId;
        // The wakeup flag is 103002 whatever errCode is; the real outcome lives in the pending
        // record.
        wakeupRet.flag = 103002;


        WXUserLoginRet wxUserLoginRet = new WXUserLoginRet();
        wxUserLoginRet.open_id = null == openId ? "" : openId;
        wxUserLoginRet.wxCode = null == authCode ? "" : authCode;
        // Weixin codes map as follows: −2 is cancel, −4 is deny, −5 is unsupported, 0 is success
        // carrying the code, and anything else is a general failure. For example, errCode −2 gives
        // ret 1 and flag WX_UserCancel.
        switch (errCode) {
            case -4:
                wxUserLoginRet.ret = 1;
                wxUserLoginRet.flag = eFlag.WX_UserDeny;
                wxUserLoginRet.msg = "user deny this login:;errCode: " + errCode + ";errMsg: " + errMsg;
                break;
            case -5:
                wxUserLoginRet.ret = 1;
                wxUserLoginRet.flag = eFlag.WX_NotSupportApi;
                wxUserLoginRet.msg = "login api unsupport:;errCode: " + errCode + ";errMsg: " + errMsg;
                break;
            case -2:
                wxUserLoginRet.ret = 1;
                wxUserLoginRet.flag = eFlag.WX_UserCancel;
                wxUserLoginRet.msg = "user cancle this login:;errCode: " + errCode + ";errMsg: " + errMsg;
                break;
            case 0:
                wxUserLoginRet.ret = 0;
                wxUserLoginRet.flag = 0;
                wxUserLoginRet.msg = "wc code:" + authCode;
                break;
            default:
                wxUserLoginRet.ret = 1;
                wxUserLoginRet.flag = eFlag.WX_LoginFail;
                wxUserLoginRet.msg = "login failed:;errCode: " + errCode + ";errMsg: " + errMsg;
        }
        // A failure stored here reaches the game only when launchLoginAsync runs; with an empty
        // code it copies this flag and message into its notification.
        this.pendingLoginRet = wxUserLoginRet;
        return wakeupRet;
    }

    /**
     * Runs on the login looper. On a successful send nothing is notified from here, because the
     * result comes back through handleIntent and a later launch login.
     */
    private void doLogin() {
        Logger.info("YSDK_USER_WX", "loginAsync");
        VerificationManager.onWxLoginStart();
        int wxEnvCode = checkWXEnv();
        WXUserLoginRet wxRet = new WXUserLoginRet();
        wxRet.platform = 2;
        Logger.info("YSDK_USER_WX", "code :" + wxEnvCode);

        // checkWXEnv returns 2000 when Weixin is missing, 2001 without an api and 0 otherwise. 2000
        // switches to the QR code page, with only a stat of type 12 (first scan login) and no login
        // notification from here.
        switch (wxEnvCode) {
            case eFlag.WX_NotInstall:
                Logger.info("YSDK_USER_WX", "WX NotInstall Enter QRCode");
                wxRet.flag = eFlag.WX_NotInstall;
                wxRet.msg = "Weixin NOT Installed";

                reportLoginStat(12, wxRet, null, System.currentTimeMillis(), true);
                launchQRCodeActivity();
                break;
            case eFlag.WX_NotSupportApi:
                wxRet.ret = 1;
                wxRet.flag = eFlag.WX_NotSupportApi;
                wxRet.msg = "Weixin API NOT Support";

                // An unsupported API is reported to the game as a failed first login of type 1.
                notifyGameLogin(wxRet, 1);
                reportLoginStat(1, wxRet, null, System.currentTimeMillis(), true);
                break;
            case 0:
            default:
                // The transaction must equal WX_LOGIN_TRANSACTION for handleIntent to route the
                // answer to handleLoginIntent; state is a fixed value.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
                req.state = "none";
                req.transaction = WX_LOGIN_TRANSACTION;
                Logger.info("YSDK_USER_WX", "wexin sendReq");
                // sendReq only tells whether the request was handed to Weixin, so only a false
                // return is answered here.
                boolean sendReqRet = this.api.sendReq(req);
                Logger.info("YSDK_USER_WX", "lauchWXPlatForm wx SendReqRet: " + sendReqRet);
                if (!sendReqRet) {
                    wxRet.ret = 1;
                    wxRet.flag = eFlag.WX_LoginFail;
                    wxRet.msg = "Weixin login fail, sendReq false";
                    notifyGameLogin(wxRet, 1);
                    reportLoginStat(1, wxRet, null, System.currentTimeMillis(), true);
                }
        }
    }

    private void launchQRCodeActivity() {
        Logger.info("YSDK_USER_WX", "lauchQRCodeActivity ");
        QRActivity.start(YSDKFramework.getInstance().getCurrentActivity());
    }

    /**
     * Timer-driven login using types 9 to 11. A valid record is verified as type 9 with the
     * anti-addiction switch set to 0. LoginCallback also skips the anti-addiction rules for these
     * types and, on four listed network error codes, updates the YSDKAutoLogin counter instead of
     * notifying.
     */
    public void autoLoginAsync() {
        Logger.info("YSDK_USER_WX", "autoLoginAsync");
        WXUserLoginRet wxUserLoginRet = loadLoginRet();
        if (null != wxUserLoginRet && 0 == wxUserLoginRet.ret) {
            Logger.info("YSDK_USER_WX", "REQUEST_TICKET_AUTO_LOGIN");
            LoginContext ctx = new LoginContext();
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = 9;
            ctx.loginRet = wxUserLoginRet;
            ResponseCallback loginCallback = new LoginCallback(ctx);

            WxVerifyLoginRequest verifyRequest = new WxVerifyLoginRequest(ctx.loginType, wxUserLoginRet.open_id, wxUserLoginRet.accessToken, wxUserLoginRet.refreshToken, wxUserLoginRet.getRegChannel(), 1, loginCallback);
            verifyRequest.antiAddictionSwitch = 0;
            RequestManager.getInstance().addRequest(verifyRequest);
        } else if (null != wxUserLoginRet && 102002 == wxUserLoginRet.flag) {
            // An access token inside its 30-minute margin is refreshed as type 10 rather than
            // failing the login. The refresh window is cleared, so this login is always sent.
            this.lastRefreshTime = 0;
            refreshWXToken(10, wxUserLoginRet);
        } else {
            // Type 11 reports a record that is neither valid nor refreshable, such as one with
            // flag 3100.
            WXUserLoginRet wxRet = new WXUserLoginRet();
            wxRet.platform = 2;
            wxRet.ret = 1;
            wxRet.flag = eFlag.Login_TokenInvalid;
            wxRet.msg = "wx local token invalid";
            notifyGameLogin(wxRet, 11);

            reportLoginStat(11, wxRet, null, System.currentTimeMillis(), true);
        }
    }

    /**
     * Makes the same three-way choice as autoLoginAsync but with local types: 2 for a valid
     * record, 3 for a refresh and 5 for a failure. notifyGameLogin maps all three to login type 1,
     * and the anti-addiction check applies to them.
     */
    public void localLoginAsync() {
        Logger.info("YSDK_USER_WX", "localLoginAsync");
        WXUserLoginRet wxUserLoginRet = loadLoginRet();
        if (null != wxUserLoginRet && 0 == wxUserLoginRet.ret) {
            Logger.info("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");
            LoginContext ctx = new LoginContext();
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = 2;
            ctx.loginRet = wxUserLoginRet;
            ResponseCallback loginCallback = new LoginCallback(ctx);

            WxVerifyLoginRequest verifyRequest = new WxVerifyLoginRequest(ctx.loginType, wxUserLoginRet.open_id, wxUserLoginRet.accessToken, wxUserLoginRet.refreshToken, wxUserLoginRet.getRegChannel(), 1, loginCallback);
            RequestManager.getInstance().addRequest(verifyRequest);
        } else if (null != wxUserLoginRet && 102002 == wxUserLoginRet.flag) {
            // The refresh window is cleared, so this login is always sent and answered.
            this.lastRefreshTime = 0;
            refreshWXToken(3, wxUserLoginRet);
        } else {
            WXUserLoginRet wxRet = new WXUserLoginRet();
            wxRet.platform = 2;
            wxRet.ret = 1;
            wxRet.flag = eFlag.Login_TokenInvalid;
            wxRet.msg = "wx local token invalid";
            notifyGameLogin(wxRet, 5);

            reportLoginStat(5, wxRet, null, System.currentTimeMillis(), true);
        }
    }

    private void launchLoginAsync() {
        Logger.info("YSDK_USER_WX", "launchLoginAsync");
        // Reads the field once into a local, so the clearing step at the end can tell whether
        // handleIntent replaced it meanwhile.
        WXUserLoginRet pendingLoginRet = this.pendingLoginRet;
        // Tokens take precedence over a code. A record with both tokens is verified as type 7 with
        // integer argument 0, while the auto and local logins pass 1.
        if (pendingLoginRet != null
                && !StringUtils.isEmpty(pendingLoginRet.accessToken)
                && !StringUtils.isEmpty(pendingLoginRet.refreshToken)) {
            Logger.info("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
            LoginContext ctx = new LoginContext();
            ctx.loginRet = pendingLoginRet;
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = 7;
            ResponseCallback loginCallback = new LoginCallback(ctx);

            WxVerifyLoginRequest verifyRequest = new WxVerifyLoginRequest(ctx.loginType, pendingLoginRet.open_id, pendingLoginRet.accessToken, pendingLoginRet.refreshToken, pendingLoginRet.getRegChannel(), 0, loginCallback);
            RequestManager.getInstance().addRequest(verifyRequest);
        } else if (pendingLoginRet != null && !StringUtils.isEmpty(pendingLoginRet.wxCode)) {
            Logger.info("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
            LoginContext ctx = new LoginContext();
            ctx.startTime = System.currentTimeMillis();
            if (userInitiated) {
                ctx.loginType = 1;
            } else {
                ctx.loginType = 6;
            }
            ctx.loginRet = pendingLoginRet;
            ResponseCallback loginCallback = new LoginCallback(ctx);
            WxVerifyCodeRequest codeRequest = new WxVerifyCodeRequest("", pendingLoginRet.wxCode, ctx.loginType, loginCallback);
            RequestManager.getInstance().addRequest(codeRequest);
        } else {
            Logger.info("YSDK_USER_WX", "wake up login failed, token is not good!");
            WXUserLoginRet wxRet = new WXUserLoginRet();
            wxRet.ret = 1;
            wxRet.platform = 2;
            wxRet.msg = "wake up login failed, token is not good!";
            // A WeChat answer without a code keeps its own failure (cancel, deny, unsupported).
            if (pendingLoginRet != null && pendingLoginRet.ret != 0) {
                wxRet.flag = pendingLoginRet.flag;
                wxRet.msg = pendingLoginRet.msg;
            }
            // Uses the same userInitiated rule: type 1 after a login callback, otherwise 8
            // (launcher failure).
            int loginType;
            if (userInitiated) {
                loginType = 1;
            } else {
                loginType = 8;
            }
            notifyGameLogin(wxRet, loginType);
            reportLoginStat(loginType, wxRet, null, System.currentTimeMillis(), true);
        }
        // The pending record is cleared on every branch, so each wakeup or login result is
        // consumed by at most one launch login. One that handleIntent stored meanwhile is kept.
        synchronized (this) {
            if (this.pendingLoginRet == pendingLoginRet) {
                this.pendingLoginRet = null;
            }
        }
    }

    /**
     * Sends a verify request of the given type for the record with integer argument 0, and its
     * answer goes to LoginCallback like any login. Example: with lastRefreshTime 5,000 and now
     * 5,030, 30 < 60, so the call is dropped; at 5,060 it goes through and the window restarts.
     */
    private void refreshWXToken(int type, WXUserLoginRet wxUserLoginRet) {
        Logger.info("YSDK_USER_WX", "refreshWXToken");
        int refreshWindowSecs = 60;
        // lastRefreshTime starts at 0, so the first call always passes. A call inside the window
        // returns without notifying anyone; local and auto logins clear the window first, so only
        // the refreshes that record queries start are dropped.
        if ((System.currentTimeMillis() / 1000L) - this.lastRefreshTime < refreshWindowSecs) {
            Logger.info("YSDK_USER_WX", "a refreshWXToken send less than one minute, this one is abandoned");
            return;
        }
        // The window restarts when the request is queued, not when it is answered.
        this.lastRefreshTime = (System.currentTimeMillis() / 1000L);
        LoginContext ctx = new LoginContext();
        ctx.startTime = System.currentTimeMillis();
        ctx.loginType = type;
        ctx.loginRet = wxUserLoginRet;
        ResponseCallback loginCallback = new LoginCallback(ctx);
        WxVerifyLoginRequest verifyRequest = new WxVerifyLoginRequest(ctx.loginType, wxUserLoginRet.open_id, wxUserLoginRet.accessToken, wxUserLoginRet.refreshToken, wxUserLoginRet.getRegChannel(), 0, loginCallback);
        RequestManager.getInstance().addRequest(verifyRequest);
    }

    /**
     * Maps the internal type to the login type the game sees: 2, 3 and 5 give 1; 1, 6, 7 and 8
     * give 0; 9, 10 and 11 give 2; others such as 12 leave it unchanged. It mutates the record
     * passed in, which can be the shared cachedLoginRet.
     */
    public void notifyGameLogin(WXUserLoginRet wxUserLoginRet, int loginType) {
        if (null == wxUserLoginRet) {
            wxUserLoginRet = new WXUserLoginRet();
            wxUserLoginRet.ret = 1;
            wxUserLoginRet.flag = eFlag.WX_LoginFail;
            wxUserLoginRet.msg = "notify game login ret is null";
        }
        switch (loginType) {
            case 5:
            case 3:
            case 2:
                wxUserLoginRet.setLoginType(1);
                break;
            case 1:
            case 6:
            case 7:
            case 8:
                wxUserLoginRet.setLoginType(0);
                break;
            case 9:
            case 10:
            case 11:
                wxUserLoginRet.setLoginType(2);
                break;
        }
        Logger.info("YSDK_USER_WX", "notifyGameLogin:" + wxUserLoginRet.toString());
        // Without a listener the result is only logged. toUserLoginRet below can itself request a
        // refresh when the flag is 102002.
        if (this.userListener != null) {
            UserLoginRet loginRet = toUserLoginRet(wxUserLoginRet);
            this.userListener.OnLoginNotify(loginRet);
            Logger.info("YSDK_USER_WX", "mWXUserListener.OnLoginNotify");
        } else {
            Logger.warn("YSDK_USER_WX", "mWXUserListener not set");
        }
    }

    /**
     * Needs a record with ret 0. A record whose access token is inside its 30-minute margin has
     * ret 1 and fails here with no refresh. Example: accessTokenExpire 1,000 seconds away gives
     * flag 102002 and ret 1, so the listener gets Login_TokenInvalid.
     */
    private void queryUserInfoAsync(UserRelationListener listener) {
        Logger.info("YSDK_USER_WX", "queryUserInfoAsync");
        RelationContext ctx = new RelationContext();
        ctx.startTime = System.currentTimeMillis();
        ctx.listener = listener;
        WXUserLoginRet wxLoginRet = loadLoginRet();
        if (0 == wxLoginRet.ret) {
            ctx.openId = wxLoginRet.open_id;
            ResponseCallback callback = new RelationInfoCallback(ctx);
            WXUserInfoRequest request = new WXUserInfoRequest(wxLoginRet.open_id, wxLoginRet.accessToken, callback);
            RequestManager.getInstance().addRequest(request);
        } else {
            Logger.info("YSDK_USER_WX", "get local wechat record failed");
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = eFlag.Login_TokenInvalid;
            relationRet.msg = "get local wechat record failed";
            relationRet.info_type = 1;
            relationRet.platform = 2;
            // An explicit listener receives the result; otherwise it goes to the module's
            // UserListener.
            if (null != listener) {
                Logger.info("notify relation to :" + listener.toString());
                listener.OnRelationNotify(relationRet);
            } else {
                notifyGameRelation(relationRet);
            }
            // Uses ticket 0, which a network success also uses, so only the flag tells the two
            // apart.
            reportUserInfoStat(0, relationRet.flag, relationRet.msg, wxLoginRet.open_id, null, System.currentTimeMillis());
        }
    }

    /**
     * A null result is replaced with a generic failure with flag −1, so a set listener always
     * receives an object.
     */
    private void notifyGameRelation(UserRelationRet relationRet) {
        if (null == relationRet) {
            relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = -1;
            relationRet.msg = "notify game relation ret is null";
        }
        Logger.info("YSDK_USER_WX", "notifyGameRelation:" + relationRet.toString());
        if ((this.userListener == null) || (null == relationRet)) {
            Logger.warn("YSDK_USER_WX", "mWXUserListener not set");
        } else {
            this.userListener.OnRelationNotify(relationRet);
            Logger.info("YSDK_USER_WX", "mWXUserListener.OnRelationNotify");
        }
    }

    /**
     * Maps the type to a stat loginType: 1 and 12 give "1", 2, 3 and 5 give "2", 9 to 11 give "3",
     * 6 to 8 give "4", and others give "0". Only type 1 is filed under the Click category. The
     * report name depends only on whether ret.flag is 0, and a passed extra map is filled in
     * place.
     */
    protected void reportLoginStat(int type, WXUserLoginRet ret, Map extra, long startTime, boolean success) {
        Map params = null;
        String event = "";

        AnalyticsCategory category = AnalyticsCategory.Default;

        String loginType = "";

        switch (type) {
            case 9:
            case 10:
            case 11:
                event = "YSDK_User_Login_TimerLogin_WX";
                loginType = "3";
                break;
            case 8:
            case 7:
            case 6:
                event = "YSDK_User_Login_LauncherLogin_WX";
                loginType = "4";
                break;
            case 2:
            case 3:
            case 5:
                event = "YSDK_User_Login_LocalLogin_WX";
                loginType = "2";
                break;
            case 1:
                event = "YSDK_User_Login_FirstLogin_WX";
                loginType = "1";
                category = AnalyticsCategory.Click;
                break;
            case 12:
                event = STAT_EVENT_NAME_FRIST_SCAN_LOGIN;
                loginType = "1";
                break;
            default:
                event = "YSDK_User_Login_FirstLogin_WX";
                loginType = "0";
        }

        if (null != extra) {
            params = extra;
        } else {
            params = new HashMap();
        }


        // Map writes are caught, so an exception from a getter or from the framework still lets
        // the report go out with whatever was filled.
        try {
            params.put("ticket", "" + type);
            params.put("isFirst", String.valueOf(ret.getUserType()));
            params.put("channel", YSDKFramework.getInstance().getChannelId());
            params.put("regChannel", ret.getRegChannel());

            params.put("offerid", YSDKFramework.getInstance().getOfferId());
            params.put("loginPlatform", "wx");
            params.put("loginType", loginType);

            params.put("loginErrorCode", String.valueOf(ret.flag));
            // flag is this module's result code, while errorCode carries the server's code, as
            // LoginCallback sets it on failures.
            params.put("loginResponseErrorCode", String.valueOf(ret.errorCode));

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret.flag == 0) {
            StatReporter.report("YSDK_User_Login_Success", ret.flag, ret.msg, 2, ret.open_id, params, startTime, success, category, "");
        } else {
            StatReporter.report("YSDK_User_Login_Fail", ret.flag, ret.msg, 2, ret.open_id, params, startTime, success, category, "");
        }
    }

    /**
     * Callers pass ticket 0 for a network success or a local record failure, 1 for a cached
     * person, 2 for a failed cache lookup and 4 for other failures. All of them go to the same
     * event name.
     */
    private void reportUserInfoStat(int ticket, int flag, String message, String userId, Map extra, long starttime) {
        Map params = null;
        String event = "";

        if (null != extra) {
            params = extra;
        } else {
            params = new HashMap();
        }
        params.put("ticket", "" + ticket);
        switch (ticket) {
            case 0:
                event = "YSDK_User_UserInfo_WX";
                break;
            default:
                event = "YSDK_User_UserInfo_WX";
        }

        StatReporter.reportEvent(event, flag, message, 2, userId, params, starttime, true);
    }

    /**
     * Carries one attempt's record, type and start time from the request to LoginCallback and on
     * to RealNameRegisterCallback; the record inside is the one saved on success.
     */
    protected class LoginContext {
        public WXUserLoginRet loginRet = new WXUserLoginRet();
        public long startTime;
        public String tag = "";
        public String note = "";
        public String info = "";
        public int loginType = 0;
    }

    private class LoginHandler extends Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is acted on; other messages are ignored.
            switch (msg.what) {
                case 1:
                    Logger.info("YSDK_USER_WX", "loginAsync");
                    doLogin();
                    break;
            }
        }
    }

    private class LocalRecordHandler extends Handler {
        public LocalRecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handles 2 for local or auto login, 3 for launch login and 4 for the user info query.
            switch (msg.what) {
                case 2:
                    if (msg.arg1 > 0) {
                        Logger.warn("YSDK_USER_WX", "localLoginAsync is auto!!!");
                        autoLoginAsync();
                    } else {
                        Logger.warn("YSDK_USER_WX", "localLoginAsync is not auto!!!");
                        localLoginAsync();
                    }
                    break;
                case 3:
                    launchLoginAsync();
                    break;
                case 4:
                    // An obj that is not a listener is treated like no listener, so the result
                    // goes to the module's UserListener.
                    if ((msg.obj != null)
                            && ((msg.obj instanceof UserRelationListener))) {
                        queryUserInfoAsync((UserRelationListener) msg.obj);
                    } else {
                        Logger.warn("YSDK_USER_WX", "queryUserInfoAsync listener is null");
                        queryUserInfoAsync(null);
                    }
                    break;
            }
        }
    }

    /**
     * Shared answer handler for every verify and code request; its context decides the type used
     * for stats and notification.
     */
    private class LoginCallback implements ResponseCallback {
        private LoginContext ctx = null;

        public LoginCallback(LoginContext thisContext) {
            this.ctx = thisContext;
        }

        /**
         * Completes a login in one of three ways: success, real-name required (server error 1200),
         * or failure. On some paths it returns with nothing notified yet, either waiting for a
         * later callback or staying silent on purpose.
         */
        public void onLoginResponse(WxFirstLoginResponse response) {
            Logger.info("YSDK_USER_WX", "loginType:" + this.ctx.loginType);
            Logger.info("YSDK_USER_WX", response.toString());

            if (response.ret == 0) {
                this.ctx.loginRet.fillFromLoginResult(response);
                // Timer types 9 to 11 skip the anti-addiction check. For other types, a false
                // result from checkAntiAddictionLoginRules completes the login right here, while
                // true returns and leaves completion to the callback below.
                if (((9 == this.ctx.loginType) || (10 == this.ctx.loginType) || (11 == this.ctx.loginType))
                        || (!AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(response.judgeLoginData, new LoginAntiAddictCallBack() {

                    @Override
                    public void onRegisterRealName() {
                        // When real-name registration is needed, the login fails with
                        // Login_NeedRegisterRealName and the record is not saved.
                        WXUserLoginRet loginRet = LoginCallback.this.ctx.loginRet;
                        loginRet.ret = 1;
                        loginRet.flag = eFlag.Login_NeedRegisterRealName;
                        notifyGameLogin(loginRet, LoginCallback.this.ctx.loginType);
                        reportLoginStat(LoginCallback.this.ctx.loginType, loginRet, null, LoginCallback.this.ctx.startTime, true);
                    }

                    @Override
                    public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
                        // The instruction path still saves and notifies the login, but notifies
                        // before reporting, the reverse of the direct path.
                        saveLoginRet(LoginCallback.this.ctx.loginRet);
                        notifyGameLogin(LoginCallback.this.ctx.loginRet, LoginCallback.this.ctx.loginType);
                        reportLoginStat(LoginCallback.this.ctx.loginType, LoginCallback.this.ctx.loginRet, null, LoginCallback.this.ctx.startTime, true);
                    }
                }))) {
                    saveLoginRet(this.ctx.loginRet);
                    reportLoginStat(this.ctx.loginType, this.ctx.loginRet, null, this.ctx.startTime, true);
                    notifyGameLogin(this.ctx.loginRet, this.ctx.loginType);
                } else {
                    return;
                }
            } else if (1200 == response.errorCode) {
                this.ctx.loginRet.fillFromLoginResult(response);
                if ((6 == this.ctx.loginType) || (1 == this.ctx.loginType)) {
                    RealNameCallback callBack = new RealNameRegisterCallback(this);
                    Logger.info("YSDK_USER_WX", "showRegisterPage");
                    RealNameApi.getInstance().showRegisterPage(ePlatform.WX, this.ctx.loginRet.open_id, this.ctx.loginRet.accessToken, this.ctx.loginRet.nickName, callBack);
                } else {
                    Logger.info("YSDK_USER_WX", "need register real name but not first login:" + this.ctx.loginType);
                    saveLoginRet(this.ctx.loginRet);
                    reportLoginStat(this.ctx.loginType, this.ctx.loginRet, null, this.ctx.startTime, true);
                    notifyGameLogin(this.ctx.loginRet, this.ctx.loginType);
                }
            } else {
                // Timer logins that hit one of these four error codes stay silent: the
                // YSDKAutoLogin counter, if registered, is updated and no result reaches the game.
                if ((9 == this.ctx.loginType) || (10 == this.ctx.loginType)) {
                    if ((100000 == response.errorCode) || (100101 == response.errorCode) || (100102 == response.errorCode) || (-65 == response.errorCode)) {
                        RetryCounter ctr = ModuleRegistry.getInstance().find("YSDKAutoLogin");
                        if (null != ctr) {
                            ctr.updateCount();
                        }

                        return;
                    }
                }
                // Other failures get flag 100105 with the server's code and message, and the
                // stored record is left untouched.
                WXUserLoginRet failRet = new WXUserLoginRet();
                failRet.ret = 1;
                failRet.flag = 100105;
                failRet.errorCode = response.errorCode;
                failRet.msg = response.msg;
                failRet.open_id = response.openId;
                reportLoginStat(this.ctx.loginType, failRet, null, this.ctx.startTime, true);
                notifyGameLogin(failRet, this.ctx.loginType);
            }
        }

        @Override
        public void onResponse(final Object baseResponseData) {
            // The cast requires every request that uses this callback to deliver a
            // WxFirstLoginResponse.
            onLoginResponse((WxFirstLoginResponse) baseResponseData);
        }
    }

    /**
     * Finishes a first login that was paused for real-name registration, using the context of the
     * LoginCallback that paused it.
     */
    private class RealNameRegisterCallback implements RealNameCallback {
        private LoginCallback loginCallback = null;

        public RealNameRegisterCallback(LoginCallback outer) {
            this.loginCallback = outer;
        }

        @Override
        public void onRegisterRealNameNotify(BaseRet baseRet) {
            Logger.info("YSDK_USER_WX", "OnRegisterRealNameNotify:" + baseRet.toString());
            LoginContext ctx = loginCallback.ctx;
            // Success clears ret and flag on the filled record, then saves, reports and notifies.
            // Failure builds a fresh record with Login_NotRegisterRealName, so the stored record
            // stays as it was.
            if (0 == baseRet.ret) {
                ctx.loginRet.ret = 0;
                ctx.loginRet.flag = 0;
                ctx.loginRet.msg = ctx.loginRet.msg + "OnRegisterRealNameNotify";
                saveLoginRet(ctx.loginRet);
                reportLoginStat(ctx.loginType, ctx.loginRet, null, ctx.startTime, true);
                notifyGameLogin(ctx.loginRet, ctx.loginType);
            } else {
                WXUserLoginRet ret = new WXUserLoginRet();
                ret.ret = 1;
                ret.flag = eFlag.Login_NotRegisterRealName;
                ret.msg = "RegisterRealName failed," + baseRet.msg;
                ret.open_id = ctx.loginRet.open_id;
                reportLoginStat(ctx.loginType, ret, null, ctx.startTime, true);
                notifyGameLogin(ret, ctx.loginType);
            }
        }
    }


    /**
     * Turns the user info answer into a relation result with info_type 1, falling back to the
     * local person cache on network-type errors.
     */
    private class RelationInfoCallback implements ResponseCallback {
        private RelationContext context;

        public RelationInfoCallback(RelationContext ctx) {
            this.context = ctx;
        }

        public void onUserInfoResponse(WxUserInfoResponse response) {
            Logger.info("YSDK_USER_WX", response.toString());
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.info_type = 1;
            relationRet.platform = 2;


            if (response.ret == 0) {
                // A successful answer without a person is reported as Relation_RelationNoPerson
                // under ticket 4.
                if (null != response.userInfo) {
                    relationRet.ret = 0;
                    relationRet.flag = 0;
                    relationRet.msg = "wx query user info succ!";
                    relationRet.persons.add(response.userInfo);

                    reportUserInfoStat(0, relationRet.flag, relationRet.msg, this.context.openId, null, System.currentTimeMillis());
                } else {
                    relationRet.ret = 1;
                    relationRet.flag = eFlag.Relation_RelationNoPerson;
                    relationRet.msg = response.toString();

                    reportUserInfoStat(4, relationRet.flag, relationRet.msg, this.context.openId, null, System.currentTimeMillis());
                }
            } else if ((100000 == response.errorCode) || (100101 == response.errorCode) || (100102 == response.errorCode) || (-65 == response.errorCode)) {

                UserInfo userInfo = WxUserTable.getPersonInfo(this.context.openId);
                if ((null != userInfo) && (!StringUtils.isEmpty(userInfo.openId))) {
                    relationRet.ret = 0;
                    relationRet.flag = 0;
                    relationRet.msg = "wx query user info succ from local cache!";
                    relationRet.persons.add(userInfo);

                    reportUserInfoStat(1, relationRet.flag, relationRet.msg, this.context.openId, null, System.currentTimeMillis());
                } else {
                    relationRet.ret = 1;
                    relationRet.flag = 100105;
                    relationRet.msg = "wx query user info from local cache failed!" + response.toString();

                    reportUserInfoStat(2, relationRet.flag, relationRet.msg, this.context.openId, null, System.currentTimeMillis());
                }
            } else {
                relationRet.ret = 1;
                relationRet.flag = 100105;
                relationRet.msg = response.toString();

                reportUserInfoStat(4, relationRet.flag, relationRet.msg, this.context.openId, null, System.currentTimeMillis());
            }
            // An explicit listener receives the result; otherwise it goes to the module's
            // UserListener.
            if (null != this.context.listener) {
                Logger.info("notify relation to :" + this.context.listener.toString());
                this.context.listener.OnRelationNotify(relationRet);
            } else {
                notifyGameRelation(relationRet);
            }
        }

        @Override
        public void onResponse(Object baseResponseData) {
            onUserInfoResponse((WxUserInfoResponse) baseResponseData);
        }
    }

    /**
     * Per-query state. openId is set only when the request is sent, and the callback uses it for
     * stats and the cache lookup.
     */
    private class RelationContext {
        public long startTime = 0L;
        public String openId = "";
        public UserRelationListener listener = null;
    }
}
