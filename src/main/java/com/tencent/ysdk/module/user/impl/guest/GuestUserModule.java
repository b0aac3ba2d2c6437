/*
 * Handles guest login for the user module. login() posts message 1 to a handler on the UI-thread
 * looper. The handler calls loginAsync, which takes the last guest identity from a cache, or from
 * GuestUserDao when the cache is empty, and queues a verify request with its open id and
 * registration channel. LoginCallback turns the reply into a GuestLoginRet, applies the
 * anti-addiction check, then saves, notifies the listener and reports statistics. cachedLoginRet
 * is the shared state: it is filled lazily, replaced on save and cleared on logout. init() must
 * run before login(), since the handler is created only there.
 */
package com.tencent.ysdk.module.user.impl.guest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.thread.ThreadManager;
import com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.UserModuleApi;
import com.tencent.ysdk.module.user.impl.guest.http.GuestLoginResponse;
import com.tencent.ysdk.module.user.impl.guest.http.GuestVerifyLoginRequest;
import com.tencent.ysdk.module.user.impl.guest.storage.GuestUserDao;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends BaseModule implements UserModuleApi {

    public static final String LOG_TAG = "YSDK_USER_GUEST";

    private UserListener userListener;
    private Handler handler;
    /**
     * Null means not loaded yet; getGuestLoginRet fills it from storage on first use.
     */
    private GuestLoginRet cachedLoginRet = null;


    @Override
    public void init() {
        super.init();
        Logger.log(LOG_TAG, "GuestUserModule init start");
        Looper looper = YSDKFramework.getInstance().getThreadLooper(ThreadManager.THREAD_UI);
        // login() only posts messages here, so the request setup in loginAsync runs on the UI
        // looper, not on the caller's thread.
        handler = new LoginHandler(looper);
        Logger.log(LOG_TAG, "GuestUserModule init end");
    }

    @Override
    public void login() {
        Logger.log("YSDK_DOCTOR", "Guest OK-login");
        Message msg = new Message();
        // 1 is the only message LoginHandler acts on.
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void loginAsync() {
        Logger.log("YSDK_DOCTOR", "Guest OK-loginAsync");
        // Seconds, not milliseconds; taken when the request is built and later given to
        // reportLogin as the event time.
        long timestamp = System.currentTimeMillis() / 1000;

        LoginCallback callback = new LoginCallback(timestamp);
        // With an empty table queryLatest still returns a new blank GuestLoginRet, so current is
        // never null here.
        GuestLoginRet current = getGuestLoginRet();
        GuestVerifyLoginRequest request = new GuestVerifyLoginRequest(current.open_id, current.getRegChannel(), callback);

        RequestManager.getInstance().addRequest(request);
    }

    private GuestLoginRet getGuestLoginRet() {
        Logger.log(LOG_TAG, "getGuestLoginRet");
        // Storage is read only while the cache is empty, so later calls reuse the same object
        // until a save or logout.
        if (null == cachedLoginRet) {
            cachedLoginRet = readLastLoginRetFromDb();
        }

        return cachedLoginRet;
    }

    private GuestLoginRet readLastLoginRetFromDb() {
        Logger.log(LOG_TAG, "read Last GuestUserLoginRet Form DB");
        return GuestUserDao.queryLatest();
    }

    private void notifyLoginRet(GuestLoginRet ret) {
        // A null result becomes a GUEST_LoginFail record, so the listener still gets a failure
        // instead of nothing.
        if (null == ret) {
            ret = new GuestLoginRet();
            ret.ret = 1;
            ret.flag = eFlag.GUEST_LoginFail;
            ret.msg = "notify game login ret is null";
        }

        ret.setLoginType(UserLoginRet.LOGIN_TYPE_AUTH);
        // Without a listener the result is dropped; nothing keeps it for a listener set later.
        if (userListener != null && null != ret) {
            userListener.OnLoginNotify(toUserLoginRet(ret));
        }
    }

    private boolean saveLoginRetToDb(GuestLoginRet ret) {
        Logger.log(LOG_TAG, "save saveGuestLoginRetToDB To DB");
        // The cache is set before the write, so getLoginRecord serves the new record in this
        // process even when saveOrUpdate returns false.
        cachedLoginRet = ret;
        return GuestUserDao.saveOrUpdate(ret);
    }

    @Override
    public void logout() {
        Logger.log(LOG_TAG, "Guest OK-logout");
        // Blanks pf, pf_key and regc in every stored row but keeps the rows and their open_id.
        // With the cache cleared, the next login reads such a row back and sends that open_id
        // again.
        int result = GuestUserDao.clearLoginRet();
        cachedLoginRet = null;
        Logger.log("logoutAsync userNum:" + result);
    }

    @Override
    public void loginWithLocalRecord(boolean auto) {
        Logger.log("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.log("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.log("YSDK_DOCTOR", "Guest OK-handleIntent");
        return null;
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.log("YSDK_DOCTOR", "Guest OK-getLoginRecord");
        // The first call may read storage through the cache; with no stored row the result wraps a
        // blank record.
        return toUserLoginRet(getGuestLoginRet());
    }

    private UserLoginRet toUserLoginRet(GuestLoginRet ret) {
        Logger.log(LOG_TAG, "GuestUserLoginRet2UserLoginRet");
        // The platform is always Guest; a token carrying guestToken is added only when ret is
        // non-null.
        UserLoginRet userLoginRet = new UserLoginRet(ret);
        userLoginRet.platform = ePlatform.Guest.val();
        if (ret != null) {
            UserToken token = new UserToken();
            token.type = 5;
            token.value = ret.guestToken;
            userLoginRet.token.add(token);
        }

        return userLoginRet;
    }

    private void reportLogin(GuestLoginRet loginRet, long time) {
        Logger.log("reportGuestLogin");
        Map<String, String> extInfo = new HashMap<>();
        // The puts sit in a try, so if one throws, the partly filled map is still reported.
        try {
            extInfo.put("isFirst", String.valueOf(loginRet.getUserType()));
            extInfo.put("channel", YSDKFramework.getInstance().getChannelId());
            extInfo.put("regChannel", loginRet.getRegChannel());
            extInfo.put("offerid", YSDKFramework.getInstance().getOfferId());
            extInfo.put("loginPlatform", "guest");
            extInfo.put("loginType", "6");
            extInfo.put("loginErrorCode", String.valueOf(loginRet.flag));
            extInfo.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only eFlag.Succ picks the success event; any other flag is reported as a failure.
        if (loginRet.flag == eFlag.Succ) {
            StatReporter.report("YSDK_User_Login_Success", loginRet.flag, loginRet.msg, ePlatform.Guest.val(), loginRet.open_id, extInfo, time, true, AnalyticsCategory.Click, "");
        } else {
            StatReporter.report("YSDK_User_Login_Fail", loginRet.flag, loginRet.msg, ePlatform.Guest.val(), loginRet.open_id, extInfo, time, true, AnalyticsCategory.Click, "");
        }
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        // Always a new empty record.
        return new GuestLoginRet();
    }

    @Override
    public void setLoginListener(UserListener listener) {
        Logger.log("YSDK_DOCTOR", "Guest OK-setUserListener");
        this.userListener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.log("YSDK_DOCTOR", "Guest OK-queryUserInfo");
        UserRelationRet ret = new UserRelationRet();
        // Always answers with a failed, no-person result. A passed listener takes priority over
        // userListener; with neither set, the result is dropped.
        ret.info_type = 1;
        ret.platform = ePlatform.Guest.val();
        ret.ret = 1;
        ret.flag = eFlag.Relation_RelationNoPerson;
        if (null != listener) {
            Logger.log("notify relation to :" + listener.toString());
            listener.OnRelationNotify(ret);
        } else if (null != userListener) {
            userListener.OnRelationNotify(ret);
        }
    }

    @Override
    public Object getPlatformObject() {
        return ePlatform.Guest.val();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Runs on the looper given in init and ignores every message other than 1.
     */
    private class LoginHandler extends Handler {

        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logger.log(LOG_TAG, "loginAsync");
                    loginAsync();
                    break;
            }
        }
    }

    /**
     * One instance per request; timestamp keeps that request's start time in seconds for
     * reportLogin.
     */
    private class LoginCallback implements ResponseCallback {

        private long timestamp = 0;

        public LoginCallback(long timestamp) {
            this.timestamp = timestamp;
        }

        public void onLoginResult(final GuestLoginResponse response) {
            // Only errorCode 0 parses the reply; any other value goes to the failure branch.
            if (response.errorCode == 0) {
                final GuestLoginRet loginRet = new GuestLoginRet();
                loginRet.fromResponse(response);

                // When the check returns true, the outcome is left to the callbacks below and this
                // method returns at once. This avoids saving, notifying and reporting on this path
                // too.
                if (AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(response.judgeLoginData, new LoginAntiAddictCallBack() {
                    @Override
                    public void onRegisterRealName() {
                        // The real-name case turns the result into a failure and does not save it,
                        // so the cache and stored row keep the previous login.
                        loginRet.ret = 1;
                        loginRet.flag = eFlag.Login_NeedRegisterRealName;
                        notifyLoginRet(loginRet);
                        reportLogin(loginRet, timestamp);
                    }

                    @Override
                    public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
                        // Same save, notify, report order as the direct path.
                        saveLoginRetToDb(loginRet);
                        notifyLoginRet(loginRet);
                        reportLogin(loginRet, timestamp);
                    }
                })) {
                    return;
                }

                // Saving first sets the cache, so a listener that calls getLoginRecord inside
                // OnLoginNotify already sees this login.
                saveLoginRetToDb(loginRet);
                notifyLoginRet(loginRet);
                reportLogin(loginRet, timestamp);
            } else {
                // The reply's errorCode and msg are copied into a failure record. Nothing is
                // saved, so the earlier cached record remains.
                GuestLoginRet loginRet = new GuestLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 100105;
                loginRet.errorCode = response.errorCode;
                loginRet.msg = response.msg;
                notifyLoginRet(loginRet);
                reportLogin(loginRet, timestamp);
            }
        }

        @Override
        public void onResponse(Object response) {
            // The cast is unconditional; a response of any other type throws ClassCastException.
            onLoginResult((GuestLoginResponse) response);
        }
    }

}
