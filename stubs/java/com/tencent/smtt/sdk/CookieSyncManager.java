/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/** Hands cookie syncing on to android.webkit.CookieSyncManager. */
public final class CookieSyncManager {

    private static CookieSyncManager instance;

    @SuppressWarnings("deprecation")
    private final android.webkit.CookieSyncManager system;

    @SuppressWarnings("deprecation")
    private CookieSyncManager(Context context) {
        system = android.webkit.CookieSyncManager.createInstance(context);
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager(context);
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called "
                    + "before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void sync() {
        system.sync();
    }
}
