/*
 * Stand-in for the Midas pay SDK's entry (com.tencent.midas.api.APMidasPayAPI). Written for YSDK's
 * build and tests; not the vendor's code. This is a billing stand-in: there is no pay screen and no
 * pay server, and it never reports a paid order (resultCode 0).
 *
 * launchPay keeps the order (getLaunchedRequests) and answers it once, on the main thread:
 *   no open id or open key in the order -> MidasPayNeedLogin()
 *   otherwise                           -> MidasPayCallBack(response) with the unpaid answer:
 *                                          resultCode 2 "user cancelled" unless a test chose
 *                                          another non-paid code with setUnpaidAnswer.
 * setEnv/setLogEnable only keep what they are given; init only logs (with logging on).
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;

import java.util.ArrayList;
import java.util.List;

public class APMidasPayAPI {
    private static final String TAG = "MidasStub";

    private static String env = "release";
    private static boolean logEnable = false;
    private static final List<APMidasBaseRequest> launched = new ArrayList<APMidasBaseRequest>();
    private static int unpaidCode = 2;
    private static String unpaidMsg = "user cancelled";

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        if (logEnable) {
            Log.i(TAG, "init env=" + env + " offerId=" + (request == null ? "" : request.offerId));
        }
    }

    public static String getMidasPluginVersion() {
        return "stand-in";
    }

    public static void launchPay(Activity activity, final APMidasBaseRequest request,
            final IAPMidasPayCallBack callback) {
        synchronized (launched) {
            launched.add(request);
        }
        final int code = unpaidCode;
        final String msg = unpaidMsg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
                    callback.MidasPayNeedLogin();
                    return;
                }
                APMidasResponse response = new APMidasResponse();
                response.setResultCode(code);
                response.setResultMsg(msg);
                response.setRealSaveNum(0);
                callback.MidasPayCallBack(response);
            }
        });
    }

    /** For tests: the non-paid answer of later orders, e.g. 2 (user cancelled) or 3 (pay failed). */
    public static void setUnpaidAnswer(int resultCode, String resultMsg) {
        if (resultCode == 0) {
            throw new IllegalArgumentException("the billing stand-in never answers paid (0)");
        }
        unpaidCode = resultCode;
        unpaidMsg = resultMsg;
    }

    /** For tests: the orders launchPay was given, oldest first. */
    public static List<APMidasBaseRequest> getLaunchedRequests() {
        synchronized (launched) {
            return new ArrayList<APMidasBaseRequest>(launched);
        }
    }

    /** For tests: forgets the orders kept so far. */
    public static void clearLaunchedRequests() {
        synchronized (launched) {
            launched.clear();
        }
    }
}
