/*
 * A lazily created singleton that, when init is called with the host activity, works out and
 * caches the app's channel ID, a channel tag, a channel type and the screen orientation declared
 * for that activity. The channel ID is read from the APK through ApkChannelTool first, then from
 * the CHANNEL property of the assets file channel.ini, and falls back to "00000000". The tag and
 * type are simply the app's own versionName and versionCode. The getters are protected and return
 * whatever init last stored, or the field defaults before init has run. init depends on
 * YSDKFramework's application context, so YSDKFramework.onCreate sets that first and then calls
 * init.
 */
package com.tencent.ysdk.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.framework.channel.ApkChannelTool;
import com.tencent.ysdk.framework.common.ScreenOrientation;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.libware.apk.ApkUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道管理
 *
 */
public class ChannelManager {
    /**
     * Also the value readChannelId falls back to and the one isChannelDefault treats as the
     * default.
     */
    private String channelId = "00000000"; // apk上读取的渠道ID
    private String channelTag = "";
    private int channelType = 0;
    /**
     * Kept when the activity info lookup in init fails.
     */
    private ScreenOrientation orientation = ScreenOrientation.SENSOR;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile ChannelManager instance;

    public static ChannelManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ChannelManager.class)
            {
                if (instance == null)
                {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    private ChannelManager() {

    }

    /**
     * 查找渠道信息
     * @param context
     */
    public void init(Activity context)
    {
        // 从apk读取渠道号
        channelId = readChannelId(context);
        // 读取渠道标签
        channelTag = readChannelTag(context);
        // 读取渠道横竖屏类型
        channelType = readChannelType(context);
        // 读取渠道横竖屏信息
        String packageName = YSDKFramework.getInstance().getAppContext().getPackageName();
        // The activity is looked up by the passed activity's class name inside the app's own
        // package; if it is not found, orientation keeps its previous value (SENSOR on the first
        // run).
        try {
            ActivityInfo info = YSDKFramework.getInstance().getAppContext().getPackageManager().getActivityInfo(new ComponentName(packageName, context.getClass().getName()),
                    PackageManager.GET_META_DATA);
            orientation = ScreenOrientation.fromActivityInfo(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected String getChannelId()
    {
        return channelId;
    }

    protected String getChannelTag() {
        return channelTag;
    }

    protected int getChannelType() {
        return channelType;
    }

    protected ScreenOrientation getOrientation() {
        return orientation;
    }

    /**
     * 从apk文件注释中读取信息
     * @param context
     * @return
     */
    private String readChannelId(Activity context)
    {
        String channelId = "";
        String sourceDir = context.getPackageCodePath();
        // An IOException or an empty comment both fall through to the channel.ini lookup rather
        // than returning.
        try {
            channelId = ApkChannelTool.getChannel(sourceDir);
            Logger.info("Comment: " + channelId);
            if (!StringUtils.isEmpty(channelId))
            {
                return channelId;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Read apk file for channelId Error");
        }

        // 再尝试从ini文件中读取
        channelId = readChannelIniFile();
        // An empty result here as well means neither source gave a channel, so the fixed default
        // is returned.
        if (!StringUtils.isEmpty(channelId))
        {
            return channelId;
        }

        // 如果从ini文件也没读取到就返回默认
        return "00000000";
    }

    private String readChannelIniFile()
    {
        String key = "CHANNEL";
        String fileName = "channel.ini";
        // The channel config check runs before the file is read, whether or not the file exists.
        VerificationManager.checkChannelConfig();
        String channelId = "";

        InputStream inputStream = null;
        try {
            // The asset is opened through the framework's current activity, not the activity
            // passed to init; a missing file raises IOException, which is logged and leaves the
            // result as "".
            inputStream = YSDKFramework.getInstance().getCurrentActivity().getResources().getAssets().open(fileName);
            Properties prop = new Properties();
            prop.load(inputStream);

            channelId = prop.getProperty(key, "");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.infoWithTag("YSDKGame", "CHANNEL ID ERROR");
        }finally{
            // The stream is closed in finally so it is released even when load fails; errors while
            // closing are only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return channelId;
    }

    /**
     * 读取渠道标签
     * @param context
     * @return
     */
    private String readChannelTag(Activity context) {
        // The channel tag is the app's own versionName, read through ApkUtils.
        return ApkUtils.getVersionName(context, context.getApplicationContext().getPackageName());
    }

    private int readChannelType(Activity context) {
        // The channel type is the app's own versionCode.
        return ApkUtils.getVersionCode(context,context.getApplicationContext().getPackageName());
    }

    /**
     * True for null, empty or exactly "00000000"; for example "12345678" logs a message and
     * returns false, while "" returns true.
     */
    protected boolean isChannelDefault(String channelId)
    {
        if (!StringUtils.isEmpty(channelId) && !channelId.equals("00000000"))
        {
            Logger.infoWithTag("YSDKGame", "reg channel is not default");
            return false;
        }
        return true;
    }
}
