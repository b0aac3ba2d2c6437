/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory). Written
 * for YSDK's build and tests; not the vendor's code. There is no WeChat server: auth() makes a
 * session (app id plus a random id), draws a small PNG from it (a grid of cells taken from the
 * session's SHA-256; not a scannable QR code), writes it to java.io.tmpdir/wx_diffdev_qrcode.png
 * and gives path and bytes to onAuthGotQrcode. The phone's part is played through this class's
 * own static methods scanQrcode() and confirmLogin(authCode), which act on the sign-in started
 * last. All listener events are posted to the main thread.
 */
package com.tencent.mm.opensdk.diffdev;

public class DiffDevOAuthFactory {
    private DiffDevOAuthFactory() {
    }

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new DiffDevOAuthImpl();
    }

    /** The phone scanned the code: onQrcodeScanned. False when no sign-in is running. */
    public static boolean scanQrcode() {
        return DiffDevOAuthImpl.scanCurrent();
    }

    /**
     * The user confirmed on the phone: onQrcodeScanned if not yet sent, then
     * onAuthFinish(WechatAuth_Err_OK, authCode), and the sign-in ends. False when none is running.
     */
    public static boolean confirmLogin(String authCode) {
        return DiffDevOAuthImpl.confirmCurrent(authCode);
    }
}
