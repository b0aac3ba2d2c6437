/*
 * Exposes the icon feature to the game through a lazily built singleton that forwards each call to
 * the module registered under "icon". The module is looked up once, inside getInstance, and kept
 * in iconInterface. If the module is missing or is not an IconInterface, the field stays null and
 * every call here does nothing. In that case getIconVersion returns an empty string. The lifecycle
 * methods are meant to be called from the game Activity's matching callbacks.
 */
package com.tencent.ysdk.module.icon;

import android.app.Activity;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

/**
 * 用来展示Icon的入口，提供创建Icon，改变Icon状态(隐藏/显示)的接口。
 * <p>
 * 提供onResume/onPause/OnDestroy接口
 */
@YSDKSupportVersion("1.2.4")
public class IconApi {

    /**YSDK提示气泡，第一次展示sdk时展示*/
    public static final int ALERT_SCENE_INIT = 1;

    /**YSDK提示气泡，再次展示sdk时展示*/
    public static final int ALERT_SCENE_EXIST = 2;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static IconApi instance = null;
    protected IconInterface iconInterface = null;

    private IconApi() {
    }

    /**
     * The module lookup runs only when the instance is first created, and that instance is
     * returned from then on. A module registered afterwards is never picked up. The instance is
     * stored even when ModuleManager returns null, which leaves iconInterface null.
     */
    public static IconApi getInstance() {
        if (instance == null) {
            synchronized (IconApi.class) {
                if (instance == null) {
                    IconApi iconApi = new IconApi();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        BaseModule module = moduleManager.getModule("icon");
                        if (module != null && module instanceof IconInterface) {
                            iconApi.iconInterface = (IconInterface) module;
                            Logger.info("YSDK_DOCTOR", "IconApi");
                        } else {
                            Logger.info("YSDK_DOCTOR", "IconApi module is bad");
                        }
                    }
                    instance = iconApi;
                }
            }
        }
        return instance;
    }
    /**
     * 创建游戏助手Icon。
     */
    public void loadIcon() {
        // Exceptions from the module are caught and printed here and in hideIcon. The other
        // forwarding methods let them reach the caller.
        if (iconInterface != null) {
            try {
                iconInterface.loadIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**隐藏游戏助手Icon。*/
    public void hideIcon() {
        if (iconInterface != null) {
            try {
                iconInterface.hideIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示YSDK提示气泡
     *
     * @param alertScene 表示YSDK弹出提示的场景，同{@link #ALERT_SCENE_INIT},{@link #ALERT_SCENE_EXIST}
     */
    public void showPopView(int alertScene) {
        if (iconInterface != null) {
            iconInterface.showPopView(alertScene);
        }
    }

    /**
     * 告诉Icon module，游戏所在Activity的onResume。Icon module内部对Activity的生命周期有依赖
     *
     * @param activity 当前游戏Activity
     */
    public void onResume(Activity activity) {
        if (iconInterface != null) {
            iconInterface.onResume();
        }
    }

    /**
     * 告诉Icon module，游戏所在Activity的onPause。Icon module内部对Activity的生命周期有依赖
     *
     * @param activity 当前游戏Activity
     */
    public void onPause(Activity activity) {
        if (iconInterface != null) {
            iconInterface.onPause();
        }
    }

    /**
     * 告诉Icon module，游戏所在Activity的onDestroy。Icon module内部对Activity的生命周期有依赖
     *
     * @param activity 当前游戏Activity
     */
    public void onDestroy(Activity activity) {
        if (iconInterface != null) {
            iconInterface.onDestroy();
        }
    }

    //获取Icon版本号
    public String getIconVersion() {
        if (iconInterface != null) {
            return iconInterface.getIconVersion();
        }
        // Also returned when the module lookup failed, so an empty version can mean either case.
        return "";
    }


}
