/*
 * Keeps at most one BrowserHandle per integer type in a static map, so a repeated request for a
 * type reuses and resizes the existing browser. getOrCreate fills the map, destroyBrowser removes
 * and closes an entry, and removeBrowser only drops it. resumeAll and pauseAll pass lifecycle
 * events to every registered handle. initPreLoad queues a one-time idle task that creates the
 * type-16 browser and loads a base page ahead of use.
 */
package com.tencent.ysdk.framework.web.browser;

import android.app.Activity;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.YSDKFramework;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class BrowserManager {

    // 管理多个Browser
    private static ConcurrentHashMap<Integer, BrowserHandle> browsers = new ConcurrentHashMap<Integer, BrowserHandle>();

    @NonNull
    public static synchronized BrowserHandle getOrCreate(int type, Activity activity, float width, float height) {
        //搜索具有相同定制类型标志的实例，如果有相同，直接返回旧的实例对象并更新大小。
        BrowserHandle browser = browsers.get(type);
        if (null == browser) {
            browser = new BrowserHandle(activity, width, height, type);
            browsers.put(type, browser);
        } else {
            browser.resize(width, height);
        }
        return browser;
    }

    /**
     * The removed handle's view stays open, unlike with destroyBrowser, which also closes it.
     */
    public static void removeBrowser(int type){
        browsers.remove(type);
    }

    // 开启时，预加载基础页面
    private static volatile boolean preLoaded = false;

    private static BrowserHandle preLoadedBrowser;

    public synchronized static void initPreLoad() {
        if (preLoaded) {
            return;
        }

        Log.d("YSDKWebBrowserManager", "initPreLoadSW start");
        // The flag is set before the idle task is queued, so a second call returns at once even if
        // the first task has not run yet.
        preLoaded = true;
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                try {
                    preLoadedBrowser = getOrCreate(16,
                            YSDKFramework.getInstance().getCurrentActivity(), 1.0f, 1.0f);
                    preLoadedBrowser.loadUrl("https://pages.example/sw-page/preload.html");
                    Log.d("YSDKWebBrowserManager", "initPreLoadSW executed");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

        };
        // Looper.myQueue is the calling thread's queue, so the caller needs a Looper. queueIdle
        // returns false, so the handler is removed after its single run.
        Looper.myQueue().addIdleHandler(idleHandler);
        Log.d("YSDKWebBrowserManager", "initPreLoadSW end");
    }

    public static void resumeAll() {
        Iterator<Integer> iterator = browsers.keySet().iterator();
        while (iterator.hasNext()) {
            Integer flag = iterator.next();
            // The concurrent map's iterator tolerates changes, but an entry removed between next
            // and get yields null, hence the check.
            BrowserHandle browser = browsers.get(flag);
            if (null != browser) {
                browser.resume();
            }
        }
    }

    public static void pauseAll() {
        Iterator<Integer> iterator = browsers.keySet().iterator();
        while (iterator.hasNext()) {
            Integer flag = iterator.next();
            BrowserHandle browser = browsers.get(flag);
            if (null != browser) {
                browser.pause();
            }
        }
    }

    /**
     * 根据typeId关闭参数typeId指定的浏览器
     *
     * @param typeId 定制类型标志
     */
    public static boolean destroyBrowser(int typeId) {
        BrowserHandle browser = browsers.remove(typeId);
        if (browser != null) {
            browser.close();
            return true;
        }
        return false;
    }

}
