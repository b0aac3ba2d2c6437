/*
 * Operations the facade forwards to the module: run a tagged feature with or without extra data,
 * give the icon version, and manage state-change listeners.
 */
package com.tencent.ysdk.module.immersiveicon;

import java.util.HashMap;

/**
 * description: 浮动菜单 - 跳转服务器实现接口;
 */


public interface ImmersiveIconInterface {

    void performFeature(String tag);

    void performFeatureWithData(String tag, HashMap data);

    String getIconVersion();

    void registerStateListener(OnStateChangeListener listener);

    void notifyStateChange(String tag, boolean isNew);
}
