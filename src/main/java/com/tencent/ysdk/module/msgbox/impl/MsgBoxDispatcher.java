package com.tencent.ysdk.module.msgbox.impl;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.browser.BrowserHandle;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.log.Logger;

import java.util.HashMap;

/**
 * Shows the message box's messages one at a time on the looper 0 thread: after its show_after_sec
 * delay a message's page (h5_url, else its button's url) opens in the in-app browser over the
 * current activity, with pushId and businessId as the extras the browser's reports read. The
 * next waiting message follows when that page is closed.
 */
public class MsgBoxDispatcher implements MsgBoxManager.MsgItemListener {
    private static final String TAG = "YSDK MSGBOX";
    /**
     * The browser type whose page stays hidden until it has loaded (WebBrowserPresenter).
     */
    private static final int BROWSER_TYPE = 8;

    private final MsgBoxController store;
    private final Handler uiHandler;

    public MsgBoxDispatcher(MsgBoxController store) {
        this.store = store;
        this.uiHandler = new Handler(YSDKFramework.getInstance().getThreadLooper(0));
    }

    @Override
    public void show(MsgBoxInfo msgBoxMsg) {
        if (msgBoxMsg == null) {
            return;
        }
        MsgBoxInfo now = store.add(msgBoxMsg);
        if (now != null) {
            schedule(now);
        }
    }

    private void schedule(final MsgBoxInfo msg) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                open(msg);
            }
        }, msg.getDelay() * 1000L);
    }

    private void open(MsgBoxInfo msg) {
        String page = TextUtils.isEmpty(msg.getAppId()) ? msg.getUrl() : msg.getAppId();
        Activity activity = YSDKFramework.getInstance().getCurrentActivity();
        if (TextUtils.isEmpty(page) || activity == null) {
            Logger.warn(TAG, "message not shown (" + (activity == null ? "no activity" : "no page") + "): " + msg);
            showNext();
            return;
        }
        Logger.info(TAG, "show message: " + msg);
        HashMap extras = new HashMap();
        extras.put("pushId", msg.getPushId());
        extras.put("businessId", msg.getBusinessId());
        BrowserHandle browser = BrowserManager.getOrCreate(BROWSER_TYPE, activity, 0, 0);
        browser.setListener(new BrowserHandle.Listener() {
            @Override
            public void onEvent() {
                showNext();
            }
        });
        browser.loadUrl(page, extras);
    }

    private void showNext() {
        MsgBoxInfo next = store.next();
        if (next != null) {
            schedule(next);
        }
    }
}
