package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * Implemented by the game: gives the share module a picture of the game screen. Called on a
 * background thread; may return null when no picture is available.
 */
public interface IScreenImageCapturer {
    Bitmap capture();
}
