/*
 * Free-login backend that exchanges the stored login info for a session through a network request.
 * login posts a message to a handler on the UI thread looper, and the handler sends a
 * FreeLoginRequest carrying FreeLoginManager's login info. The LoginCallback turns the response
 * into a FreeLoginResult, stores it as the login record, notifies the listener and reports a stat
 * event. Calls for local or launch records, wakeup intents, user info and the platform object only
 * log an error and return null or nothing. The stored record persists until logout clears it.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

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
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.UserModuleApi;
import com.tencent.ysdk.module.user.impl.freelogin.model.FreeLoginRequest;
import com.tencent.ysdk.module.user.impl.freelogin.model.FreeLoginResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 免登录
 */
public class FreeLoginUserModule extends BaseModule implements UserModuleApi {
    public static final String LOG_TAG = "YSDK_FREE_LOGIN";
    private Handler handler;
    /**
     * Set through setLoginListener; FreeLoginManager registers itself here, so results reach the
     * game through it.
     */
    private UserListener loginListener;
    /**
     * Last result delivered to the listener, or the empty placeholder created by getLoginRecord;
     * null after logout.
     */
    private UserLoginRet loginRecord;

    public FreeLoginUserModule() {
        super.init();
        Logger.info(LOG_TAG, "FreeLoginUserModule init start");
        // The handler runs on the UI thread looper, so requestFreeLogin starts on that thread
        // whichever thread calls login.
        Looper looper = YSDKFramework.getInstance().getThreadLooper(ThreadManager.THREAD_UI);
        handler = new MessageHandler(looper);
        Logger.info(LOG_TAG, "FreeLoginUserModule init end");
    }

    /**
     * 请求免登录
     */
    private void requestFreeLogin() {
        Logger.info("YSDK_DOCTOR", "free login OK-loginAsync");
        // Start time in whole seconds, carried by the callback so the stat event records when the
        // request began.
        long nowTime = System.currentTimeMillis() / 1000;
        LoginCallback callback = new LoginCallback(nowTime);
        FreeLoginRequest request = new FreeLoginRequest(FreeLoginManager.getInstance().getLoginInfo(), callback);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * 上报登录数据
     */
    private void reportLoginEvent(FreeLoginResult result, long beginTime) {
        Logger.log("reportFreeLoginEvent");
        Map<String, String> eventTimeMap = new HashMap<String, String>();
        try {
            // If a lookup here throws, the error is logged and the event is still sent with the
            // keys filled in so far.
            eventTimeMap.put("isFirst", String.valueOf(result.getUserType()));
            eventTimeMap.put("channel", YSDKFramework.getInstance().getChannelId());
            eventTimeMap.put("regChannel", result.getRegChannel());
            eventTimeMap.put("offerid", YSDKFramework.getInstance().getOfferId());
        } catch (Exception e) {
            Logger.logException("sandbox", e);
        }
        StatReporter.reportEvent("YSDK_User_Login_LocalLogin_FREELOGIN", result.flag, result.msg, 7, result.open_id, eventTimeMap, beginTime, true);
    }

    /**
     * 返回登录结果
     */
    private void notifyLoginResult(FreeLoginResult result) {
        // A null result becomes a failure with flag Login_Free_Login_Auth_Failed, so the listener
        // never receives null.
        if (null == result) {
            result = new FreeLoginResult();
            result.ret = 1;
            result.flag = eFlag.Login_Free_Login_Auth_Failed;
            result.msg = "notify game login ret is null";
        }
        result.setLoginType(UserLoginRet.LOGIN_TYPE_AUTH);
        UserLoginRet ret = convertToUserLoginRet(result);
        // The record is stored before notifying, so getLoginRecord called from inside the listener
        // already returns it.
        loginRecord = ret;
        if (null != loginListener) {
            loginListener.OnLoginNotify(ret);
        }
    }

    /**
     * 转换返回结构
     */
    private UserLoginRet convertToUserLoginRet(FreeLoginResult result) {
        Logger.info(LOG_TAG, "GuestUserLoginRet2UserLoginRet");
        UserLoginRet loginRet = new UserLoginRet(result);
        // The platform is set to FreeLogin here; FreeLoginManager later overwrites it with the
        // platform chosen by the game.
        loginRet.platform = ePlatform.FreeLogin.val();
        if (result != null) {
            // The token value is stored as type 6, the token whose type
            // FreeLoginManager.getLoginRecord rewrites.
            UserToken token = new UserToken();
            token.type = 6;
            token.value = result.tokenValue;
            loginRet.token.add(token);
        }
        return loginRet;
    }

    /**
     * 消息handler
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1, posted by login, is handled; other codes are ignored.
            switch (msg.what) {
                case 1:
                    Logger.info(LOG_TAG, "loginAsync");
                    requestFreeLogin();
                    break;
            }
        }
    }

    /**
     * 登录回调接口
     */
    private class LoginCallback implements ResponseCallback<FreeLoginResponse> {
        private long startTime = 0;

        public LoginCallback(long start) {
            startTime = start;
        }

        @Override
        public void onResponse(FreeLoginResponse response) {
            // A zero ret parses the response into a result. Any other ret yields a failure with
            // flag 100105 and the server's errmsg. Both paths notify the listener before
            // reporting.
            if (response.ret == 0) {
                FreeLoginResult loginResult = new FreeLoginResult();
                loginResult.parseResponse(response);
                notifyLoginResult(loginResult);
                reportLoginEvent(loginResult, startTime);
            } else {
                FreeLoginResult result = new FreeLoginResult();
                result.ret = 1;
                result.flag = 100105;
                result.msg = response.errmsg;
                notifyLoginResult(result);
                reportLoginEvent(result, startTime);
            }
        }
    }

    /**
     * 终端进行登录
     */
    @Override
    public void login() {
        Logger.info("YSDK_DOCTOR", "Free login OK-login");
        Message msg = new Message();
        // Code 1 is the one MessageHandler maps to requestFreeLogin.
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * 退出登录
     */
    @Override
    public void logout() {
        Logger.info("YSDK", "Free logout!");
        // Clearing the record makes the next getLoginRecord create a fresh empty record.
        loginRecord = null;
    }

    /**
     * 不支持
     */
    @Override
    public void loginWithLocalRecord(boolean auto) {
        Logger.error("YSDK_DOCTOR", "Free login don't support loginWithLocalRecord!");
    }

    /**
     * 不支持
     */
    @Override
    public void loginWithLaunchRecord() {
        Logger.error("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");

    }

    /**
     * 不支持
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.error("YSDK_DOCTOR", "Free login don't support handleIntent!");
        return null;
    }

    /**
     * 返回登录态
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger.info("YSDK", "Free login getLoginRecord");
        // Before any result arrives, an empty record tagged FreeLogin is created and kept, so
        // callers never get null.
        if (null == loginRecord) {
            loginRecord = new UserLoginRet();
            loginRecord.platform = ePlatform.FreeLogin.val();
        }
        return loginRecord;
    }

    /**
     * 不支持
     */
    @Override
    public UserLoginRet getLaunchRecord() {
        Logger.error("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
        return null;
    }

    /**
     * 设置登录的监听器
     */
    @Override
    public void setLoginListener(UserListener listener) {
        loginListener = listener;
    }

    /**
     * 不支持
     */
    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.error("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        // The listener is answered at once with a null result.
        if (null != listener) {
            listener.OnRelationNotify(null);
        }
    }

    /**
     * 不支持
     */
    @Override
    public Object getPlatformObject() {
        Logger.error("YSDK_DOCTOR", "Free login don't support getPlatformObject!");
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false: no activity result is consumed here, and FreeLoginManager passes this
        // value back to its caller.
        return false;
    }

}
