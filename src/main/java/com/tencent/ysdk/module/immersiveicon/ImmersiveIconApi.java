/*
 * Lazily created singleton whose methods forward to the module registered under immersiveIcon. On
 * the first getInstance call it looks the module up in ModuleManager and keeps it only if it
 * implements ImmersiveIconInterface. If no such module is found, each forwarding method does
 * nothing and getIconVersion returns an empty string.
 */
package com.tencent.ysdk.module.immersiveicon;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

import java.util.HashMap;

@YSDKSupportVersion("1.3.2")
public class ImmersiveIconApi {

    /**
     * volatile so that the double-checked lock below publishes a fully built instance.
     */
    private static volatile ImmersiveIconApi instance;

    private ImmersiveIconApi() {
    }

    public static ImmersiveIconApi getInstance() {
        if (instance == null) {
            synchronized (ImmersiveIconApi.class) {
                if (instance == null) {
                    // The instance is completed, including the module lookup, before it is
                    // assigned to instance.
                    ImmersiveIconApi icon = new ImmersiveIconApi();

                    ModuleManager manager = ModuleManager.getInstance();
                    // Without a manager or a suitable module the instance is still stored with a
                    // null interface, and the lookup is not repeated on later calls.
                    if (manager != null) {
                        //如果注册过，就初始化变量，否则为null
                        //初始化
                        BaseModule module = manager.getModule("immersiveIcon");
                        if (module != null && module instanceof ImmersiveIconInterface) {
                            icon.immersiveIconInterface = (ImmersiveIconInterface) module;
                            Logger.info("YSDK_DOCTOR", "ImmersiveIconApi");
                        } else {
                            Logger.info("YSDK_DOCTOR", "ImmersiveIconApi module is bad");
                        }
                    }
                    instance = icon;
                }
            }
        }
        return instance;
    }

    /**
     * Set only inside getInstance; null means the module was missing or of the wrong type.
     */
    protected ImmersiveIconInterface immersiveIconInterface = null;

    /**
     * 返回icon接口版本信息
     *
     * @return icon version
     */
    public String getIconVersion() {
        if (immersiveIconInterface != null) {
            return immersiveIconInterface.getIconVersion();
        }
        return "";
    }

    /**
     * 浮标tag点击调起接口.
     *
     * @param tag
     */
    public void performFeature(String tag) {
        if (immersiveIconInterface != null) {
            immersiveIconInterface.performFeature(tag);
        }
    }

    /**
     * 浮标tag点击调起接口，带额外信息版本.
     *
     * @param tag
     * @param hashmap 额外传指，url需要哪个按HashMap 格式
     */

    public void performFeature(String tag, HashMap hashmap) {
        // The map is passed on as given, including null.
        if (immersiveIconInterface != null) {
            immersiveIconInterface.performFeatureWithData(tag, hashmap);
        }
    }


    /**
     * 注册Tag状态变化回调接口
     *
     * @param listener
     */
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        if (immersiveIconInterface != null) {
            immersiveIconInterface.registerStateListener(listener);
        }
    }
}
