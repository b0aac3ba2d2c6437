/*
 * Runs on the looper it is given (the main looper, from AntiAddictModule.init) and turns the
 * module's posted messages into UI and game callbacks. Code 1 opens the real-name web window and
 * reports the instruction as executed. Code 2 forwards a login limit and code 3 a play-time limit
 * to the game listener. The module's listener fields are read when each message is handled, not
 * when it is posted.
 */
package com.tencent.ysdk.module.AntiAddiction.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.browser.BrowserHandle;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 主线程进行数据上报和反检调用游戏的回调
 */
class AntiAddictHandler extends Handler {

    /**
     * Owning module whose listener fields and helpers every case uses, so a listener set after
     * posting but before handling is the one called.
     */
    final AntiAddictModule module;

    AntiAddictHandler(AntiAddictModule module, Looper looper) {
        super(looper);
        this.module = module;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Codes come from AntiAddictModule: dispatchRuleResult posts 1 for rule family "xg_smrz"
        // and 2 for any other family, and TimeLimitListener posts 3.
        switch (msg.what) {
            // show the real-name register web window
            case 1:
                // The instanceof test also drops a message whose obj is null.
                if (msg.obj instanceof AntiAddictRet) {
                    AntiAddictRet obj = (AntiAddictRet) msg.obj;
                    String url = obj.url;
                    // These args go to loadUrl and also serve as the size fallback in
                    // openUrlInWebView when the url query gives no size, e.g. portrait with no
                    // query size gives a 95 by 95 window. Values are strings because that method
                    // casts and parses them.
                    Map<String, String> args = new HashMap<>();
                    args.put("webview_outer_close", "false");
                    args.put("webview_portrait_height", "95");
                    args.put("webview_portrait_width", "95");
                    args.put("webview_landscape_height", "95");
                    args.put("webview_landscape_width", "80");
                    args.put("pushId", "YSDKRealNameRegister");
                    // openUrlInWebView catches its own exceptions, so reportExecute below still
                    // runs if the window fails to open.
                    module.openUrlInWebView(
                            YSDKFramework.getInstance().getAppContext(),
                            url,
                            (HashMap) args,
                            new BrowserHandle.Listener() {
                                @Override
                                public void onEvent() {
                                    // Null when setRegisterWindowClose was never called; it is
                                    // read at the moment the browser event fires.
                                    if (module.registerWindowCloseListener != null) {
                                        module.registerWindowCloseListener.onWindowClose();
                                    }
                                }
                            });
                    // The execution time recorded is when this message is handled, not when the
                    // rule arrived.
                    module.reportExecute(obj, System.currentTimeMillis());
                }
                break;
            // login limit
            case 2:
                // A throwing game listener is caught and reported here so the exception does not
                // leave handleMessage on the looper thread; case 1 has no such guard.
                try {
                    if (msg.obj instanceof AntiAddictRet) {
                        AntiAddictRet obj = (AntiAddictRet) msg.obj;
                        if (module.listener != null) {
                            module.listener.onLoginLimitNotify(obj);
                        }
                    }
                } catch (Throwable e) {
                    StatReporter.reportException(null, e);
                }
                break;
            // play time limit
            case 3:
                try {
                    if (msg.obj instanceof AntiAddictRet) {
                        AntiAddictRet obj = (AntiAddictRet) msg.obj;

                        if (module.listener != null) {
                            module.listener.onTimeLimitNotify(obj);
                        }
                    }
                } catch (Throwable e) {
                    StatReporter.reportException(null, e);
                }
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }

}
