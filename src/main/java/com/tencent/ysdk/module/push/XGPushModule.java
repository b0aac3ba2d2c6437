/*
 * Receives push results from the XG push library and wraps its static calls for registration,
 * account binding and notification-click handling. The receiver callbacks are invoked by the
 * library after a register, unregister, tag or message event. Most of them return early on a null
 * context and only build local text. Tag results are logged, and a notification click is forwarded
 * to PushClickHandler. The static methods all use the application context from YSDKFramework.
 * handleXGIntent uses the current activity instead, and stores a click result in a shared static
 * field of DataSourceXGPush.
 */
package com.tencent.ysdk.module.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.msgbox.impl.DataSourceXGPush;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushModule extends XGPushBaseReceiver {

    /**
     * This tag is used for every log line written by this class.
     */
    public static final String TAG = "TPush";
    //注册的回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }

        String text = "";
        // An errorCode of 0 means success; any other value is treated as a failure code, and the
        // token is read only on success.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败" + "错误码：" + errorCode;
        }

    }
    //反注册的回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // As in the other result callbacks, 0 is success and anything else is an error code that
        // is appended to the text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
    }

    //注册标签的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // The tag name is quoted in the log text, so an empty tag shows as "" rather than
        // disappearing.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Logger.info(TAG, text);
    }

    //删除标签的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Logger.info(TAG, text);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";

        // Only these two action types are handled; any other value leaves the text empty and does
        // nothing.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
            // A click is handed on with the receiver's context; this is the only callback here
            // that acts on the result beyond building text.
            PushClickHandler.onNotificationClicked(context, message);
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        //获取自定义key-value
        String text = "收到消息:" + message.toString();
        String customContent = message.getCustomContent();
        // Null and empty custom content are both skipped, so the JSON parser only sees non-empty
        // strings.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both when "key" is absent and when it maps to JSON null, so
                // getString is reached only for a present, non-null value.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                }
            } catch (JSONException e) {
                // Malformed custom content is printed and otherwise ignored, so one bad message
                // does not stop the receiver.
                e.printStackTrace();
            }
        }
    }

    public static void init(String accessId) {
        Logger.info(TAG, "XGPushModule init start");
        Context appContext = YSDKFramework.getInstance().getAppContext();
        // Library debug output is turned off before registration.
        XGPushConfig.enableDebug(appContext, false);

        // TextUtils.isEmpty is true for null as well as "", so both register the device without an
        // account.
        if (TextUtils.isEmpty(accessId)) {
            Logger.info(TAG, "Reg openID ："+"empty");
            XGPushManager.registerPush(appContext, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Logger.info(TAG, "注册成功，设备token为：" + data);
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Logger.info(TAG, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        } else {
            Logger.info(TAG, "Reg openID ："+accessId);
            // A non-empty accessId is passed to registerPush together with the device, and both
            // outcomes are only logged.
            XGPushManager.registerPush(appContext, accessId, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Logger.info(TAG, "注册成功，设备token为：" + data);
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Logger.info(TAG, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        }
    }

    public static void unRegister(){
        Logger.info(TAG, "unRegister push");
        XGPushManager.unregisterPush(YSDKFramework.getInstance().getAppContext());
    }

    public static void unBindAccount(){
        Logger.info(TAG, "unBindAccount");
        // delAllAccount removes every account bound to this device, not only the one passed most
        // recently to bindAccount.
        XGPushManager.delAllAccount(YSDKFramework.getInstance().getAppContext());
    }

    public static void bindAccount(String accountId){
        // Null or empty ids are logged and rejected before the library is called.
        if(TextUtils.isEmpty(accountId)){
            Logger.info(TAG, "New OpenID Err");
            return;
        }
        Logger.info(TAG, "bindAccount"+accountId);
        XGPushManager.bindAccount(YSDKFramework.getInstance().getAppContext(), accountId);
    }

    public static void handleXGIntent(){

        // This needs the framework's current activity, so the host must have forwarded its
        // activity lifecycle to YSDK first.
        Activity act = YSDKFramework.getInstance().getCurrentActivity();
        if(act==null){
            Logger.warn(TAG, "XGPushModule handleXGIntent activity is null 检查YSDK生命周期接入");
            return;
        }
        Logger.info(TAG, "XGPushModule handleXGIntent"+act.getLocalClassName());

        // onActivityStarted yields a click result only when this activity was opened from a
        // notification; otherwise it is null and nothing is stored.
        XGPushClickedResult clickedResult =XGPushManager.onActivityStarted(act);
        if(clickedResult!=null){
            Logger.info(TAG, "XGPushModule openBy XGPush Click");
            //存储当前点击的通知结果
            DataSourceXGPush.pendingClickResult = clickedResult;
            Logger.info(TAG, clickedResult.toString());
        }
    }
}
