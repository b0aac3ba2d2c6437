/*
 * Stand-in for the XG (Tencent) push SDK (com.tencent.android.tpush). Written for YSDK's build
 * and tests; not the vendor's code. Registration and bound accounts are kept in memory (no push
 * server); results go to the callback and, as a broadcast, to the app's XGPushBaseReceiver.
 * deliverNotificationClick, getToken and getBoundAccounts are this stand-in's own, for tests.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static final String TAG = "XGPushStub";
    /** Error code given when there is no context to register with. */
    private static final int ERROR_NO_CONTEXT = -1;

    private static String token;
    private static final Set<String> accounts = new LinkedHashSet<String>();
    /** The last notification click, returned once by onActivityStarted. */
    private static XGPushClickedResult openedByClick;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        register(context, null, callback);
    }

    /** Registers the device and binds the account to it. */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        register(context, account, callback);
    }

    /** Drops the device token and every bound account. */
    public static void unregisterPush(Context context) {
        synchronized (XGPushManager.class) {
            token = null;
            accounts.clear();
        }
        log("unregistered");
        if (context != null) {
            send(context, XGPushBaseReceiver.KIND_UNREGISTER, 0, null);
        }
    }

    public static void delAllAccount(Context context) {
        synchronized (XGPushManager.class) {
            accounts.clear();
        }
        log("all accounts removed");
    }

    /** Binds the account, registering the device first when it is not registered yet. */
    public static void bindAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            log("bindAccount: empty account ignored");
            return;
        }
        boolean registered;
        synchronized (XGPushManager.class) {
            registered = token != null;
            if (registered) {
                accounts.add(account);
            }
        }
        if (registered) {
            log("account bound: " + account);
        } else {
            register(context, account, null);
        }
    }

    /** The click that opened the app, once (null when the activity was not opened from a notification). */
    public static synchronized XGPushClickedResult onActivityStarted(Activity activity) {
        if (activity == null) {
            return null;
        }
        XGPushClickedResult result = openedByClick;
        openedByClick = null;
        return result;
    }

    /**
     * Stand-in only (for tests): the user acted on a notification. The result goes to the receiver's
     * onNotifactionClickedResult; a click (actionType 0) also opens the app, so the next
     * onActivityStarted returns it.
     */
    public static void deliverNotificationClick(Context context, XGPushBaseReceiver receiver, XGPushClickedResult result) {
        if (result != null && result.getActionType() == 0L) {
            synchronized (XGPushManager.class) {
                openedByClick = result;
            }
        }
        receiver.onReceive(context, callbackIntent(XGPushBaseReceiver.KIND_CLICKED, 0, result));
    }

    /** Stand-in only (for tests): the device token, null when not registered. */
    public static synchronized String getToken() {
        return token;
    }

    /** Stand-in only (for tests): the accounts bound to this device. */
    public static synchronized Set<String> getBoundAccounts() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(accounts));
    }

    private static void register(Context context, String account, XGIOperateCallback callback) {
        if (context == null) {
            log("register failed: no context");
            if (callback != null) {
                callback.onFail(null, ERROR_NO_CONTEXT, "context is null");
            }
            return;
        }
        String deviceToken;
        synchronized (XGPushManager.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            deviceToken = token;
            if (!TextUtils.isEmpty(account)) {
                accounts.add(account);
            }
        }
        log("registered, token " + deviceToken + (TextUtils.isEmpty(account) ? "" : ", account " + account));
        if (callback != null) {
            callback.onSuccess(deviceToken, 0);
        }
        send(context, XGPushBaseReceiver.KIND_REGISTER, 0, new XGPushRegisterResult(deviceToken, account));
    }

    private static void send(Context context, int kind, int errorCode, Serializable result) {
        Intent intent = callbackIntent(kind, errorCode, result);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static Intent callbackIntent(int kind, int errorCode, Serializable result) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_CALLBACK);
        intent.putExtra(XGPushBaseReceiver.EXTRA_KIND, kind);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR, errorCode);
        if (result != null) {
            intent.putExtra(XGPushBaseReceiver.EXTRA_RESULT, result);
        }
        return intent;
    }

    private static void log(String msg) {
        if (XGPushConfig.debug) {
            Log.d(TAG, msg);
        }
    }
}
