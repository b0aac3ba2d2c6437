/*
 * Static-access facade over the user module. getInstance builds the singleton once with
 * double-checked locking. It looks up module "user" in ModuleManager and keeps it only if it
 * implements UserInterface. Each instance method forwards to that module; without it, methods do
 * nothing or return a fallback such as null, false, an empty string, ePlatform.None or a result
 * with ret 1. onResume sets a flag that getLoginRecord(UserLoginRet) checks first. A static queue
 * separately collects internal login listeners, such as the stat module's, handed out by
 * getInnerLoginListener, and reportGameRoleInfo turns role data into a stats event.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.stat.StatReporter;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@YSDKSupportVersion("1.0.0")
public class UserApi {

    /**
     * volatile so a thread outside the lock sees the fully built instance once it is published.
     */
    private static volatile UserApi instance;
    private UserInterface userInterface;
    public final static String LOG_TAG = "YSDK UserAPI";
    private static volatile ConcurrentLinkedQueue innerLoginListeners = new ConcurrentLinkedQueue();

    private UserApi() {
    }

    /**
     * 获取单例对象
     */
    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    // The object is fully set up in tmp before being assigned to instance, so
                    // other threads never see it half initialised.
                    UserApi tmp = new UserApi();
                    ModuleManager ym = ModuleManager.getInstance();
                    if (ym != null) {
                        BaseModule module = ym.getModule("user");
                        // If the module is missing or of another type, userInterface stays null
                        // for the singleton's lifetime and is not looked up again.
                        if (module != null && module instanceof UserInterface) {
                            tmp.userInterface = (UserInterface) module;
                            Logger.info("YSDK_DOCTOR", "UserApi");
                        }
                    }
                    instance = tmp;
                }
            }
        }
        return instance;
    }

    /**
     * 登陆
     *
     * @param platform 登录方式
     */
    public void login(ePlatform platform) {
        Logger.info("YSDK_DOCTOR", "login");
        if (userInterface != null) {
            userInterface.login(platform);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        if (userInterface != null) {
            userInterface.logout();
        }
    }

    /**
     * 获取指定平台的平台对象
     *
     * @param platform 登录时的平台
     */
    public Object getPlatformObject(ePlatform platform) {
        // Stays null, with an error logged, when no user module is present.
        Object obj = null;
        if (userInterface != null) {
            obj = userInterface.getPlatformObject(platform);
        } else {
            Logger.error(LOG_TAG, "getPlatformObject userInterfaceImp is null");
        }
        return obj;
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        if (userInterface != null) {
            userInterface.autoLogin();
        }
    }

    /**
     * 切换用户
     *
     * @param clearUserRet 由登录模块处理
     * @return 未初始化登录模块时返回false
     */
    public boolean switchUser(boolean clearUserRet) {
        if (userInterface != null) {
            return userInterface.switchUser(clearUserRet);
        }
        return false;
    }

    /**
     * 获取登录记录
     *
     * @return 登录记录，登录模块未初始化时ret为1
     */
    public UserLoginRet getLoginRecord() {
        UserLoginRet loginInfo;
        if (userInterface != null) {
            loginInfo = userInterface.getLoginRecord();
        } else {
            loginInfo = new UserLoginRet();
            // Without a user module, the record is a default UserLoginRet with ret set to 1.
            loginInfo.ret = 1;
        }
        return loginInfo;
    }

    /**
     * Becomes true only through onResume with a user module present, and nothing here sets it back
     * to false, including onPause.
     */
    private boolean resumed = false;

    /**
     * 拉取平台保存的最新的登录态，先判断是否调用onResume
     *
     * @param userRet
     * @return 返回userRet的平台
     */
    public int getLoginRecord(UserLoginRet userRet) {
        if (resumed) {
            if (userInterface != null) {
                // copy adds the record's tokens to whatever tokens userRet already holds.
                userRet.copy(userInterface.getLoginRecord());
            } else {
                userRet.platform = ePlatform.None.val();
                userRet.ret = 1;
                userRet.flag = eFlag.Login_TokenInvalid;
            }
        } else {
            Logger.error(LOG_TAG, "YSDKApi.onResume hava not beed called");
            userRet.ret = 1;
            userRet.flag = eFlag.Login_TokenInvalid;
            userRet.platform = ePlatform.None.val();
            userRet.msg = "YSDKApi.onResume hava not beed called";
        }
        // The platform code of the filled record, or ePlatform.None's value in both fallback
        // cases.
        return userRet.platform;
    }

    /**
     * 设置用户回调
     *
     * @param listener 交给登录模块保存
     */
    public void setUserListener(UserListener listener) {
        Logger.info("YSDK_DOCTOR", "setUserListener");
        if (userInterface != null) {
            userInterface.setUserListener(listener);
        }
    }

    /**
     * 处理Intent回调
     *
     * @param intent 从外部setIntent需要传递到handleIntent
     */
    public void handleIntent(Intent intent) {
        if (userInterface != null) {
            userInterface.handleIntent(intent);
        }
    }

    /**
     * 从平台登录态获取注册渠道号
     */
    public String getRegisterChannelId() {
        String regChannel = "";
        if (userInterface != null) {
            regChannel = userInterface.getRegisterChannelId();
        }
        return regChannel;
    }

    /**
     * 每个对应的Activity都需要调用
     */
    public void onResume(Activity activity) {
        if (userInterface != null) {
            userInterface.onResume(activity);
            // Set only after the module's onResume has run; with no module the flag stays false.
            resumed = true;
        }

    }

    /**
     * 每个对应的Activity都需要调用
     */
    public void onPause(Activity activity) {
        if (userInterface != null) {
            userInterface.onPause(activity);
        }
    }


    /**
     * 把onActivityResult回调传递给登录模块
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (userInterface != null) {
            userInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 查询该平台的用户信息
     */
    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        if (userInterface != null) {
            userInterface.queryUserInfo(platform, listener);
        }
    }

    /**
     * 获取登陆平台类型
     *
     * @return 返回详见ePlatform系列
     */
    public ePlatform getLoginPlatform() {
        ePlatform platfrom = ePlatform.None;
        if (userInterface != null) {
            platfrom = userInterface.getLoginPlatform();
        }
        return platfrom;
    }

    /**
     * 获取启动平台类型
     *
     * @return 返回详见ePlatform系列
     */
    public ePlatform getStartPlatform() {
        ePlatform platfrom = ePlatform.None;
        if (userInterface != null) {
            platfrom = userInterface.getStartPlatform();
        }
        return platfrom;
    }

    /**
     * setUserInnerLoginListener
     * <采用 ConcurrentLinkedQueue保证线程安全>
     *
     * @param listener 监听器
     * @return 是否添加成功
     */
    public static boolean setUserInnerLoginListener(UserLoginListener listener) {
        // A null listener or queue is rejected with false.
        if (null == listener || null == innerLoginListeners) {
            Logger.debug(LOG_TAG, "mInnerListener or innerListener is null");
            return false;
        } else {
            // Duplicates are detected with the queue's contains, i.e. by equals, and rejected with
            // false.
            if (innerLoginListeners.contains(listener)) {
                Logger.debug(LOG_TAG, "add innerListener again");
                return false;
            } else {
                Logger.debug(LOG_TAG, "add innerListener");
                innerLoginListeners.add(listener);
                return true;
            }
        }
    }

    public static ConcurrentLinkedQueue getInnerLoginListener() {
        // Hands out the live queue itself, so callers iterate or change the same collection.
        return innerLoginListeners;
    }


    /**
     * 上报游戏角色相关信息
     *
     * @param zoneId  大区id
     * @param zoneName 大区名字
     * @param roleId  角色id
     * @param roleName 角色名称
     * @param roleCTime 角色创建时间
     * @param roleLevel 角色等级
     * @param roleLevelMTime 角色等级最近修改时间
     * @param params 扩展参数，可为null
     */
    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName, long roleCTime, long roleLevel, long roleLevelMTime, HashMap params) {
        try {
            // Every value is stored as a string; numeric fields go through String.valueOf, e.g.
            // roleLevel 30 becomes "30".
            HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("zoneId", zoneId);
            extra.put("zoneName", zoneName);
            extra.put("roleId", roleId);
            extra.put("roleName", roleName);
            extra.put("roleCTime", String.valueOf(roleCTime));
            extra.put("roleLevel", String.valueOf(roleLevel));
            extra.put("roleLevelMTime", String.valueOf(roleLevelMTime));

            // Entries in params override the fixed keys of the same name, e.g. a "roleLevel" entry
            // in params replaces the one built above.
            if (params != null) {
                extra.putAll(params);
            }
            StatReporter.reportEvent("YSDK_User_Role_Info", 0, "user role info", extra, System.currentTimeMillis(), true);
        } catch (Exception e) {
            // Any exception while building or sending is passed to StatReporter instead of being
            // thrown to the caller.
            StatReporter.reportException(null, e);
        }
    }

}
