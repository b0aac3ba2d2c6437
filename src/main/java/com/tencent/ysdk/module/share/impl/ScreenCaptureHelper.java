package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

import com.tencent.ysdk.libware.log.Logger;

/**
 * Keeps the game's IScreenImageCapturer and asks it for a picture when the share module captures
 * the screen.
 */
class ScreenCaptureHelper {

    private IScreenImageCapturer capturer;

    void setCapturer(IScreenImageCapturer capturer) {
        this.capturer = capturer;
    }

    /**
     * Runs on the capture task's background thread. Null when the game has registered no capturer
     * or its capturer has no picture.
     */
    Bitmap capture() {
        if (capturer == null) {
            Logger.warn(ShareModule.TAG, "no screen capturer registered");
            return null;
        }
        return capturer.capture();
    }
}
