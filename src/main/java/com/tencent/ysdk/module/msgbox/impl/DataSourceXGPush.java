/*
 * Feeds push messages into the message box. The constructor registers this object for a local
 * broadcast, starts the push module and listens for logins. Each broadcast carries an
 * XGPushClickedResult whose custom content is JSON naming a target openid and an extra_msg
 * payload. showMsg hands the payload to MsgBoxManager.onJsonReceived when the openid is empty,
 * "null" or the bound account. After a successful login of type 0 or 1, the account is bound and
 * any click held in pendingClickResult is shown.
 */
package com.tencent.ysdk.module.msgbox.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.push.XGPushModule;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;

public class DataSourceXGPush extends BroadcastReceiver implements UserLoginListener {
    /**
     * Null until a successful login; until then, only pushes without a target openid pass the
     * check in showMsg.
     */
    private String boundOpenId = null;
    private MsgBoxManager manager;
    /**
     * Nothing in this class assigns a click to it; showPendingClick shows whatever it holds once
     * and then clears it.
     */
    public static XGPushClickedResult pendingClickResult;


    /**
     * 监听腾讯云推送服务相关
     */
    public DataSourceXGPush(MsgBoxManager manager) {
        this.manager = manager;
        registerPushReceiver();
        XGPushModule.init(null);
        UserApi.setUserInnerLoginListener(this);
    }

    @Override
    public void OnLoginNotify(UserLoginRet loginRet) {
        if (null != loginRet) {
            // Only ret 0 with flag 0 and login type 0 or 1 binds the account and shows the pending
            // click. Any other result unbinds for login type 3 and only logs an error otherwise.
            if (0 == loginRet.ret && 0 == loginRet.flag) {
                if (0 == loginRet.getLoginType() || 1 == loginRet.getLoginType()) {
                    boundOpenId = loginRet.open_id;
                    XGPushModule.bindAccount(loginRet.open_id);
                    showPendingClick();
                }
            }else {
                if (3 == loginRet.getLoginType()) {
                    XGPushModule.unBindAccount();
                }else {
                    Logger.error("YSDK MSGBOX", "MsgBox login Fail");
                }
            }
        }
    }

    private void showPendingClick() {
        Logger.info("TPush", "Check Click Result And Show");
        if (null != pendingClickResult) {
            showMsg(pendingClickResult);
            pendingClickResult = null;
            Logger.info("TPush", "Find ClickResult And Show");
        } else {
            Logger.info("TPush", "Not Find ClickResult");

        }
        return;
    }

    protected void registerPushReceiver() {
        try {
            Logger.info("TPush", "registerInnerXGBroadcast");

            IntentFilter intentFilter = new IntentFilter(
                   "com.tencent.ysdk.Push_LOCAL_BROADCAST_NEW_MSG");

            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
            // onReceive. A failure here is reported to StatReporter instead of being thrown.
            LocalBroadcastManager.getInstance(YSDKFramework.getInstance().getAppContext()).registerReceiver(this,
                    intentFilter);
        } catch (Throwable e) {
            StatReporter.reportException(null, e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("TPush", "On Receive :" + intent.getAction());
        // The extra is read under the same string as the filtered action.
        showMsg((XGPushClickedResult) intent.getSerializableExtra("Push_LOCAL_BROADCAST_NEW_MSG"));
    }

    public void showMsg(XGPushClickedResult xgMsg) {
        Logger.info("TPush", "showXGMsg");
        String customContent = xgMsg.getCustomContent();
        try {
            JSONObject pushjson = new JSONObject(customContent);
            String curOpenId = pushjson.getString("openid");
            // Example: openid "" or "null" is shown for any account, while openid "A" is shown
            // only when boundOpenId is "A", so before any login it is dropped.
            if (null == curOpenId || curOpenId.isEmpty() || "null".equals(curOpenId) || curOpenId.equals(boundOpenId)) {
                String pushtext = pushjson.getString("extra_msg");
                manager.onJsonReceived(pushtext);
            }
            else {
                Logger.info("TPush", "Nothing to showXGMsg");
            }

        }catch (Exception e) {
            // Bad JSON and missing openid or extra_msg keys throw inside the try and end here with
            // only a log, so nothing is shown.
            Logger.error("TPush", "showXGMsg Err");
        }

    }

}
