/*
 * Runs the real-name registration flow between the login code, the registration screen and the
 * server, moving work between two framework looper threads. showRegisterPage stores the caller's
 * login identity in fields and posts to the UI looper, which either skips registration by config
 * or starts RegisterRealNameActivity. The screen submits through registerRealName, which posts to
 * the login looper, where the request is filled with the stored identity and queued on the network
 * manager. The server result returns to the screen through the UI looper, and the final outcome
 * reaches the login listener through the login looper. Message codes: 1 opens the page, 2 submits,
 * 3 sends a result to the screen, 4 sends the outcome to login.
 */
package com.tencent.ysdk.module.realName.impl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.realName.RealNameCallback;
import com.tencent.ysdk.module.realName.RealNameService;
import com.tencent.ysdk.module.realName.impl.request.RealNameRegisterRequest;
import com.tencent.ysdk.module.realName.impl.request.RealNameResponse;
import com.tencent.ysdk.module.realName.impl.request.SetRealNameRequest;

public class RealNameModule extends BaseModule implements RealNameService {

    /**
     * Both handlers are created in init, and every post below uses them, so init must run before
     * showRegisterPage, registerRealName or notifyRegisterRealName.
     */
    private Handler uiHandler = null;
    private Handler loginHandler = null;

    /**
     * loginListener receives the final registration outcome and uiListener receives each server
     * reply to a submission; each new call replaces the old one, so only the latest caller is
     * notified.
     */
    private RealNameCallback loginListener = null;
    private RealNameCallback uiListener = null;

    private ePlatform loginPlatform = null;
    /**
     * Set by showRegisterPage and later copied into each submitted request, so a submission made
     * before showRegisterPage sends empty strings and a null platform.
     */
    private String openId = "";
    private String accessToken = "";
    private String nickName = "";

    public RealNameModule() {
        this.name = "realName";
    }

    @Override
    public void init() {

        super.init();

        Logger.info("YSDK_RealName", "RealNameModule init start");
        // 初始化界面回调handler
        Looper uiLooper = YSDKFramework.getInstance().getThreadLooper(0);
        uiHandler = new UiHandler(uiLooper);

        // 初始化登陆模块回调handler
        Looper loginLooper = YSDKFramework.getInstance().getThreadLooper(1);
        loginHandler = new RegisterHandler(loginLooper);
        Logger.info("YSDK_RealName", "RealNameModule init end");
    }

    @Override
    protected void selfCheck() {
        // 检测AndroidManifest.xml中实名Activity的配置
        ManifestChecker.checkManifest();
    }

    /**
     * 获取用户登录平台类型
     *
     * @return 平台类型
     */
    @Override
    public ePlatform getUserLoginPlatform() {
        // Falls back to ePlatform.None rather than returning null before any page has been shown.
        if (null != loginPlatform) {
            return loginPlatform;
        } else {
            Logger.info("YSDK_RealName", "mLoginPlatForm  is null");
            return ePlatform.None;
        }
    }

    /**
     * 获取用户的账号昵称
     * 
     * @return 昵称
     */
    @Override
    public String getUserNickname() {
        if (!StringUtils.isEmpty(nickName)) {
            return nickName;
        } else {
            Logger.info("YSDK_RealName", "mNickName  is null");
            return "";
        }
    }

    /**
     * 打开实名制认证注册界面
     *
     * @param loginPlatform 登陆平台
     * @param openId openid
     * @param accessToken accessToken
     * @param nickName 用户昵称
     * @param realNameCallback 回调接口
     */
    @Override
    public void showRegisterPage(ePlatform loginPlatform, String openId, String accessToken, String nickName,
            RealNameCallback realNameCallback) {
        Logger.info("YSDK_RealName", "platform:" + loginPlatform);
        Logger.info("YSDK_RealName", "openid:" + openId);
        Logger.info("YSDK_RealName", "nickName:" + nickName);
        // The identity fields are set before posting, so the handler threads read this session's
        // values when they run.
        this.loginPlatform = loginPlatform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickName = nickName;
        this.loginListener = realNameCallback;

        // Opening the page is deferred to the UI looper thread through code 1 instead of happening
        // on the caller's thread.
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);

    }

    public void showRegisterPage() {

        // A true switch skips registration: the login side is told ret 0 and flag 0 and no
        // activity starts.
        boolean isSkipRealName = Config.isSwitchEnabled("YSDK_REAL_NAME_SWITCH", false);
        Logger.info("YSDK_RealName", "isSkipRealName:" + isSkipRealName);
        if (isSkipRealName) {
            BaseRet ret = new BaseRet();
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "app skip real name auth ";
            notifyRegisterRealName(ret);
            return;
        }

        Intent intent = new Intent();
        // The current activity serves as both context and launcher, so one must be in the
        // foreground when code 1 is handled.
        intent.setClass(YSDKFramework.getInstance().getCurrentActivity(), RegisterRealNameActivity.class);

        try {
            YSDKFramework.getInstance().getCurrentActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            Logger.info("YSDK_RealName", e.toString());

            VerificationManager.onRealNameFailed();
            
            BaseRet ret = new BaseRet();
            ret.ret = 1;
            ret.flag = 3101;
            ret.msg = "ActivityNotFoundException e " + e.toString();
            notifyRegisterRealName(ret);

        }

    }

    @Override
    public void notifyRegisterRealName(BaseRet obj) {

        // Posts code 4 to the login looper so the login listener runs on that thread whichever
        // thread reports the outcome.
        Message msg = new Message();
        msg.what = 4;
        msg.obj = obj;
        loginHandler.sendMessage(msg);
    }

    public void notifyLoginModule(BaseRet ret)
    {
        Logger.info("YSDK_RealName", "notifyRegisterRealNameToLoginModule");

        // A null result is dropped after the log line and no listener is called.
        if (null != ret) {
            Logger.info("YSDK_RealName", ret.toString());
            if (null != loginListener) {
                Logger.info("YSDK_RealName", "mMaoYangRealNameInnerListener OnRegisterRealNameNotify");
                loginListener.onRegisterRealNameNotify(ret);
            } else {
                Logger.error("YSDK_RealName", "mMaoYangRealNameInnerListener is null");
            }
        }

    }

    @Override
    public void registerRealName(RealNameRegisterRequest request, RealNameCallback listener) {
        Logger.info("YSDK_RealName", "registerRealName");

        uiListener = listener;

        // 发往登陆模块线程
        if (null != request) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = request;
            loginHandler.sendMessage(msg);
        }

    }

    public void registerRealNameAsync(RealNameRegisterRequest param) // 提交实名制信息
    {
        Logger.info("YSDK_RealName", "registerRealNameAsync");

        RegisterResultListener responseListener = new RegisterResultListener();
        // The listener keeps the caller's own request object, and the next lines overwrite its
        // openId, platform and token with the values stored by showRegisterPage.
        responseListener.request = param;

        responseListener.request.openId = openId;
        responseListener.request.platform = loginPlatform;
        responseListener.request.accessToken = accessToken;

        {
            SetRealNameRequest request = new SetRealNameRequest(param, responseListener);

            RequestManager.getInstance().addRequest(request);
        }

    }

    /**
     * Code 3 moves the result onto the UI looper thread before the screen's listener sees it.
     */
    private void postRegisterResultToUi(BaseRet ret) {

        Message msg = new Message();
        msg.what = 3;
        msg.obj = ret;
        uiHandler.sendMessage(msg);
    }

    private void notifyUiListener(BaseRet ret) // 响应服务回包
    {
        Logger.info("YSDK_RealName", "notifyRegisterResultToUiAsync");
        if (null != ret) {
            Logger.info("YSDK_RealName", ret.toString());
            if (null != uiListener) {
                Logger.info("YSDK_RealName", "mUiRealNameInnerListener OnRegisterRealNameNotify");
                uiListener.onRegisterRealNameNotify(ret); // 返回实名制的提交结果
            } else {
                Logger.error("YSDK_RealName", "mUiRealNameInnerListener is null");
            }
        }

    }

    /**
     * Turns a parsed server reply into a BaseRet: flag 0 becomes ret 0 and any other flag becomes
     * ret 1, keeping flag and message. For example, a response flag of 3 gives ret 1 with flag 3.
     */
    private class RegisterResultListener implements ResponseCallback {

        protected RealNameRegisterRequest request = null;

        public void onRegisterResult(RealNameResponse response) // 提交实名制信息返回
        {
            Logger.info(response.toString());

            // With no screen listener registered the result is only logged, and the login listener
            // is not told here.
            if (null != uiListener) {
                BaseRet baseRet = new BaseRet();

                if (0 == response.flag) {
                    baseRet.ret = 0;
                } else {
                    baseRet.ret = 1;
                }

                baseRet.flag = response.flag;
                baseRet.msg = response.msg;

                postRegisterResultToUi(baseRet);

            } else {
                Logger.error("mUiRealNameInnerListener is null");
            }
        }

        @Override
        public void onResponse(Object response) {
            // SetRealNameRequest passes only RealNameResponse objects, so the cast holds for
            // replies from that request.
            onRegisterResult((RealNameResponse) response);
        }

    }

    private class UiHandler extends Handler// 界面回调线程Handler
    {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes meant for the other handler, 2 and 4, fall to default and are ignored here.
            switch (msg.what) {
                case 1: {
                    Logger.info("YSDK_RealName", "showRegisterPageAsync");
                    showRegisterPage();
                    break;
                }

                case 3: {
                    if (msg.obj instanceof BaseRet) {
                        Logger.info("YSDK_RealName", "notifyRegisterResultToUiAsync");
                        BaseRet ret = (BaseRet) msg.obj;
                        notifyUiListener(ret);
                    } else {
                        Logger.error("YSDK_RealName", "notifyRegisterResultToUiAsync is bad");
                    }

                    break;
                }

                default:
                    break;
            }

        }

    }

    private class RegisterHandler extends Handler// 登陆模块回调线程Handler
    {
        public RegisterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 3 fall to default here, since they belong to UiHandler.
            switch (msg.what) {

                case 2: {
                    if (msg.obj instanceof RealNameRegisterRequest) {
                        Logger.info("YSDK_RealName", "registerRealNameAsync");
                        RealNameRegisterRequest param = (RealNameRegisterRequest) msg.obj;
                        registerRealNameAsync(param);
                    } else {
                        Logger.error("YSDK_RealName",
                                "RegisterRealNameRequestPara is bad , not instanceof RegisterRealNameRequestPara");
                    }
                    break;
                }

                case 4:
                    if (msg.obj instanceof BaseRet) {
                        Logger.info("YSDK_RealName", "notifyRegisterRealNameToLoginModuleAsync");
                        BaseRet ret = (BaseRet) msg.obj;
                        notifyLoginModule(ret);
                    } else {
                        Logger.error("YSDK_RealName", "notifyRegisterRealNameToLoginModuleAsync is bad");
                    }
                    break;

                default:
                    break;
            }

        }

    }
}
