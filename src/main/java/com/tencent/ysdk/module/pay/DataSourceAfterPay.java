/*
 * Listens on the local broadcast bus for an after-pay event, asks the message-box endpoint for
 * items in the afterpay scene, and shows each returned item through the MsgBoxManager listener.
 * The receiver registers itself in its constructor. onReceive sends the request, and the response
 * callback stores the item map and posts a message. The handler then calls showPayItems on the
 * framework looper it was built with.
 */
package com.tencent.ysdk.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;
import com.tencent.ysdk.module.msgbox.impl.MsgBoxManager;
import com.tencent.ysdk.module.msgbox.impl.push.MsgBoxRequest;
import com.tencent.ysdk.module.msgbox.impl.push.MsgBoxResponse;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSourceAfterPay extends BroadcastReceiver {
    private final String TAG = "DataSourceAfterPay";
    private MsgBoxManager msgBoxManager;
    /**
     * Replaced as a whole by each successful response rather than merged; showPayItems reads
     * whatever map is current.
     */
    private HashMap payItems = new HashMap();
    private Handler handler = null;
    private final int MSG_SHOW_PAY_ITEMS = 4;

    public DataSourceAfterPay(MsgBoxManager manager) {
        msgBoxManager = manager;
        Looper looper = YSDKFramework.getInstance().getThreadLooper(0);
        // The handler is created before registration, so a response to the very first broadcast
        // finds it set.
        handler = new AfterPayHandler(looper);
        registerAfterPayReceiver();
    }

    protected void registerAfterPayReceiver() {
        Logger.debug(TAG, "registerInnerAfterPayBroadcast");
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
        LocalBroadcastManager.getInstance(YSDKFramework.getInstance().getAppContext()).registerReceiver(this, filter);
    }

    public void onReceive(Context context, Intent intent) {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        String token = "";
        // When platform equals 7, the pay token is sent as access_token; every other platform
        // sends the access token.
        if (7 == loginRet.platform) {
            token = loginRet.getPayToken();
        } else {
            token = loginRet.getAccessToken();
        }

        // The message list is sent empty, and the scene comes from Source.afterpay.
        MsgBoxRequest msgBoxRequest = new MsgBoxRequest(
                MsgBoxRequest.Source.afterpay,
                ePlatform.getEnum(loginRet.platform),
                loginRet.open_id,
                token,
                "",
                new ResponseCallback() {
                    public void onResponse(MsgBoxResponse msgBoxResponse) {
                        // Only ret 0 replaces the items; any other result keeps the previous map
                        // and shows nothing.
                        if (0 == msgBoxResponse.ret) {
                            DataSourceAfterPay.this.payItems = msgBoxResponse.msgBoxInfos;
                            // Showing is posted to the handler instead of run here, so the
                            // listener is called on the handler's looper thread.
                            DataSourceAfterPay.this.handler.sendEmptyMessage(MSG_SHOW_PAY_ITEMS);
                        } else {
                            Logger.warn("YSDK MSGBOX", "get bad response");
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        // This is the overload the framework calls; it casts to MsgBoxResponse,
                        // which MsgBoxRequest produces on both success and failure.
                        onResponse((MsgBoxResponse) response);
                    }
                }
        );
        RequestManager.getInstance().addRequest(msgBoxRequest);
    }

    public void showPayItems() {
        // Shows every entry of the current map, in HashMap iteration order rather than the order
        // the server sent.
        Iterator iter = this.payItems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            MsgBoxInfo val = (MsgBoxInfo) entry.getValue();
            msgBoxManager.listener.show(val);
        }
    }

    private class AfterPayHandler extends Handler {
        public AfterPayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_SHOW_PAY_ITEMS does any work; other codes return with no effect.
            switch (msg.what) {
                case MSG_SHOW_PAY_ITEMS:
                    DataSourceAfterPay.this.showPayItems();
                default:
                    return;
            }
        }
    }
}
