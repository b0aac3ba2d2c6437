/*
 * Stand-in for the X5 browser SDK (Tencent TBS), written for this project over android.webkit.
 */
package com.tencent.smtt.sdk;

/** Hands cookies on to android.webkit.CookieManager. */
public final class CookieManager {

    private static CookieManager instance;

    private final android.webkit.CookieManager system;

    private CookieManager(android.webkit.CookieManager system) {
        this.system = system;
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager(android.webkit.CookieManager.getInstance());
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        system.setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        system.setAcceptThirdPartyCookies(webView.getSystemWebView(), accept);
    }

    public void setCookie(String url, String value) {
        system.setCookie(url, value);
    }
}
