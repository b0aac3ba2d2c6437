/*
 * Gives the game one entry point for sharing. getInstance looks up the "share" module once, on the
 * first call, and every later call forwards to it or does nothing. shareModule is set only inside
 * getInstance. The lookup result therefore lasts for the life of the process, and a module
 * registered after the first getInstance call is never picked up.
 */
package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Facade over the module registered as "share". When that module is absent or does not implement
 * ShareModule, every call does nothing and checkWXCallBack returns false.
 */
public class ShareApi {

    /**
     * volatile, so a thread that reads instance outside the lock sees the object with shareModule
     * already set (double-checked locking).
     */
    private static volatile ShareApi instance = null;
    private ShareModule shareModule = null;

    private ShareApi() {
    }

    public static ShareApi getInstance() {
        if (instance == null) {
            synchronized (ShareApi.class) {
                if (instance == null) {
                    // Built in tmp and published at the end, so no other thread can see an
                    // instance whose shareModule is not yet decided.
                    ShareApi tmp = new ShareApi();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    // When ModuleManager is null, the instance is still created with no module,
                    // and later calls never retry the lookup.
                    if (moduleManager != null) {
                        BaseModule module = moduleManager.getModule("share");
                        if (module != null && module instanceof ShareModule) {
                            tmp.shareModule = (ShareModule) module;
                            Logger.info("YSDK_DOCTOR", "ShareApi");
                        } else {
                            // Covers both a missing module and one that does not implement
                            // ShareModule; in either case shareModule stays null.
                            Logger.info("YSDK_DOCTOR", "ShareApi module is bad");
                        }
                    }
                    instance = tmp;
                }
            }
        }
        return instance;
    }

    /**
     * @return true when the intent was a WX share result; it is then not handed to the user module
     */
    public boolean checkWXCallBack(Intent intent) {
        // Without a module, false lets the caller treat the intent as not being a share result.
        if (shareModule != null) {
            return shareModule.checkWXCallBack(intent);
        }
        return false;
    }

    /**
     * Passes the activity result through unchanged; it is dropped when there is no module.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareModule != null) {
            shareModule.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Set this before captureScreen, which asks the game's capturer for the picture.
     */
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        if (shareModule != null) {
            shareModule.setScreenCapturer(capturer);
        }
    }

    public void captureScreen() {
        if (shareModule != null) {
            shareModule.captureScreen();
        }
    }

    /**
     * With no module the callback is not stored, so getShareCallBack then returns null.
     */
    public void regShareCallBack(ShareCallBack callBack) {
        if (shareModule != null) {
            shareModule.regShareCallBack(callBack);
        }
    }

    /** The callback registered now (ShareJSBManager passes results on to the game's), or null. */
    public ShareCallBack getShareCallBack() {
        return shareModule != null ? shareModule.getShareCallBack() : null;
    }

    /**
     * The bitmap variants hand the module an image with appName, title and extInfo. share leaves
     * the choice of channel to the module.
     */
    public void share(Bitmap bitmap, String appName, String title, String extInfo) {
        if (shareModule != null) {
            shareModule.share(bitmap, appName, title, extInfo);
        }
    }

    public void shareToQQFriend(Bitmap bitmap, String appName, String title, String extInfo) {
        if (shareModule != null) {
            shareModule.shareToQQFriend(bitmap, appName, title, extInfo);
        }
    }

    public void shareToQZone(Bitmap bitmap, String appName, String title, String extInfo) {
        if (shareModule != null) {
            shareModule.shareToQZone(bitmap, appName, title, extInfo);
        }
    }

    public void shareToWXFriend(Bitmap bitmap, String appName, String title, String extInfo) {
        if (shareModule != null) {
            shareModule.shareToWXFriend(bitmap, appName, title, extInfo);
        }
    }

    public void shareToWXTimeline(Bitmap bitmap, String appName, String title, String extInfo) {
        if (shareModule != null) {
            shareModule.shareToWXTimeline(bitmap, appName, title, extInfo);
        }
    }

    /**
     * The URL variants send a thumbnail address, a link, title, desc and extInfo instead of a
     * bitmap.
     */
    public void shareURLToQQFriend(String thumbURL, String url, String title, String desc, String extInfo) {
        if (shareModule != null) {
            shareModule.shareURLToQQFriend(thumbURL, url, title, desc, extInfo);
        }
    }

    public void shareURLToQZone(String thumbURL, String url, String title, String desc, String extInfo) {
        if (shareModule != null) {
            shareModule.shareURLToQZone(thumbURL, url, title, desc, extInfo);
        }
    }

    public void shareURLToWXFriend(String thumbURL, String url, String title, String desc, String extInfo) {
        if (shareModule != null) {
            shareModule.shareURLToWXFriend(thumbURL, url, title, desc, extInfo);
        }
    }

    public void shareURLToWXTimeline(String thumbURL, String url, String title, String desc, String extInfo) {
        if (shareModule != null) {
            shareModule.shareURLToWXTimeline(thumbURL, url, title, desc, extInfo);
        }
    }
}
