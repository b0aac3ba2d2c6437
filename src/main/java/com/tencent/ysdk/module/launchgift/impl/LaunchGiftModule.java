/*
 * Holds the launch-from-YYB flag, the launch parameter, the game uid and the result listener for
 * the launch gift feature. handleIntent fills the flag and the parameter from an incoming Intent,
 * and the game sets its uid. showGiftView asks the immersive icon feature to perform "launchGift"
 * and then clears the flag, so isLaunchFromYyb reports true only until the view has been shown.
 * notifyGift passes a LaunchGiftData's code, message and data to the listener.
 */
package com.tencent.ysdk.module.launchgift.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.launchgift.LaunchGiftInterface;
import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

public class LaunchGiftModule
        extends BaseModule
        implements LaunchGiftInterface
{
    public static final String TAG = "YSDK_LAUNCH_GIFT";
    private String gameUid = "";
    private String launchParam = "";
    private boolean launchFromYyb = false;
    private OnLaunchGiftListener launchGiftListener;

    public LaunchGiftModule(){
        // Matches the key "launchGift" that LaunchGiftApi passes to getModule.
        name = "launchGift";
    }

    /**
     * 初始化函数
     */
    @Override
    public void init()
    {
        super.init();
    }


    @Override
    public boolean isLaunchFromYyb(){
        Logger.info(TAG, "checkLaunchGift isLaunchFromYYB:" + launchFromYyb);
        return launchFromYyb;
    }

    @Override
    public void setGameUid(String uid){
        gameUid = uid;
    }

    @Override
    public String getGameUid()
    {
        return gameUid;
    }

    @Override
    public String getLaunchParam()
    {
        return launchParam;
    }

    @Override
    public void showGiftView(){
        // An empty uid is only logged as an error; the feature is still performed.
        if (TextUtils.isEmpty(getGameUid())) {
            Logger.error("YSDK_DOCTOR", "showLaunchGiftView send to sdk with extraData uid is null");
        } else {
            Logger.info(TAG, "showLaunchGiftView send to sdk with extraData uid:" + getGameUid());
        }
        ImmersiveIconApi.getInstance().performFeature("launchGift");
        // Cleared after the request, so later checks return false until another intent sets the
        // flag again.
        launchFromYyb = false;
    }


    @Override
    public void setLaunchGiftListener(OnLaunchGiftListener onLaunchGiftListener)
    {
        launchGiftListener = onLaunchGiftListener;
        Logger.info(TAG, "regOnLaunchGiftListener success :" + onLaunchGiftListener.toString());
    }

    @Override
    public void notifyGift(LaunchGiftData respData){

        try{
            // When either the listener or the data is missing, the gift is dropped with an error
            // log and is not kept for later.
            if ((launchGiftListener != null) && (respData != null))
            {
                Logger.info(TAG, "LaunchGift send to game success: onLaunchGiftListener is calling ");
                launchGiftListener
                        .notifyLaunchGift(
                                respData.resultCode,
                                respData.resultMsg,
                                respData.data);
                Logger.info(TAG, "LaunchGift send to game success: onLaunchGiftListener is called ");
            } else{
                Logger.error(TAG, "LaunchGift send to game has Exception: onLaunchGiftListener is Null or launchGiftData is Null");
            }
        } catch (Exception e)
        {
            // Exceptions thrown from the game's listener are caught and logged here, so they do
            // not reach the caller of notifyGift.
            e.printStackTrace();
            Logger.error(TAG, "LaunchGift send to game has Exception:" + e.getMessage());
        }

    }

    @Override
    public void handleIntent(Intent intent)
    {
        try{
            // The current flag is used as the default, so an intent without the extra leaves the
            // value as it was; for example, true stays true.
            launchFromYyb = intent.getBooleanExtra("INTENT_LAUNCH_FROM_YYB", launchFromYyb);
            String param = intent.getStringExtra("INTENT_LAUNCH_FROM_YYB_PARAM");
            // An empty or missing parameter keeps the previous launchParam.
            if(!TextUtils.isEmpty(param)){
                launchParam = param;
            }
            Logger.info(TAG, "handleIntent isLaunchFromYYB:" + launchFromYyb);
        }catch (Exception e){
            // Any exception, including one from a null intent, leaves both the flag and the
            // parameter unchanged.
            Logger.error(TAG,"handleIntent isLaunchFromYYB fail");
        }
    }
}
