/*
 * Gives callers one shared entry point to the anti-addiction feature. The first getInstance call
 * asks ModuleManager for the module registered as "antiAddiction" and keeps it if it implements
 * AntiAddictionInterface. Every other method forwards to that module. When no such module was
 * found, the boolean methods return false and the void methods do nothing, so callers need no null
 * checks. The lookup happens only once, so a module that fails to load on the first call stays
 * absent for the life of the process.
 */
package com.tencent.ysdk.module.AntiAddiction;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

import org.json.JSONObject;

/**
 * 防沉迷系统相关接口
 */
public class AntiAddictionApi {

    // interface implement
    private AntiAddictionInterface antiAddictionImpl = null;

    /**
     * Volatile so that a thread that sees a non-null instance also sees the impl field written
     * before the instance was published.
     */
    private volatile static AntiAddictionApi mInstance = null;

    public static AntiAddictionApi getInstance() {
        if (mInstance == null) {
            synchronized (AntiAddictionApi.class) {
                if (mInstance == null) {
                    // Built in a local variable and published only after antiAddictionImpl is set,
                    // so no other thread can see the singleton half configured.
                    AntiAddictionApi apiInstance = new AntiAddictionApi();
                    // init impl
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        // getModule loads modules on demand, and "antiAddiction" is not in
                        // ModuleManager.initModules, so this call is what first creates the
                        // module.
                        BaseModule baseModule = moduleManager.getModule("antiAddiction");
                        if (baseModule instanceof AntiAddictionInterface) {
                            apiInstance.antiAddictionImpl = (AntiAddictionInterface) baseModule;
                        } else {
                            // Reached when the module is absent or of another type; the instance
                            // is still published with a null impl, which turns every later call
                            // into a no-op.
                            Logger.print("YSDK_AntiAddiction", "getModuleByName anti addiction bad");
                        }
                    }

                    mInstance = apiInstance;
                }
            }
        }
        return mInstance;
    }

    /**
     * 防沉迷登录规则校验
     * @param jsonObject 登录态打包后的数据 做出合规校验
     */
    public boolean checkAntiAddictionLoginRules(JSONObject jsonObject, LoginAntiAddictCallBack loginAntiAddictCallBack) {
        // When the module is absent this returns false, and loginAntiAddictCallBack is not passed
        // on anywhere, so callers must not wait on it in that case.
        if (null != antiAddictionImpl) {
            return antiAddictionImpl.checkAntiAddictionLoginRules(jsonObject, loginAntiAddictCallBack);
        } else {
            Logger.print("YSDK_RealName", "realNameInterfaceImp bad");
        }
        return false;
    }


    /**
     * 设置游戏开始
     *
     * @return 防沉迷模块未加载时返回false
     */
    public boolean setGameStart() {
        if (null != antiAddictionImpl) {
            return antiAddictionImpl.setGameStart();
        }
        return false;
    }

    /**
     * 设置游戏结束
     *
     * @return 防沉迷模块未加载时返回false
     */
    public boolean setGameEnd() {
        if (null != antiAddictionImpl) {
            return antiAddictionImpl.setGameEnd();
        }
        return false;
    }

    /**
     * 防沉迷系统指令的上报
     *
     * @see AntiAddictRet
     */
    public void reportExecuteInstruction(AntiAddictRet antiAddictRet, long callBackTime) {
        if (null != antiAddictionImpl) {
            antiAddictionImpl.reportExecute(antiAddictRet, callBackTime);
        }
    }

    /**
     * 设置防沉迷系统的指令接口
     *
     * @see AntiAddictListener
     */
    public void setAntiAddictListener(AntiAddictListener antiAddictListener) {
        if (null != antiAddictionImpl) {
            antiAddictionImpl.setAntiAddictionListener(antiAddictListener);
        }
    }

    /**
     * 设置认证中心关闭的回调
     */
    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener realNameRegisterWindowCloseListener) {
        if (null != antiAddictionImpl) {
            antiAddictionImpl.setRegisterWindowClose(realNameRegisterWindowCloseListener);
        }
    }

    /**
     * 可重新设置游戏开始时间的接口，游戏从后台唤起到前台时调用
     */
    public void resetGameStartFromBackground() {
        if (null != antiAddictionImpl) {
            antiAddictionImpl.resetGameStartFromBackground();
        }
    }

    /**
     * 设置游戏进入后台
     */
    public void setGameBackground() {
        if (null != antiAddictionImpl) {
            antiAddictionImpl.setGameBackground();
        }
    }

    /**
     * 控制log的开关
     * @param debug 是否打印log
     */
    public void setLogEnable(boolean debug) {
        if (null != antiAddictionImpl) {
            antiAddictionImpl.setLogEnable(debug);
        }
    }
}
