package com.tencent.ysdk.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.framework.web.MsgBoxReporter;
import com.tencent.ysdk.framework.web.jsbridge.BaseJsBridgeProxy;
import com.tencent.ysdk.framework.web.jsbridge.YYBJsBridgeProxy;
import com.tencent.ysdk.framework.web.router.UrlRouter;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.launchgift.LaunchGiftInfo;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Set;

final class WebBrowserPresenter implements WebBrowserContract.Presenter {

    private final WebBrowserContract.View view;
    private Context context;
    /**
     * These hold the page's pending file-chooser callbacks. openChooser answers any earlier one
     * with null before replacing it, so a page is never left waiting on an old request.
     */
    protected ValueCallback fileCallback;
    protected ValueCallback secondFileCallback;
    private BrowserHandle.Listener callback;
    private YYBJsBridgeProxy jsBridge;
    /**
     * This is set by loadUrl and consumed by the next doUpdateVisitedHistory, which clears the
     * WebView's back history exactly once.
     */
    private boolean historyCleared;
    private int type;

    /**
     * The context is taken from the view once here, and the presenter registers itself with the
     * view before init has run.
     */
    public WebBrowserPresenter(@NonNull WebBrowserContract.View view, int type) {
        this.view = view;
        this.context = view.getContext();
        this.type = type;
        view.setPresenter(this);
    }

    public YYBJsBridgeProxy getJsBridge() {
        return jsBridge;
    }

    @Override
    public void init() {
        // Settings run before the chrome client is set, but both only configure the WebView;
        // nothing loads until loadUrl.
        configureSettings();
        configureWebChromeClient();
    }

    @Override
    public int getType() {
        return type;
    }

    public void configureSettings() {
        WebSettings webSettings = view.getWebView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript and DOM storage are on while file access is off, so pages run scripts but
        // cannot read local files through file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The web database lives in the app's private "database" directory, and the app cache in
        // the app cache directory, both under the application context.
        webSettings.setDatabasePath(view.getWebView().getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        // 8 * 1024 * 1024 = 8388608 bytes, so the app cache is capped at 8 MiB.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings
                .setAppCachePath(view.getWebView().getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);

        view.getWebView().setWebViewClient(new ViewClient());
        view.getWebView().setDownloadListener(new DownloadListenerImpl());

        // This only runs above API 19, and it turns remote debugging either on or off explicitly,
        // so a switch set by another browser instance is overwritten. Enabling it is also reported
        // to VerificationManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (Config.isSwitchEnabled("YSDK_ICON_WEBVIEW_DEBUG", false)) {
                WebView.setWebContentsDebuggingEnabled(true);
                VerificationManager.onWebDebugEnabled();
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        view.getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        view.getWebView().getSettings().setAppCacheEnabled(true);
        String userAgent = view.getWebView().getSettings().getUserAgentString();
        // Example: an existing agent "UA" becomes "UA
        // YSDKVersion/<sdk>/GameIcon/<icon>/JVersion/1.1.0"; with an empty agent, only the suffix
        // is set.
        String userAgentExt = "YSDKVersion/" + YSDKFramework.getInstance().getVersion()
                + "/" + "GameIcon" + "/" + IconApi.getInstance().getIconVersion()
                + "/" + "JVersion" + "/1.1.0";
        if (!StringUtils.isEmpty(userAgent)) {
            userAgentExt = userAgent + " " + userAgentExt;
        }
        view.getWebView().getSettings().setUserAgentString(userAgentExt);
    }

    public void configureWebChromeClient() {
        // The bridge is created here and kept in the field, which close, onResume and onPause
        // later dereference, so this method must have run before them.
        jsBridge = new YYBJsBridgeProxy(view.getWebView(), context, type);
        view.getWebView().setWebChromeClient(new ChromeClient(jsBridge, context));
        // On API 11 and above, these three JavaScript interface names are removed from the
        // WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            view.getWebView().removeJavascriptInterface("accessibility");
            view.getWebView().removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * The order matters: view sizing and beforeLoad run first, cookies are written before the load
     * starts so the first request carries them, and the history flag is set after loadUrl.
     */
    @SuppressWarnings("rawtypes")
    public void loadUrl(String url, HashMap cookies, HashMap extdata) {
        // "alpha=0" in the url asks for a transparent, full-size page
        boolean transparent = !TextUtils.isEmpty(url) && url.contains("alpha=0");
        // A URL containing "alpha=0" anywhere, such as "...?alpha=0&x=1", makes the view full size
        // through setSize(-1, -1) and gives the WebView a transparent background. Other URLs get
        // white.
        if (transparent) {
            view.setSize(-1, -1);
        }
        view.beforeLoad();
        setCookies(view.getWebView().getContext(), url, cookies);

        if (YSDKFramework.getInstance().isDebugEnabled()) {
            Logger.debug(BrowserHandle.TAG, url);
        }
        view.setExtraParams(extdata);
        view.getWebView().setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
        // For type 8, the page view starts hidden, and ViewClient reveals it on finish or after
        // three seconds.
        if (type == 8) {
            view.getPageView().setVisibility(View.GONE);
        }

        view.getWebView().loadUrl(url);
        markHistoryCleared();
    }

    @SuppressWarnings("rawtypes")
    private void setCookies(Context context, String url, HashMap cookies) {

        // An empty URL skips everything, including enabling cookies.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(view.getWebView(), true);

        // URLs without a host, or whose lower-cased host does not end with the fixed domain
        // suffix, get no cookies. Example: a host of "Game.QQ.com" is lower-cased and still
        // matches.
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return;
        }
        String host = uri.getHost().toLowerCase();
        String domain = null;
        String qqDomain = ".qq.com";
        if (host.endsWith(qqDomain)) {
            domain = qqDomain;
        } else {
            Logger.debug("host is not qq.com");
            return;
        }

        String pkgName = context.getPackageName();

        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        String pfKey = "";
        String loginType = "";
        String appId;
        // The login platform picks the login type and app id. Any platform other than WX falls
        // back to the MOBILEQ type and the QQ app id.
        if (ePlatform.PLATFORM_ID_QQ == loginRet.platform) {
            loginType = "MOBILEQ";
            appId = YSDKFramework.getInstance().getQqAppId();
        } else if (ePlatform.PLATFORM_ID_WX == loginRet.platform) {
            loginType = "WX";
            appId = YSDKFramework.getInstance().getWxAppId();
        } else {
            loginType = "MOBILEQ";
            appId = YSDKFramework.getInstance().getQqAppId();
        }

        // Caller cookies are written first, so a caller entry named like a fixed cookie below (for
        // example "openid") is overwritten by it. Entries with an empty name or value are skipped.
        if (cookies != null) {
            Set keySet = cookies.keySet();
            for (Object key : keySet) {
                // Keys and values must be Strings; any other type makes these casts throw
                // ClassCastException.
                String name = (String) key;
                String value = (String) cookies.get(key);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    cookieManager.setCookie(url, buildCookie(name, value, domain));
                }
            }
        }

        String yybGuid = String.valueOf(LaunchGiftInfo.getYybGuid());
        String gameUid = String.valueOf(LaunchGiftInfo.getGameUid());

        // The values here are written as produced, so a null login field becomes the literal text
        // "null" in the cookie.
        cookieManager.setCookie(url, buildCookie("yyb_guid", yybGuid, domain));
        cookieManager.setCookie(url, buildCookie("game_uid", gameUid, domain));
        cookieManager.setCookie(url, buildCookie("pf", String.valueOf(loginRet.platform), domain));
        cookieManager.setCookie(url, buildCookie("logintype", loginType, domain));
        cookieManager.setCookie(url, buildCookie("openid", loginRet.open_id, domain));
        cookieManager.setCookie(url, buildCookie("access_token", loginRet.getAccessToken(), domain));
        cookieManager.setCookie(url, buildCookie("pkg_name", pkgName, domain));
        cookieManager.setCookie(url, buildCookie("appid", appId, domain));
        // Flushing once after all setCookie calls makes the cookies persist together.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Example: ("pf", "1", ".qq.com") gives "pf=1; path=/; domain=.qq.com". A null domain gives
     * just "pf=1".
     */
    private static String buildCookie(String name, String value, String domain) {
        String cookie = name + "=" + value;
        if (domain != null) {
            cookie += "; path=/";
            cookie += ("; domain=" + domain);
        }
        return cookie;
    }

    // The history is cleared on the next history update after a load
    private void markHistoryCleared() {
        // Only sets the flag; the WebView's history is cleared later, inside
        // doUpdateVisitedHistory.
        historyCleared = true;
    }

    public void setCloseListener(BrowserHandle.Listener callback) {
        this.callback = callback;
    }

    @Override
    public void close() {
        // Steps run in order: unregister this type from BrowserManager, tell the bridge, then
        // notify the listener. An exception in any step is printed and skips the steps after it,
        // including the listener.
        try {
            BrowserManager.removeBrowser(type);
            jsBridge.onWebViewClose();
            if (callback != null) {
                callback.onEvent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        // Both lifecycle calls go straight to the bridge and need init to have created it.
        jsBridge.onResume();
    }

    public void onPause() {
        jsBridge.onPause();
    }

    final class ChromeClient extends WebChromeClient {

        /**
         * These shadow the presenter's own fields of the same names, so calls inside ChromeClient
         * use the instance passed to the constructor.
         */
        public BaseJsBridgeProxy jsBridge = null;
        public Context context = null;

        public ChromeClient(BaseJsBridgeProxy jsBridge, Context context) {
            this.jsBridge = jsBridge;
            this.context = context;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // The alert is confirmed immediately and true is returned, so no dialog is shown and
            // the page's alert() returns at once.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage == null) {
                return false;
            }
            // Console messages may carry jsb:// bridge calls
            String msg = consoleMessage.message();
            handleJsUrl(msg);

            return super.onConsoleMessage(consoleMessage);
        }

        public boolean handleJsUrl(String url) {
            if (StringUtils.isEmpty(url)) {
                return false;
            }

            // startsWith("http") already matches "https", so any web URL returns false and is left
            // alone.
            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            }

            if (url.startsWith("jsb://")) {
                if (jsBridge != null) {
                    jsBridge.invoke(url);
                }
                return true;
            }

            if (url.equals("about:blank;") || url.equals("about:blank")) {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
            }
            return false;
        }

        @Override
        public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
            // The single-callback path uses fileCallback and onShowFileChooser uses
            // secondFileCallback; both then open the same chooser.
            openChooser(uploadMsg, null, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
            openChooser(null, valueCallback, false);
            return true;
        }

        protected void openChooser(ValueCallback uploadMsg, ValueCallback uploadMutlipleMsg, boolean isMutiple) {
            try {
                Logger.debug(BrowserHandle.TAG, "Open File for Select");
                // Answering the old callback with null first ends any earlier pick the page is
                // still waiting on.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = uploadMsg;
                if (secondFileCallback != null) {
                    secondFileCallback.onReceiveValue(null);
                }
                secondFileCallback = uploadMutlipleMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                YSDKFramework.getInstance().getCurrentActivity().startActivityForResult(Intent.createChooser(intent, ""),
                        51426);
            } catch (Exception e) {
                e.printStackTrace();
                // no chooser opened: the page hears that nothing was chosen
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                if (secondFileCallback != null) {
                    secondFileCallback.onReceiveValue(null);
                    secondFileCallback = null;
                }
            }
        }
    }

    private class ViewClient extends WebViewClient {

        /**
         * -1 means no page start is pending. It is set by onPageStarted and reset after a load
         * time is reported.
         */
        long pageStartTime = -1;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // This older error callback shows the error page and reports the failing URL to the
            // view before logging the error.
            WebBrowserPresenter.this.view.showErrorPage(true);
            WebBrowserPresenter.this.view.onUrlChanged(view, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            MsgBoxReporter.reportLoadError(view.getOriginalUrl(), String.valueOf(errorCode), description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The view is told of every navigation, including empty URLs, before any routing
            // decision.
            WebBrowserPresenter.this.view.onUrlChanged(view, url);

            if (StringUtils.isEmpty(url)) {
                return false;
            }

            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            } else if (url.startsWith("jsb://")) {
                if (jsBridge != null) {
                    jsBridge.invoke(url);
                }
                return true;
            } else if (url.equals("about:blank;") || url.equals("about:blank")) {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
            }

            // Any other scheme is handed to UrlRouter and returns true, so the WebView does not
            // try to load it.
            UrlRouter.openUrl(context, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // elapsedRealtime is monotonic, so the measured load time is not affected by
            // wall-clock changes.
            pageStartTime = SystemClock.elapsedRealtime();
            Logger.debug("WebBrowserPresenter", "pageStart:" + pageStartTime);

            if (type == 8) {
                WebBrowserPresenter.this.view.getPageView().setVisibility(View.GONE);
                // Show the page anyway if it has not finished within 3 seconds
                Handler handler = new Handler();
                // A new Handler is posted on each page start. The page view becomes visible at
                // whichever comes first, onPageFinished or the 3000 ms timeout, and the runnable
                // only acts if the view is still hidden.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (WebBrowserPresenter.this.view.getPageView().getVisibility() == View.GONE) {
                            WebBrowserPresenter.this.view.getPageView().setVisibility(View.VISIBLE);
                            WebBrowserPresenter.this.view.getPageView().requestFocus();
                            Logger.debug("WebBrowserPresenter", "page show over 3s:" + (SystemClock.elapsedRealtime() - pageStartTime));
                        }
                    }
                }, 3000);
            }

            WebBrowserPresenter.this.view.onPageStart(url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (type == 8 && WebBrowserPresenter.this.view.getPageView().getVisibility() == View.GONE) {
                WebBrowserPresenter.this.view.getPageView().setVisibility(View.VISIBLE);
                WebBrowserPresenter.this.view.getPageView().requestFocus();
                Logger.debug("WebBrowserPresenter", "page show less than 3s:" + (SystemClock.elapsedRealtime() - pageStartTime));
            }
            // Example: a start at 1000 ms and a finish at 1450 ms report 450 ms. Resetting to -1
            // keeps a second finish without a new start from reporting again.
            if (pageStartTime > -1) {
                WebBrowserPresenter.this.view.reportLoadTime(SystemClock.elapsedRealtime() - pageStartTime);
                pageStartTime = -1;
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            // Clearing here, after the new entry is recorded, drops the pages visited before the
            // last loadUrl, so back navigation cannot return to them.
            if (historyCleared) {
                historyCleared = false;
                WebBrowserPresenter.this.view.getWebView().clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This newer error callback only reports; it does not show the error page.
            super.onReceivedError(view, request, error);
            MsgBoxReporter.reportLoadError(view.getOriginalUrl(), String.valueOf(error.getErrorCode()), "WebResourceError");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // Subresource HTTP errors are ignored, and only main-frame responses are reported with
            // their status code.
            if (request.isForMainFrame()) {
                MsgBoxReporter.reportLoadError(request.getUrl().toString(), String.valueOf(errorResponse.getStatusCode()), "HttpError");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The SSL error is passed to the default handling, which decides whether loading goes
            // on, and then it is reported with its primary error code.
            super.onReceivedSslError(view, handler, error);
            MsgBoxReporter.reportLoadError(view.getOriginalUrl(), String.valueOf(error.getPrimaryError()), "SslError");
        }
    }

    private class DownloadListenerImpl implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Downloads are handed to another app through ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets
            // the WebView's context start it even when that context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getWebView().getContext().startActivity(intent);
        }
    }

}
