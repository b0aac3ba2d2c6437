package com.tencent.ysdk.module.AntiAddiction.listener;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

/**
 * <p />
 * 类说明：登录防沉迷回调
 */
public interface LoginAntiAddictCallBack {
    /**
     * 登录之前需要实名制
     */
    void onRegisterRealName();

    /**
     * 登录后的指令执行
     * @param antiAddictRet AntiAddictRet
     */
    void onExecuteInstruction(AntiAddictRet antiAddictRet);
}
