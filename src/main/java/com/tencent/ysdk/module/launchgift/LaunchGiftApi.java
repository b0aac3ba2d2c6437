/*
 * Gives the game one entry point to the launch gift feature. getInstance builds a single instance
 * under a class lock and looks up the module registered as "launchGift". It keeps that module only
 * when it implements LaunchGiftInterface. Every public method forwards to the module, and does
 * nothing, or returns false, when the lookup failed. The lookup runs once, so a module registered
 * after the first getInstance call is never picked up.
 */
package com.tencent.ysdk.module.launchgift;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

public class LaunchGiftApi
{

    /**
     * Stays null when the manager is missing or the module has the wrong type; every method checks
     * it before use.
     */
    protected LaunchGiftInterface launchGiftInterface = null;
    private static volatile LaunchGiftApi instance;



    //初始化getInstance
    public static LaunchGiftApi getInstance()
    {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each building one.
        if (null == instance)
        {
            synchronized (LaunchGiftApi.class) {
                if (null == instance)
                {
                    LaunchGiftApi api = new LaunchGiftApi();
                    ModuleManager manager = ModuleManager.getInstance();
                    if (null != manager)
                    {
                        BaseModule module = manager.getModule("launchGift");
                        if (null != module && module instanceof LaunchGiftInterface)
                        {
                            api.launchGiftInterface = (LaunchGiftInterface)module;
                            Logger.info("YSDK_DOCTOR", "LaunchGiftApi");
                        } else
                        {
                            Logger.info("YSDK_DOCTOR", "LaunchGiftApi module is bad");
                        }
                    }
                    // The instance is stored even when no module was found, so later calls never
                    // retry the lookup.
                    instance = api;
                }
            }
        }
        return instance;
    }

    /**
     * 查询游戏是否由 YYB 拉起
     *     返回说明：
     *          boolean类型，模块不可用时返回 false
     */
    public boolean checkLaunchGift()
    {
        boolean isLaunchFromYYB = false;
        if (launchGiftInterface != null)
        {
            isLaunchFromYYB = launchGiftInterface.isLaunchFromYyb();
        }
        return isLaunchFromYYB;
    }

    /**
     * 设置玩家角色 UID
     */
    public void setGameUID(String uid){
        if (null != launchGiftInterface){
            launchGiftInterface.setGameUid(uid);
        }

    }


    /**
     * 显示开屏礼包页面
     */
    public void showLaunchGiftView(){
        if (null != launchGiftInterface){
            launchGiftInterface.showGiftView();
        }
    }


    /**
     * 设置礼包结果回调
     */
    public void regOnLaunchGiftListener(OnLaunchGiftListener listener){
        if (null != launchGiftInterface)
        {
            launchGiftInterface.setLaunchGiftListener(listener);
        }
    }



}
