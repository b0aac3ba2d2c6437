/*
 * A lazily created singleton that holds the SDK's process-wide state: the current activity, the
 * application context, IDs and flags read from Config, and the last pause time. On its first
 * successful pass, onCreate runs the one-time setup guarded by sdkInitialized, timing each step
 * into init_time_N values that go out in a "YSDK_System_Init" event. On every call it then
 * registers a GameTimeReporter, runs verification checks and starts the X5 web environment once.
 * The other lifecycle callbacks forward to UserApi, IconApi, BrowserManager and ModuleRegistry.
 * Getters expose channel data from ChannelManager and look up platform apps by package name.
 * Anything that reads currentActivity or appContext needs onCreate to have run first.
 */
package com.tencent.ysdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.ysdk.framework.common.ScreenOrientation;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.config.ConfigManager;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.hotfix.FixInfo;
import com.tencent.ysdk.framework.hotfix.impl.HotfixManager;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.jni.NativeLib;
import com.tencent.ysdk.libware.apk.ApkUtils;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.thread.ThreadManager;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.ad.AdManager;
import com.tencent.ysdk.module.cloud.CloudSettingApi;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.launchgift.LaunchGiftInfo;
import com.tencent.ysdk.module.push.XGPushModule;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.impl.LaunchTracker;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.GameTimeReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK对外接口类
 *
 */
public class YSDKFramework {
    /**
     * Set only after the X5 init calls return without an exception, so a failed attempt is retried
     * on the next onCreate.
     */
    private boolean tbsInited = false;

    /**
     * Set near the end of the init block, after the cloud settings pull; if an earlier step
     * throws, it stays false and the whole block runs again on the next onCreate.
     */
    private boolean sdkInitialized = false; // SDK是否初始化完毕
    private boolean testMode = false; // 是否是测试模式，，用于设置测试渠道
    private boolean debugEnabled = false; // 设置是否是debug模式

    /**
     * Comes from the manifest's FLAG_DEBUGGABLE, unlike debugEnabled, which comes from the
     * YSDK_DEBUG config switch in test mode.
     */
    private boolean debuggable = false; // 是否是debuggable

    /**
     * Replaced on every onCreate; onDestroy clears it only when the destroyed activity is this
     * one.
     */
    private Activity currentActivity = null; // 当前activity
    private Context appContext = null; // 应用程序context

    private String qqAppId = "";
    private String wxAppId = "";

    private String offerId = ""; // 支付offerId

    /**
     * Unix time in seconds, not milliseconds.
     */
    private long lastPauseTime = 0; // 上次暂停时间

    /**
     * Double-checked locking on the volatile instance field declared below.
     */
    public static YSDKFramework getInstance()
    {
        if (instance == null)
        {
            synchronized (YSDKFramework.class)
            {
                if (instance == null)
                {
                    instance = new YSDKFramework();
                }
            }
        }

        return instance;
    }

    private static volatile YSDKFramework instance = null;

    private YSDKFramework()
    {
    }


    public void onCreate(Activity activity)
    {
        Logger.infoWithTag("YSDK_DOCTOR","onCreate start");

        // Set before the init block because ChannelManager.init reads the framework's application
        // context and readChannelIniFile reads the current activity.
        currentActivity = activity;
        Logger.infoWithTag("YSDK", currentActivity.toString());

        appContext = activity.getApplicationContext();
        if (!sdkInitialized)
        {
            Map<String, String> initMapMsg = new HashMap<String, String>();
            // Each init_time_N is the milliseconds since the previous checkpoint. init_time_1 is
            // measured from HotfixManager.myInitTime. Example: myInitTime 1000, here 1200,
            // after checkConfig 1250 gives init_time_1=200 and init_time_2=50.
            long start = HotfixManager.myInitTime;
            long end = System.currentTimeMillis();
            initMapMsg.put("init_time_1", String.valueOf(end - start));
            start = end;
            // 开关初始化
            debuggable = (0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

            // Config.init has to run before the readConfig calls below and before loadConfig.
            Config.init();
            qqAppId = Config.readConfig("QQ_APP_ID", "");
            wxAppId = Config.readConfig("WX_APP_ID", "");
            offerId = Config.readConfig("OFFER_ID", "");

            // May turn on testMode and debugEnabled, which the isDebugEnabled check later in
            // onCreate depends on.
            loadConfig();

            Logger.infoWithTag("YSDK", "YSDK Origion Version:" + HotfixManager.getVersion());
            Logger.infoWithTag("YSDK", "YSDK Origion Tag:" + HotfixManager.getVersionTag());
            Logger.infoWithTag("YSDK", "YSDK Version:" + getVersion());
            Logger.infoWithTag("YSDK", "YSDK TAG:" + getTag());
            Logger.infoWithTag("YSDK", "YSDK SO:" + NativeLib.getVersion());

            // 校验配置
            VerificationManager.checkConfig();

            end = System.currentTimeMillis();
            initMapMsg.put("init_time_2", String.valueOf(end - start));
            start = end;
            // 渠道管理初始化
            ChannelManager.getInstance().init(activity);

            end = System.currentTimeMillis();
            initMapMsg.put("init_time_3", String.valueOf(end - start));
            start = end;
            // 加载默认配置
            ConfigManager.getInstance().loadDefaultConfig();

            end = System.currentTimeMillis();
            initMapMsg.put("init_time_4", String.valueOf(end - start));
            start = end;
            // 模块初始化
            ModuleManager.getInstance().initModules(activity);
            ModuleManager.getInstance().runSelfCheck();

            end = System.currentTimeMillis();
            initMapMsg.put("init_time_5", String.valueOf(end - start));
            start = end;

            //拉取最新配置
            CloudSettingApi.pullCloudSettings(0);

            // Everything after this point (the two reports, DeviceUtils.init, the ad load and the
            // lifecycle callback) runs after the flag is set, so an exception there does not make
            // the block run again.
            sdkInitialized = true;

            end = System.currentTimeMillis();
            initMapMsg.put("init_time_6", String.valueOf(end - start));
            end = System.currentTimeMillis();
            // init_time_7 is the total elapsed time since HotfixManager.myInitTime, not a step
            // delta.
            initMapMsg.put("init_time_7", String.valueOf(end - HotfixManager.myInitTime));
            // The stored login record supplies the message, platform and open_id attached to both
            // events below.
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            StatReporter.reportEvent("YSDK_System_Init",0,loginRet.msg, loginRet.platform, loginRet.open_id, initMapMsg, HotfixManager.myInitTime, true);
            // The patch state is sent as the event code, with HotfixManager's result map as the
            // parameters.
            StatReporter.reportEvent("YSDK_System_Fix",HotfixManager.getInstance().getPatchState(),"fix result", loginRet.platform, loginRet.open_id, HotfixManager.getInstance().getResultMap() , HotfixManager.myInitTime, true);
            DeviceUtils.init();
            AdManager.getInstance().loadAdInfo();

            // Inside the guarded block, so LaunchTracker is registered on the Application only on
            // the pass that completes initialisation.
            if (currentActivity != null) {
                currentActivity.getApplication().registerActivityLifecycleCallbacks(new LaunchTracker());
            }
        }
        else
        {
            Logger.infoWithTag("YSDK", "YSDK has been initialized:");
        }

        // Runs on every onCreate, outside the initialisation guard.
        ModuleRegistry.getInstance().register(new GameTimeReporter());
        // The debug check runs only when loadConfig turned on debugEnabled, which needs test mode.
        if(isDebugEnabled()){
            VerificationManager.checkDebug();
        }
        // Runs on every onCreate, whether or not the SDK was already initialised.
        VerificationManager.runChecks();

        try {
            if(!tbsInited){
                HashMap<String, Object> map = new HashMap<String, Object>();
                // This setting is passed to initTbsSettings before initX5Environment is called.
                map.put("use_private_classloader", true);
                QbSdk.initTbsSettings(map);
                QbSdk.initX5Environment(activity, new QbSdk.PreInitCallback() {
                    @Override
                    public void onViewInitFinished(boolean isX5Core) {                      //x5内核加载之后再预加载
                        BrowserManager.initPreLoad();
                    }

                    @Override
                    public void onCoreInitFinished() {

                    }
                });
                tbsInited = true;
                Logger.infoWithTag("YSDK_DOCTOR","TBS X5 init");
            }
        }catch (Exception e){
            Logger.info("TBS init err");
        }
        Log.d("YSDK", "onCreate end");
    }

    public void onPause(Activity activity)
    {
        Logger.infoWithTag("YSDK_DOCTOR","onPause:"+activity.toString());

        // Integer division drops the milliseconds; for example 12345678 ms is stored as 12345 s.
        lastPauseTime = System.currentTimeMillis()/1000; // to Second
        UserApi.getInstance().onPause(activity);
        IconApi.getInstance().onPause(activity);
        BrowserManager.pauseAll();
    }

    public void onStop(Activity activity) {
        Logger.infoWithTag("YSDK_DOCTOR","onStop:"+activity.toString());
        // Unregisters by the name "YSDKDuration"; onRestart registers a new GameTimeReporter.
        ModuleRegistry.getInstance().unregister("YSDKDuration");
    }
    
    public void onRestart(Activity activity) {
      Logger.infoWithTag("YSDK_DOCTOR", "onRestart:" + activity.toString());
      // A new reporter instance is registered on every restart, just as on every onCreate.
      ModuleRegistry.getInstance().register(new GameTimeReporter());
    }

    public void onResume(Activity activity)
    {
        Logger.infoWithTag("YSDK_DOCTOR","onResume:"+activity.toString()); 
        UserApi.getInstance().onResume(activity);
        IconApi.getInstance().onResume(activity);
        BrowserManager.resumeAll();
    }

    public void onDestroy(Activity activity)
    {
        Logger.infoWithTag("YSDK_DOCTOR","YSDK onDestroy:"+activity.toString()); 
        // Clearing only on a match means that destroying an older activity after a newer onCreate
        // keeps the newer reference.
        if (null != getCurrentActivity() && getCurrentActivity().equals(activity)) {
            currentActivity = null;
        }
        IconApi.getInstance().onDestroy(activity);
    }

    public void handleIntent(Intent intent)
    {
        Logger.infoWithTag("YSDK_DOCTOR","handleIntent"); 
        // The launch gift handler and the push handler below get every intent, whatever the share
        // check decides.
        LaunchGiftInfo.handleIntent(intent);
        // Stores the intent on the current activity before the no-argument handleXGIntent call.
        currentActivity.setIntent(intent);
        XGPushModule.handleXGIntent();
        // UserApi gets the intent only when the share module does not accept it as a WX callback.
        if (!ShareApi.getInstance().checkWXCallBack(intent))
        { // judge and handle wx callback
            UserApi.getInstance().handleIntent(intent); // when it has sucessfully called back WX,do not use Intent to call other channel
        }
    }

    /**
     * Only logs; YSDKInnerApi passes the same result on to UserApi and ShareApi itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.infoWithTag("YSDK_DOCTOR","onActivityResult"); 
    }

    /**
     * 获取YSDK 版本号
     * @return
     */
    public String getVersion()
    {
        // Uses FixInfo's version and falls back to HotfixManager's version when that is null or
        // empty; getTag below follows the same pattern.
        String version = FixInfo.getYSDKVersion();
        if (StringUtils.isEmpty(version)) {
          Logger.errorWithTag("YSDK","YSDK VERSION IS BAD");
            version = HotfixManager.getVersion();
        }
        return version;
    }

    /**
     * 获取YSDK 标签
     * @return
     */
    public String getTag()
    {
        String tag = FixInfo.getYSDKTag();
        if (StringUtils.isEmpty(tag)) {
          Logger.errorWithTag("YSDK","YSDK TAG IS BAD");
            tag = HotfixManager.getVersionTag();
        }
        return tag;
    }

    public boolean isTestMode()
    {
        return testMode;
    }

    public boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    public boolean isDebuggable()
    {
        return debuggable;
    }

    /**
     * 加载配置文件
     */
    private void loadConfig()
    {
        // Test mode is set only when YSDK_URL contains the substring "test"; an empty or unset
        // value leaves both flags false.
        String url = Config.readConfig("YSDK_URL","");
        if (!StringUtils.isEmpty(url) && url.contains("test"))
        {
            Config.printAllConfig();
            testMode = true;
            VerificationManager.setTestUrl(url);

            // debugEnabled is only ever raised here and defaults to false when the YSDK_DEBUG
            // switch is missing.
            if (!debugEnabled)
            {
                debugEnabled = Config.isSwitchEnabled("YSDK_DEBUG", false);
            }
        }
    }

    /**
     * 获取线程的Looper
     * @param threadId 线程类型
     * @return 所需线程的Looper
     */
    public Looper getThreadLooper(int threadId)
    {
        return ThreadManager.getInstance().getLooper(threadId);
    }

    /**
     * 获取当前活动的Activity对象
     * @return Activity 当前活动的Activity
     */
    public Activity getCurrentActivity()
    {
        return currentActivity;
    }

    /**
     * 获取app的Context
     * @return Context app的context
     */
    public Context getAppContext()
    {
        return appContext;
    }

    /**
     * 获取渠道ID
     * @return 渠道ID
     */
    public String getChannelId()
    {
        return ChannelManager.getInstance().getChannelId();
    }

    /**
     * 渠道ID判断
     * @return 判断结果
     */
    public boolean isChannelDefault(String channelId)
    {
        return ChannelManager.getInstance().isChannelDefault(channelId);
    }

    /**
     * 获取渠道横竖屏标记
     * @return 渠道横竖屏标记
     */
    public int getChannelType()
    {
        return ChannelManager.getInstance().getChannelType();
    }

    /**
     * 获取渠道标签
     * @return 渠道标签
     */
    public String getChannelTag() {
        return ChannelManager.getInstance().getChannelTag();
    }

    /**
     * 获取渠道横竖屏类型
     * @return 渠道横竖屏类型
     */
    public ScreenOrientation getChannelOrientation() {
        return ChannelManager.getInstance().getOrientation();
    }

    /**
     * 获取PayOfferID
     * @return offerId
     */
    public String getOfferId()
    {
        return offerId;
    }

    /**
     * 获取最后一次触发onPause的时间
     * @return 返回时间戳（s）
     */
    public long getLastPauseTime()
    {
        return lastPauseTime;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    /**
     * 判断手机是否安装了第三方APP
     * @param platform, 查询平台
     * @return true-已安装, false-未安装
     */
    public boolean isPlatformInstalled(ePlatform platform)
    {
        // Before onCreate sets appContext this returns false for every platform.
        Context context = getAppContext();
        if (context == null)
        {
            return false;
        }

        // Only WX, QQ and MyApp map to a package name; any other platform returns false.
        if (platform == ePlatform.WX)
        {
            return ApkUtils.isAppInstalled(context, "com.tencent.mm");
        }
        else if (platform == ePlatform.QQ)
        {
            return ApkUtils.isAppInstalled(context, "com.tencent.mobileqq");
        }
        else if (platform == ePlatform.MyApp)
        {
            return ApkUtils.isAppInstalled(context, "com.tencent.android.qqdownloader");
        }
        return false;
    }

    /**
     * Like isPlatformInstalled, but returns the versionName, and "" when there is no context or
     * the platform is unmapped.
     */
    public String getPlatformAppVersion(ePlatform platform)
    {
        Context context = getAppContext();
        if (context == null)
        {
            return "";
        }

        if (platform == ePlatform.WX)
        {
            return ApkUtils.getVersionName(context, "com.tencent.mm");
        }
        else if (platform == ePlatform.QQ)
        {
            return ApkUtils.getVersionName(context, "com.tencent.mobileqq");
        }
        else if (platform == ePlatform.MyApp)
        {
            return ApkUtils.getVersionName(context, "com.tencent.android.qqdownloader");
        }
        return "";
    }
}
