package com.tencent.ysdk.module.push;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.ysdk.libware.log.Logger;

/**
 * Hands a clicked notification on to the message box: DataSourceXGPush listens for this local
 * broadcast and shows the message carried in the click's custom content.
 */
public class PushClickHandler {
    public static final String ACTION_NEW_MSG = "com.tencent.ysdk.Push_LOCAL_BROADCAST_NEW_MSG";
    public static final String EXTRA_CLICK_RESULT = "Push_LOCAL_BROADCAST_NEW_MSG";

    public static void onNotificationClicked(Context context, XGPushClickedResult result) {
        Logger.info(XGPushModule.TAG, "notification clicked, sent to the message box");
        Intent intent = new Intent(ACTION_NEW_MSG);
        intent.putExtra(EXTRA_CLICK_RESULT, result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
