/*
 * Connects the stat module to the Beacon UserAction library. init reads the app context, QQ app id
 * and channel id from YSDKFramework and checks the YSDK_BEACON_SWITCH config switch. When enabled,
 * it sets Beacon logging, app key and channel, and registers a tunnel. It also registers a login
 * listener that sets Beacon's user id to the open id after each login. Every report goes through
 * reportEventWithMeta, which sends the event to the main Beacon channel and then to the tunnel,
 * where the event name is shortened and extra params are merged in. When the switch is off,
 * reports send nothing and return false.
 */
package com.tencent.ysdk.module.stat.impl;

import android.content.Context;
import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.beacon.upload.TunnelInfo;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.stat.StatService;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserLoginListener;

import java.util.HashMap;
import java.util.Map;

public class StatModule extends BaseModule implements StatService {
    public final static String TAG = "YSDK SModule";
    /**
     * Starts as true, so reports made before init still reach UserAction; init overwrites it from
     * the config switch.
     */
    private boolean enabled = true;
    public final static String TUNNEL_APPKEY = "YOUR_TUNNEL_APPKEY";
    private Context context = null;
    private String appKey = null;
    private String channelId = null;

    public StatModule() {
        super();
        name = "stat";
    }

    /**
     * Checks enabled at notification time, not at registration time; a null login result is
     * ignored apart from the QIMEI log line.
     */
    private class LoginListener implements UserLoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            Logger.info(TAG, "Beacon: QIMEI=" + UserAction.getQIMEI());
            if (ret != null) {
                if (StatModule.this.enabled) {
                    UserAction.setUserID(ret.open_id);
                } else {
                    Logger.debug(TAG, "beacon module is closed!");
                }
            }
        }
    }

    @Override
    public void init() {
        super.init();
        context = YSDKFramework.getInstance().getAppContext();
        appKey = YSDKFramework.getInstance().getQqAppId();
        channelId = YSDKFramework.getInstance().getChannelId();
        //beacon打点开关
        enabled = Config.isSwitchEnabled("YSDK_BEACON_SWITCH", true);
        if (false == enabled) {
            Logger.debug(TAG, "stat module is closed!");
        } else {
            VerificationManager.onStatEnabled();
            //开启Beacon本地调试
            if (YSDKFramework.getInstance().isDebugEnabled()) {
                // Beacon's two log flags follow the framework debug setting together: both on in
                // debug, both off otherwise.
                UserAction.setLogAble(true, true);
            } else {
                UserAction.setLogAble(false, false);
            }
            // 初始化UserAction
            UserAction.initUserAction(context);
            // A failure to set the app key is only logged, so channel, login listener and tunnel
            // are still set up afterwards.
            try {
                // 设置合作方的appkey
                UserAction.setAppKey(appKey);
            } catch (Exception ex) {
                Logger.info(TAG, "UserAction setAppKey error");
                ex.printStackTrace();
            }

            UserAction.setChannelID(channelId);
            // A new LoginListener instance is created on each init, so UserApi's duplicate check
            // does not stop a second init from adding another listener.
            UserApi.setUserInnerLoginListener(new LoginListener());
            // 注册 Tunnel
            UserAction.registerTunnel(new TunnelInfo(TUNNEL_APPKEY));
            Logger.info(TAG, "Beacon: " + UserAction.getQIMEI());
        }
    }

    /**
     * 上报一个事件
     *
     * @param eventCode 事件的编码
     * @param realtime  true--实时上报一条事件，单个的event也会上传（适合各种错误实时上报）。
     *                  false--不会实时上报，登出或者一消息过期后上报（适合各种统计型事件）
     * @param params    事件的业务参数
     */
    @Override
    public boolean reportEvent(String eventCode, Map params, boolean realtime) {
        // Defaults for the plain call: success true, both times -1, and no extra params for the
        // tunnel.
        return reportEventWithMeta(eventCode, true, -1, -1, params, null, realtime);
    }


    @Override
    public boolean reportEventWithMeta(String eventCode, boolean isSuccess, long useTime, long costTime, Map params, Map extraParams, boolean realtime) {
        if (enabled) {

            // The debug dump casts every key and value to String; a non-string entry throws, and
            // the catch below drops only the log line, so the event is still sent.
            try {
                // 将当前传入参数格式打印，便于确认beacon参数是否正确
                if (YSDKFramework.getInstance().isDebugEnabled()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("eventName:" + eventCode);
                    sb.append(";elapse:" + useTime);
                    if (null != params) {
                        for (Object o : params.entrySet()) {
                            Map.Entry entry = (Map.Entry) o;
                            sb.append(";" + "Key = " + (String) entry.getKey() + ", Value = "
                                    + (String) entry.getValue());
                        }
                    }
                    Logger.info(TAG, sb.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d(TAG, "reportEvent: commonparams " + params);
            // Only the main channel's result is returned; the tunnel report that follows has no
            // effect on the return value.
            boolean result = UserAction.onUserAction(eventCode, isSuccess, useTime, costTime, params, realtime);
            reportToTunnel(eventCode, isSuccess, useTime, costTime, params, extraParams, realtime);
            return result;
        } else {
            Logger.debug(TAG, "beacon module is closed!");
            return false;
        }
    }

    @Override
    public String getQimei() {
        // Falls back to an empty string when the device lookup throws.
        String qimei = "";
        try {
            qimei = DeviceUtils.getQimei(YSDKFramework.getInstance().getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qimei;
    }

    private void reportToTunnel(String eventCode, boolean isSuccess, long useTime, long costTime, Map params, Map extraParams, boolean realtime) {
        //去掉事件名中的YSDK前缀
        eventCode = eventCode.replace("YSDK_", "").replace("ysdk", "");
        // The tunnel gets the extra parameters together with the main ones.
        if (extraParams != null) {
            // A new map is built so the caller's params are not changed; keys in extraParams
            // override equal keys in params.
            Map tunnelParams = new HashMap();
            if (params != null) {
                tunnelParams.putAll(params);
            }
            tunnelParams.putAll(extraParams);
            params = tunnelParams;
        }
        UserAction.onUserActionToTunnel(TUNNEL_APPKEY, eventCode, isSuccess, useTime, costTime, params, realtime, false);
    }
}
