package com.tencent.ysdk.framework.web.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.libware.log.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers bridge calls to the page. An answer calls the page's function named by the callback
 * with one object: {"result":0 or the error code,"seqid":..,"method":..,"data":..} plus the
 * extra fields, if any. Events the page never asked for (onShakeCallback, activityStateCallback)
 * name the event as the callback. The call runs on the UI thread, because the callers are on
 * worker threads. A call without a callback name is not answered.
 */
public class JsBridge {

    private static final String TAG = "YSDK_JsBridge";

    private final WebView webView;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public JsBridge(WebView webView, Context context) {
        this.webView = webView;
    }

    public void response(String callbackName, int seqId, String method, String result) {
        response(callbackName, seqId, method, result, null);
    }

    public void response(String callbackName, int seqId, String method, String result,
                         HashMap<String, String> extra) {
        callPage(callbackName, buildAnswer(0, seqId, method, result, extra));
    }

    /**
     * code: -2 the function is unavailable, -3 an exception or no such method.
     */
    public void responseFail(String callbackName, int seqId, String method, int code) {
        callPage(callbackName, buildAnswer(code, seqId, method, "", null));
    }

    private static String buildAnswer(int code, int seqId, String method, String data,
                                      Map<String, String> extra) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", code);
            answer.put("seqid", seqId);
            answer.put("method", method == null ? "" : method);
            answer.put("data", data == null ? "" : data);
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    answer.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
        return answer.toString();
    }

    private void callPage(String callbackName, String answer) {
        if (TextUtils.isEmpty(callbackName) || webView == null) {
            return;
        }
        final String script = "(function(){var f=window[" + JSONObject.quote(callbackName)
                + "];if(typeof f==='function'){f(" + answer + ");}})()";
        Logger.debug(TAG, "to page: " + callbackName + " " + answer);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.evaluateJavascript(script, null);
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            }
        });
    }
}
