/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent). Written for YSDK's build and tests;
 * not the vendor's code. There is no QQ server here: an instance keeps its app id and the session
 * it is given (open id, access token, expiry). login, shareToQQ and shareToQzone start the QQ app
 * (package com.tencent.mobileqq) for a result, on the main thread; a test plays the QQ app by
 * answering that intent, and the game hands the answer back through onActivityResultData.
 *
 * Intents started (package com.tencent.mobileqq, startActivityForResult):
 *   login         action ACTION_LOGIN           request code 11101  extras "appid", "scope", "caller_package"
 *   shareToQQ     action ACTION_SHARE_TO_QQ     request code 10103  extras: the share Bundle, "appid", "caller_package"
 *   shareToQzone  action ACTION_SHARE_TO_QZONE  request code 10104  same extras as shareToQQ
 * Answer read by onActivityResultData (request codes 11101, 10102, 10103, 10104), in this order:
 *   int "key_error_code" other than 0     -> onError(UiError(code, "key_error_msg", "key_error_detail"))
 *   result code not RESULT_OK, or no data -> onCancel()
 *   String "key_response", a JSON object  -> onComplete(that JSONObject); a login answer carries
 *                                            openid, access_token, pay_token, expires_in, pf, pfkey
 *   no "key_response"                     -> onComplete(empty JSONObject)
 *   "key_response" not a JSON object      -> onError(ERROR_BAD_RESPONSE)
 * Errors this stand-in gives itself, through the listener passed to login/share:
 *   ERROR_QQ_NOT_INSTALLED (-1), ERROR_NO_ACTIVITY (-2), ERROR_START_FAILED (-3), ERROR_BAD_RESPONSE (-4).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "QQConnectStub";

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_API = 10102;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    public static final int ERROR_QQ_NOT_INSTALLED = -1;
    public static final int ERROR_NO_ACTIVITY = -2;
    public static final int ERROR_START_FAILED = -3;
    public static final int ERROR_BAD_RESPONSE = -4;

    private static Tencent instance;

    private final String appId;
    private String openId;
    private String accessToken;
    private long accessTokenExpireMs;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** One instance per app id; null without an app id or a context. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) {
            return null;
        }
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public synchronized void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds the token has left, as a decimal string (may be negative). */
    public synchronized void setAccessToken(String token, String expiresIn) {
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (Exception e) {
            seconds = 0;
        }
        this.accessToken = token;
        this.accessTokenExpireMs = System.currentTimeMillis() + seconds * 1000L;
    }

    public synchronized boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < accessTokenExpireMs;
    }

    public synchronized void logout(Context context) {
        openId = null;
        accessToken = null;
        accessTokenExpireMs = 0;
    }

    /** Returns 0 when the QQ app is being started, else the error also sent to the listener. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        return startQQ(activity, intent, REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, shareIntent(ACTION_SHARE_TO_QQ, params), REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startQQ(activity, shareIntent(ACTION_SHARE_TO_QZONE, params), REQUEST_QZONE_SHARE, listener);
    }

    /**
     * Hands the QQ app's answer to the listener. Returns false, doing nothing, for a request code
     * that is not QQ's or without a listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API
                && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        int errorCode = data == null ? 0 : data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        JSONObject json;
        try {
            json = response == null ? new JSONObject() : new JSONObject(response);
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_BAD_RESPONSE, "response is not a JSON object",
                    response));
            return true;
        }
        listener.onComplete(json);
        return true;
    }

    private Intent shareIntent(String action, Bundle params) {
        Intent intent = new Intent(action);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra(EXTRA_APP_ID, appId);
        return intent;
    }

    private int startQQ(final Activity activity, final Intent intent, final int requestCode,
            final IUiListener listener) {
        if (activity == null) {
            return fail(listener, ERROR_NO_ACTIVITY, "no activity to start QQ from", null);
        }
        if (!isQQInstalled(activity)) {
            return fail(listener, ERROR_QQ_NOT_INSTALLED, "QQ app not installed", QQ_PACKAGE);
        }
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivityForResult(intent, requestCode);
                    Log.i(TAG, "started " + intent.getAction() + " for request " + requestCode);
                } catch (ActivityNotFoundException e) {
                    if (listener != null) {
                        listener.onError(new UiError(ERROR_START_FAILED, "QQ app cannot be started",
                                e.toString()));
                    }
                }
            }
        });
        return 0;
    }

    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static int fail(final IUiListener listener, final int code, final String message,
            final String detail) {
        Log.w(TAG, message);
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(code, message, detail));
                }
            });
        }
        return code;
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
