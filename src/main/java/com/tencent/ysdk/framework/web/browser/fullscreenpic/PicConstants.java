package com.tencent.ysdk.framework.web.browser.fullscreenpic;

/**
 * Constants of the full-screen picture viewer.
 */
public class PicConstants {
    public static String TAG = "YSDK_FullScreenPic";
}
