package com.tencent.ysdk.module.user.impl.guest;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.UserModuleApi;

@YSDKSupportVersion("1.2.3")
public class GuestUserFacade {

    private static volatile GuestUserFacade instance;

    private UserModuleApi module;

    private GuestUserFacade() {
    }

    /**
     * The module is looked up only once. If "user_guest" is not registered at the first call, the
     * facade stays without a module.
     */
    public static GuestUserFacade getInstance() {
        if (instance == null) {
            synchronized (GuestUserFacade.class) {
                if (instance == null) {
                    // Built in a local and published only when complete, so the volatile read
                    // never sees a half-set facade.
                    GuestUserFacade facade = new GuestUserFacade();

                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        BaseModule module = moduleManager.getModule("user_guest");

                        if (module != null && module instanceof UserModuleApi) {
                            facade.module = (UserModuleApi) module;
                        }
                    }
                    instance = facade;
                }
            }
        }
        return instance;
    }

    /**
     * Starts a guest login; does nothing when the guest module is unavailable.
     */
    public void login() {
        if (null != module) {
            module.login();
        }
    }

    /**
     * Logs the guest user out; does nothing when the guest module is unavailable.
     */
    public void logout() {
        if (module != null) {
            module.logout();
        }
    }

    /**
     * Returns the last guest login record.
     *
     * @return UserLoginRet, or an error result when the guest module is unavailable
     */
    public UserLoginRet getLoginRecord() {
        UserLoginRet ret;
        if (module != null) {
            ret = module.getLoginRecord();
        } else {
            ret = new UserLoginRet();
            ret.ret = 1;
            // Flag 1005 marks that the guest module is unavailable.
            ret.flag = 1005;
        }
        return ret;
    }

    /**
     * Sets the user listener.
     *
     * @param listener listener
     */
    public void setUserListener(UserListener listener) {
        if (module != null) {
            module.setLoginListener(listener);
        }
    }
}
