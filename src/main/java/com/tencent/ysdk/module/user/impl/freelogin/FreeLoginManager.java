/*
 * Process-wide front for the free-login backend. It looks up the module registered as
 * user_free_login once, forwards login, logout and activity results to it, and does nothing when
 * that module is absent. It also keeps the login info string delivered by FreeLoginInfoActivity,
 * together with the cloud user id and token parsed from it. The platform passed to login is
 * remembered and stamped onto the record returned by getLoginRecord and onto login callbacks,
 * which pass through this object on their way to the game's listener.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.UserModuleApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免登录管理类
 */
@YSDKSupportVersion("1.3.3")
public class FreeLoginManager implements UserListener {
    /**
     * Null when no user_free_login module is registered; each delegating method checks it first
     * and then does nothing or returns a default.
     */
    private UserModuleApi freeLoginModule;
    private String loginInfo;
    private String cloudUserId;
    private String cloudToken;
    private ePlatform platform; //记录当前登录方式
    private UserListener listener; //记录真实游戏方的登录回调

    private FreeLoginManager() {
    }

    private static volatile FreeLoginManager instance = null;

    public static FreeLoginManager getInstance() {
        if (instance == null) {
            synchronized (FreeLoginManager.class) {
                // The instance is published only after its module field is set, and volatile makes
                // that final write visible to the unlocked check above.
                if (instance == null) {
                    FreeLoginManager tmp = new FreeLoginManager();
                    ModuleManager mm = ModuleManager.getInstance();
                    if (mm != null) {
                        BaseModule module = mm.getModule("user_free_login");
                        if (module != null && (module instanceof UserModuleApi)) {
                            tmp.freeLoginModule = (UserModuleApi) module;
                        }
                    }
                    instance = tmp;
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前登录方式
     */
    public void login(ePlatform platform) {
        this.platform = platform;
        if (freeLoginModule == null) {
            return;
        }
        freeLoginModule.login();
    }

    /**
     * 本地拉起其他登录
     */
    public void loginWithLocalRecord(boolean auto) {
        if (freeLoginModule == null) {
            return;
        }
        freeLoginModule.loginWithLocalRecord(auto);
    }

    /**
     * 本地拉起其他登录
     */
    public void loginWithLaunchRecord() {
        if (freeLoginModule == null) {
            return;
        }
        freeLoginModule.loginWithLaunchRecord();
    }

    /**
     * 退出登录
     */
    public void logout() {
        if (freeLoginModule == null) {
            return;
        }
        freeLoginModule.logout();
    }

    /**
     * 返回登录态
     */
    public UserLoginRet getLoginRecord() {
        UserLoginRet loginRet;
        // Without a module, or before login has recorded a platform, a failure record with ret 1
        // and flag 1005 is returned instead.
        if (freeLoginModule == null || platform == null) {
            loginRet = new UserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 1005;
        } else {
            // The module's record carries the type 6 token added when a free-login result arrives.
            // Its platform and that token's type are rewritten to match the login mode: 3 for WX
            // and 1 otherwise.
            loginRet = freeLoginModule.getLoginRecord();
            loginRet.platform = platform.val();
            int tokenType;
            if (platform == ePlatform.WX) {
                tokenType = 3;
            } else {
                tokenType = 1;
            }
            loginRet.getTokenByType(6).type = tokenType;
        }
        return loginRet;
    }


    /**
     * 设置登录回调,这里的listener是真实游戏方的listener
     */
    public void setLoginListener(UserListener listener) {
        this.listener = listener;
        if (freeLoginModule == null) {
            return;
        }
        // Registers this manager, not the game's listener, with the module, so results pass
        // through OnLoginNotify and receive the recorded platform.
        freeLoginModule.setLoginListener(this);
    }

    /**
     * 处理返回
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (freeLoginModule != null) {
            return freeLoginModule.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * 是否为带登录信息的非游客平台登录
     */
    public boolean isPlatformLogin(int platform) {
        // True only when login info was received and the given platform value is not Guest; an
        // empty info string gives false for any platform.
        if (!StringUtils.isEmpty(loginInfo)) {
            if (platform != ePlatform.Guest.val()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取到登录信息
     */
    public void parseLoginInfo(String info) {
        // The raw string is kept even when it is empty or invalid JSON. On a parse failure, the
        // cloud id and token keep their earlier values.
        loginInfo = info;
        if (!StringUtils.isEmpty(info)) {
            try {
                JSONObject jo = new JSONObject(info);
                // optString yields an empty string when a key is absent.
                cloudUserId = jo.optString("cloudUserID");
                cloudToken = jo.optString("cloudToken");
            } catch (JSONException e) {
                Logger.logException("sandbox", e);
            }
        }
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public String getLoginInfo() {
        return loginInfo;
    }

    public String getOfferId() {
        String offerId = "";
        try {
            // Parses the stored info again on every call; a JSON error is logged and the empty
            // default is returned.
            JSONObject jo = new JSONObject(loginInfo);
            offerId = jo.optString("offerid");
        } catch (JSONException e) {
            Logger.logException("sandbox", e);
        }
        return offerId;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        if (ret != null) {
            //统一走真实登录方式
            ret.platform = platform.val();
        }
        if (listener != null) {
            listener.OnLoginNotify(ret);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (listener != null) {
            listener.OnWakeupNotify(ret);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        if (listener != null) {
            listener.OnRelationNotify(ret);
        }
    }
}
