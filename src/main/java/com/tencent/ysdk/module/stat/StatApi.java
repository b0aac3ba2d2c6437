/*
 * Looks up the "stat" module once, in the first getInstance call, and keeps it as service.
 * reportEvent, getQImei and StatReporter all go through that one reference, and each does nothing,
 * returns false or returns "" when it is null. getIMEI does not use the module: it reads the
 * device id through the app context.
 */
package com.tencent.ysdk.module.stat;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

import java.util.HashMap;

public class StatApi {
    static final String TAG = "YSDK StatApi";
    private static volatile StatApi instance;
    // Read by StatReporter in this package; null when no "stat" module is registered.
    StatService service;

    private StatApi() {
    }

    public static StatApi getInstance() {
        if (instance == null) {
            synchronized (StatApi.class) {
                if (instance == null) {
                    StatApi tmpInstance = new StatApi();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    // Without a ModuleManager, service stays null for the life of the process.
                    if (moduleManager != null) {
                        BaseModule baseModule = moduleManager.getModule("stat");
                        if (baseModule != null && baseModule instanceof StatService) {
                            tmpInstance.service = (StatService) baseModule;
                            Logger.info("YSDK_DOCTOR", "StatApi");
                        }
                    }
                    instance = tmpInstance;
                }
            }
        }
        return instance;
    }

    /**
     * false means either that no module is registered or that the module's own reportEvent
     * returned false.
     */
    public boolean reportEvent(String eventName, HashMap<String, String> params, boolean realtime) {
        if (service != null) {
            return service.reportEvent(eventName, params, realtime);
        }
        return false;
    }

    public String getIMEI() {
        return DeviceUtils.getImei(YSDKFramework.getInstance().getAppContext());
    }

    /**
     * Static, and it builds the singleton on first use; it returns "" when no stat module is
     * registered.
     */
    public static String getQImei() {
        StatApi api = getInstance();
        return api.service != null ? api.service.getQimei() : "";
    }
}
