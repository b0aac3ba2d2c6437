/*
 * Creates feature modules by reflection and caches them by key in a process-wide singleton. A
 * static table maps each key to a class name. loadModule looks up that name, isModuleAllowed
 * blocks the login and pay modules whose app or offer id is empty, and instantiateModule creates
 * the object, calls init and stores it. initModules loads a fixed set at once, while getModule
 * loads any other mapped key when it is first asked for. runSelfCheck, in test mode only, runs the
 * startup manifest checks and then each loaded module's selfCheck.
 */
package com.tencent.ysdk.module;

import android.app.Activity;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 模块管理类，按需加载模块
 */
public class ModuleManager {

    /**
     * Modules by key; only instances that passed the allow check and init are stored here.
     */
    private final HashMap<String, BaseModule> modules;

    private static final HashMap<String, String> moduleClassNames;

    private static volatile ModuleManager instance;

    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    private ModuleManager() {
        modules = new HashMap<String, BaseModule>();
    }

    /**
     * Loads nine of the mapped keys at once; others, such as "antiAddiction" or "share", load only
     * when getModule first asks for them. Calling this again creates fresh instances that replace
     * the stored ones.
     */
    public void initModules(Activity activity) {
        loadModule("stat");
        loadModule("msgBox");
        loadModule("user_qq");
        loadModule("user_wx");
        loadModule("user_guest");
        loadModule("user");
        loadModule("pay");
        loadModule("immersiveIcon");
        loadModule("h5game");
    }

    public BaseModule getModule(String moduleName) {
        BaseModule baseModule = modules.get(moduleName);
        // A miss triggers one load attempt. If the key is disallowed, its class is absent or the
        // class is not a BaseModule, null is returned and the next call tries again. For example,
        // getModule("pay") with an empty offer id calls onOfferIdMissing on every call.
        if (baseModule == null) {
            loadModule(moduleName);
            baseModule = modules.get(moduleName);
        }
        return baseModule;
    }

    private void registerModule(String moduleKey, BaseModule module) {
        if (module == null) {
            return;
        }
        // The caller's key wins; module.name is used only when the key is null, and a module with
        // neither is dropped.
        if (module.name != null || moduleKey != null) {
            if (moduleKey == null) {
                moduleKey = module.name;
            }
            modules.put(moduleKey, module);
        }
    }

    private void loadModule(String key) {
        instantiateModule(key, moduleClassNames.get(key));
    }

    private void instantiateModule(String key, String className) {

        try {
            if (!isModuleAllowed(key)) {
                return;
            }
            // Needs an accessible no-argument constructor; a missing class or a failed
            // construction lands in the catch blocks below, and nothing is registered.
            Object object = Class.forName(className).newInstance();
            if (!(object instanceof BaseModule)) {
                return;
            }

            BaseModule module = (BaseModule) object;
            // init runs before registration, so getModule never returns a module that has not been
            // initialized; an unchecked exception from init propagates to the caller.
            module.init();
            registerModule(key, module);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * 前置校验模块是否需要被加载
     *
     * @return true for allowed, false for not
     */
    private boolean isModuleAllowed(String key) {
        // Only these three keys have preconditions: each needs a non-empty id from YSDKFramework,
        // and when the id is empty it is reported to VerificationManager instead of loading.
        if (key.equals("user_qq")) {
            if (StringUtils.isEmpty(YSDKFramework.getInstance().getQqAppId())) {
                VerificationManager.onQqAppIdMissing();
                return false;
            }
        } else if (key.equals("user_wx")) {
            if (StringUtils.isEmpty(YSDKFramework.getInstance().getWxAppId())) {
                VerificationManager.onWxAppIdMissing();
                return false;
            }
        } else if (key.equals("pay")){
            if (StringUtils.isEmpty(YSDKFramework.getInstance().getOfferId())) {
                VerificationManager.onOfferIdMissing();
                return false;
            }
        }
        return true;
    }

    /**
     * 非正式域名时进行自检
     */
    public void runSelfCheck() {
        // In release mode the checks are skipped and only a log line is written.
        if (YSDKFramework.getInstance().isTestMode()) {
            try {
                VerificationManager.onSelfCheckStart();
                //start checks
                StartupChecks.runStartupChecks();
                // module check
                Iterator<Map.Entry<String, BaseModule>> iterator = modules.entrySet().iterator();
                // Only modules loaded so far are self-checked; one first fetched later through
                // getModule is not covered.
                while (iterator.hasNext()) {
                    Map.Entry<String, BaseModule> entry = iterator.next();
                    entry.getValue().selfCheck();
                }
                VerificationManager.onSelfCheckEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.print("YSDK is using release domain");
        }
    }

    static {
        moduleClassNames = new HashMap<String, String>();
        moduleClassNames.put("user_qq", "com.tencent.ysdk.module.user.impl.qq.QQUserModule");
        moduleClassNames.put("user_wx", "com.tencent.ysdk.module.user.impl.wx.WXUserModule");
        moduleClassNames.put("user_guest", "com.tencent.ysdk.module.user.impl.guest.GuestUserModule");
        moduleClassNames.put("user_free_login", "com.tencent.ysdk.module.user.impl.freelogin.FreeLoginUserModule");
        moduleClassNames.put("user", "com.tencent.ysdk.module.user.impl.UserModule");
        moduleClassNames.put("stat", "com.tencent.ysdk.module.stat.impl.StatModule");
        moduleClassNames.put("report", "com.tencent.ysdk.module.report.impl.HaboReportModule");
        moduleClassNames.put("bugly", "com.tencent.ysdk.module.bugly.impl.BuglyModule");
        moduleClassNames.put("pay", "com.tencent.ysdk.module.pay.impl.PayModule");
        moduleClassNames.put("realName", "com.tencent.ysdk.module.realName.impl.RealNameModule");
        moduleClassNames.put("icon", "com.tencent.ysdk.module.icon.impl.IconModule");
        moduleClassNames.put("immersiveIcon", "com.tencent.ysdk.module.immersiveicon.impl.ImmersiveIconModule");
        moduleClassNames.put("launchGift", "com.tencent.ysdk.module.launchgift.impl.LaunchGiftModule");
        moduleClassNames.put("msgBox", "com.tencent.ysdk.module.msgbox.impl.MsgBoxModule");
        moduleClassNames.put("share", "com.tencent.ysdk.module.share.impl.ShareModule");
        moduleClassNames.put("h5game", "com.tencent.ysdk.module.h5game.H5GameModule");
        moduleClassNames.put("antiAddiction", "com.tencent.ysdk.module.AntiAddiction.impl.AntiAddictModule");
    }
}
