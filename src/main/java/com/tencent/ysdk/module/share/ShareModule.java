/*
 * Every ShareApi call maps one-to-one onto a method here with the same arguments. ShareApi holds
 * at most one implementation, found through ModuleManager, and calls none of these methods when it
 * has none.
 */
package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Implemented by the module registered as "share" (impl.ShareModule); ShareApi forwards to it.
 */
public interface ShareModule {
    /**
     * @return true when the intent was a WX share result and has been handled
     */
    boolean checkWXCallBack(Intent data);

    /**
     * The capturer's capture() runs on a background thread and may return null.
     */
    void setScreenCapturer(IScreenImageCapturer capturer);

    void captureScreen();

    void regShareCallBack(ShareCallBack callBack);

    /**
     * ShareApi.getShareCallBack returns this value as it is.
     */
    ShareCallBack getShareCallBack();

    /**
     * Receives activity results exactly as ShareApi got them.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The bitmap methods take an image plus appName; the URL methods take thumbURL, url and desc
     * instead.
     */
    void share(Bitmap bitmap, String appName, String title, String extInfo);

    void shareToQQFriend(Bitmap bitmap, String appName, String title, String extInfo);

    void shareToQZone(Bitmap bitmap, String appName, String title, String extInfo);

    void shareToWXFriend(Bitmap bitmap, String appName, String title, String extInfo);

    void shareToWXTimeline(Bitmap bitmap, String appName, String title, String extInfo);

    void shareURLToQQFriend(String thumbURL, String url, String title, String desc, String extInfo);

    void shareURLToQZone(String thumbURL, String url, String title, String desc, String extInfo);

    void shareURLToWXFriend(String thumbURL, String url, String title, String desc, String extInfo);

    void shareURLToWXTimeline(String thumbURL, String url, String title, String desc, String extInfo);
}
