/*
 * Singleton access point to the message box module. getInstance builds the instance once under a
 * class lock and fetches the module registered as "msgBox". It keeps that module only if it
 * implements MsgBoxProvider. showMessage forwards a MsgBoxInfo to that provider, and getModuleTag
 * supplies the version tag that MsgBoxStatistics attaches to its events.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;

@YSDKSupportVersion("1.3.3")
public class MsgBoxApi {

    private MsgBoxProvider provider = null;
    private static volatile MsgBoxApi instance;

    private MsgBoxApi() {
    }


    //初始化getInstance
    public static MsgBoxApi getInstance() {
        // Double-checked locking on the volatile field builds one instance. The instance is stored
        // even when the provider lookup fails, so the lookup is never retried.
        if (null == instance) {
            synchronized (MsgBoxApi.class) {
                if (null == instance) {
                    MsgBoxApi api = new MsgBoxApi();
                    ModuleManager manager = ModuleManager.getInstance();
                    if (null != manager) {
                        BaseModule module = manager.getModule("msgBox");
                        if (null != module && module instanceof MsgBoxProvider) {
                            api.provider = (MsgBoxProvider) module;
                            Logger.info("YSDK_DOCTOR", "MsgBoxAPI");
                        } else {
                            Logger.info("YSDK_DOCTOR", "MsgBoxAPI module is bad");
                        }
                    }
                    instance = api;
                }
            }
        }
        return instance;
    }


    public String getModuleTag() {
        // Sent as msg_version with every event from MsgBoxStatistics.reportMsgEvent.
        return "YSDK_MSGBOX_1";
    }

    public void showMessage(MsgBoxInfo msgBoxMsg) {
        provider.showMessage(msgBoxMsg);
    }


}
