/*
 * Defines what a loaded anti-addiction module must offer so AntiAddictionApi can forward to it.
 * That covers login rule checks with a callback, game start, end, background and foreground
 * timing, reporting executed instructions, registering listeners, and a log switch. The module
 * ModuleManager holds under "antiAddiction" is used only if it implements this interface.
 */
package com.tencent.ysdk.module.AntiAddiction;

import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

import org.json.JSONObject;

public interface AntiAddictionInterface {
    /**
     * Log tag for implementations; it is the same tag AntiAddictionApi logs under when the module
     * lookup fails.
     */
    String LOG_TAG = "YSDK_AntiAddiction";

    /**
     * 防沉迷登录规则校验
     * @param jsonObject 登录态打包后的数据 做出合规校验
     */
    boolean checkAntiAddictionLoginRules(JSONObject jsonObject, LoginAntiAddictCallBack loginAntiAddictCallBack);

    /**
     * 设置游戏开始
     */
    boolean setGameStart();

    /**
     * 设置游戏结束
     */
    boolean setGameEnd();

    /**
     * 防沉迷系统指令的上报
     */
    void reportExecute(AntiAddictRet antiAddictRet, long callBackTime);

    /**
     * 设置防沉迷系统的指令接口
     */
    void setAntiAddictionListener(AntiAddictListener antiAddictListener);

    /**
     * 设置认证中心关闭的回调
     */
    void setRegisterWindowClose(AntiRegisterWindowCloseListener realNameRegisterWindowCloseListener);


    /**
     * 可重新设置游戏开始时间的接口，游戏从后台唤起到前台时调用
     */
    void resetGameStartFromBackground();


    /**
     * 设置游戏进入后台
     */
    void setGameBackground();



    /**
     * 控制log的开关
     * @param debug 是否打印log
     */
    void setLogEnable(boolean debug);
}
