package com.tencent.ysdk.module.sandbox.pipe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.sandbox.SandboxPay;

import java.util.HashMap;
import java.util.Map;

/**
 * The pipe to the store app's PipeService (bound by PayModule in sandbox mode). An event goes out
 * as a Message whose what is the event id and whose data holds the params as strings; the app's
 * replies come back to replyTo and are handed to SandboxPay.handleCallback as a map. Events sent
 * while the service is not connected are dropped.
 */
public class PipeConnector implements ServiceConnection {
    private static final String TAG = "sandbox_pipe";
    private static PipeConnector instance = null;

    private Messenger service = null;
    private final Messenger replies = new Messenger(new ReplyHandler(Looper.getMainLooper()));

    public static synchronized PipeConnector getInstance() {
        if (instance == null) {
            instance = new PipeConnector();
        }
        return instance;
    }

    private PipeConnector() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.info(TAG, "pipe connected: " + name);
        service = new Messenger(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(TAG, "pipe disconnected: " + name);
        service = null;
    }

    public void sendEvent(int eventId, Map<String, ?> params) {
        Messenger target = service;
        if (target == null) {
            Logger.error(TAG, "pipe not connected, event dropped: " + eventId);
            return;
        }
        Bundle data = new Bundle();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                data.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Message message = Message.obtain(null, eventId);
        message.setData(data);
        message.replyTo = replies;
        try {
            target.send(message);
        } catch (RemoteException e) {
            Logger.exception(TAG, e);
        }
    }

    private static class ReplyHandler extends Handler {
        ReplyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Map<String, Object> extras = new HashMap<String, Object>();
            for (String key : data.keySet()) {
                extras.put(key, data.get(key));
            }
            SandboxPay.getInstance().handleCallback(extras);
        }
    }
}
