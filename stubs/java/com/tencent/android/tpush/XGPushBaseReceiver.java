/*
 * Stand-in for the XG (Tencent) push SDK (com.tencent.android.tpush). Written for YSDK's build
 * and tests; not the vendor's code.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push receiver. XGPushManager sends it results as broadcasts of ACTION_CALLBACK
 * (kind, error code, result object in the extras); onReceive hands each to its callback.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    static final String ACTION_CALLBACK = "com.tencent.android.tpush.stub.CALLBACK";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_ERROR = "errorCode";
    static final String EXTRA_RESULT = "result";
    static final int KIND_REGISTER = 1;
    static final int KIND_UNREGISTER = 2;
    static final int KIND_CLICKED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_CALLBACK.equals(intent.getAction())) {
            return;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR, 0);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_REGISTER:
                onRegisterResult(context, errorCode, (XGPushRegisterResult) intent.getSerializableExtra(EXTRA_RESULT));
                break;
            case KIND_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case KIND_CLICKED:
                onNotifactionClickedResult(context, (XGPushClickedResult) intent.getSerializableExtra(EXTRA_RESULT));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
