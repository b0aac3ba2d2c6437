/*
 * Hosts a WebView for the presenter as a window-level overlay. setSize turns percentages into
 * pixel sizes, and beforeLoad adds or updates this layout in the window manager with those sizes.
 * close reports, tears down the WebView and removes the window. The close button, taps outside the
 * content and the back key all end in close with different close types. Stay timing is shared
 * state: reportLoadTime starts it, and reportAndReset, run from close, reports the duration and
 * clears it together with the extras.
 */
package com.tencent.ysdk.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.MsgBoxReporter;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.screen.ScreenUtils;
import com.tencent.ysdk.libware.res.util.ResourceUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

final class BrowserView extends RelativeLayout implements View.OnClickListener, WebBrowserContract.View {
    private Context context;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    /**
     * 可用屏幕高度,不包含状态栏的高度
     */
    private int availableHeight;
    private int statusBarHeight;
    private RelativeLayout containerLayout;
    private Button closeButton;
    private ErrorPageView errorPage;
    private WindowManager windowManager;
    private BrowserHandle.DisplayMode displayMode;
    /**
     * -1 means no stay timer is running. reportLoadTime sets it to elapsedRealtime and
     * reportAndReset puts it back.
     */
    private long startTime = -1;
    /**
     * Pass-through parameters from setExtraParams, kept by reference. pushId and businessId are
     * appended to reported URLs, and webview_outer_close controls closing on outside taps.
     */
    private HashMap extras;
    private boolean timing = false;
    /**
     * True when setSize got -1 for either dimension. In NORMAL mode it hides the close button.
     */
    private boolean fullScreen = false;
    public WebView webView;
    private WebBrowserContract.Presenter presenter;



    public BrowserView(Context context, float w, float h) {
        super(context);
        this.context = context;
        initViews();
        this.setSize(w, h);
    }

    @Override
    public void setSize(float w, float h) {
        // Screen metrics are read again on every call, so a resize after rotation uses the new
        // orientation.
        screenWidth = getScreenWidth();
        statusBarHeight = getStatusBarHeight();
        availableHeight = getScreenHeight() - statusBarHeight;
        // The zero check runs first, so (-1, 0) gets the default size rather than full screen.
        if (w == 0 || h == 0) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                w = 90f;
                h = 70f;
            } else {
                w = 70f;
                h = 85f;
            }
        }
        if (w == -1 || h == -1) {
            // 全屏
            viewWidth = screenWidth;
            viewHeight = availableHeight;
            fullScreen = true;
        } else {
            // Example: portrait defaults on a 1080-pixel-wide screen with 1860 pixels of available
            // height give 1080*90/100 = 972 by 1860*70/100 = 1302. The int cast drops any
            // fraction.
            viewWidth = (int) (screenWidth * w / 100);
            viewHeight = (int) (availableHeight * h / 100);
            fullScreen = false;
        }
    }

    public void setDisplayMode(BrowserHandle.DisplayMode displayMode){
        this.displayMode = displayMode;
    }

    private void reportAndReset() {
        // When reportLoadTime has not run since the last reset, no duration is reported.
        if (startTime == -1) {
            return;
        }
        long stayTime = SystemClock.elapsedRealtime() - startTime;
        MsgBoxReporter.reportMsgBoxDuration(stayTime,
                getCurrentUrl(),
                BrowserHandle.DisplayMode.FLOAT_MENU == displayMode);
        startTime = -1;
        timing = false;
        extras = null;
    }

    @Override
    public void setPresenter(WebBrowserContract.Presenter presenter){
        this.presenter = presenter;
        this.presenter.init();
    }

    public void initViews() {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_icon_sample"), this);

        containerLayout = (RelativeLayout) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_h5_container"));
        errorPage = (ErrorPageView) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_errorpage"));
        closeButton = (Button) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_h5_xx"));

        closeButton.setOnClickListener(this);
        // Both the whole overlay and the content area listen for clicks, so onClick can tell an
        // outside tap, which may close, from a content tap, which never does.
        this.setOnClickListener(this);
        containerLayout.setOnClickListener(this);

        webView = (WebView) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_webView"));
    }

    @Override
    public void beforeLoad() {
        windowManager = getWindowManager();
        // Fresh params are built on each call, so every load re-applies the current display mode
        // and size.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

        // 默认即窗口模式
        if (BrowserHandle.DisplayMode.FLOAT_MENU == displayMode) {
            // FLOATING MENU
            windowParams.width = viewWidth;
            windowParams.height = LayoutParams.MATCH_PARENT;
            //窗口之外的点击事件交给后面的窗口处理
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            // NORMAL MODE
            windowParams.width = LayoutParams.MATCH_PARENT;
            windowParams.height = LayoutParams.MATCH_PARENT;
            closeButton.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }
        windowParams.format = PixelFormat.TRANSLUCENT;

        if (this.getParent() == null) {
            // Type 16 is never added here, so the preloaded browser stays off screen. A view that
            // is already attached is still updated.
            if(this.presenter.getType() != 16) {
                windowManager.addView(this, windowParams);
            }
        } else {
            windowManager.updateViewLayout(this, windowParams);
        }

        LayoutParams containerLayoutParmas = (LayoutParams) containerLayout.getLayoutParams();
        containerLayoutParmas.width = viewWidth;
        containerLayoutParmas.height = viewHeight;
        //高度占满可用区域时，顶部留出状态栏的高度
        if (viewHeight == availableHeight) {
            containerLayoutParmas.topMargin = statusBarHeight;
        } else {
            // A container narrower than the full available height is centred vertically instead of
            // being offset below the status bar.
            containerLayoutParmas.addRule(CENTER_VERTICAL);
        }
        containerLayout.setLayoutParams(containerLayoutParmas);
        this.setVisibility(VISIBLE);
        // Focus is taken so that dispatchKeyEvent receives the back key.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    // 获取状态栏高度
    private int getStatusBarHeight() {
        // Starts from the system dimension and drops to 0 when the activity window has
        // FLAG_FULLSCREEN. The height is assigned before the Activity cast, so a non-Activity
        // context keeps the system height once the failed cast is logged.
        int statusBarHeight = 0;
        try {
            Resources resources = this.getContext().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);

            int flag = ((Activity) context).getWindow().getAttributes().flags;
            // FLAG_FULLSCREEN：强制全屏，系统的状态条隐藏
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
            Logger.debug("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception ex) {
            Logger.error("Browser", ex.toString());
        }
        return statusBarHeight;
    }

    private int getScreenWidth() {
        return context instanceof Activity ? ScreenUtils.getScreenWidth((Activity) context) : ScreenUtils.getScreenWidth(context);
    }

    private int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    private WindowManager getWindowManager() {
        if (windowManager == null) {
            // Cached on first use and taken from the framework's current activity, not from this
            // view's context. The removal in close uses the same cached instance.
            windowManager = (WindowManager) YSDKFramework.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    @Override
    public WebView getWebView(){
        return webView;
    }

    @Override
    public View getPageView(){
        return this;
    }

    @Override
    public void showErrorPage(boolean isVisible) {
        if (webView != null) {
            // The WebView goes INVISIBLE rather than GONE, so it keeps its layout space while the
            // error page shows.
            webView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }
        if (errorPage != null) {
            errorPage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onUrlChanged(WebView webView, String url) {
        errorPage.setWebView(webView, url);
    }


    public void close(final int closeType) {
        // After teardown webView is null, so a later close returns here without reporting again.
        if(webView == null) return;
        MsgBoxReporter.reportMsgBoxClose(getCurrentUrl(),
                BrowserHandle.DisplayMode.FLOAT_MENU == displayMode,
                closeType, timing);
        // The close report is sent before reportAndReset so it still sees the timing flag and the
        // extras-based URL.
        reportAndReset();
        // 在 WebView 的消息队列中释放资源并移除窗口
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.stopLoading();
                    webView.clearHistory();
                    // Both branches clear a static config callback through reflection. A missing
                    // field or class is ignored, so teardown continues without it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        try {
                            Field providerField = WebView.class.getDeclaredField("mWebViewCore");
                            Class<?> providerClass = providerField.getType();
                            Field providerCoreField = providerClass.getDeclaredField("mBrowserFrame");
                            Class<?> providerCoreClass = providerCoreField.getType();
                            Field declaredField = providerCoreClass.getDeclaredField("sConfigCallback");
                            declaredField.setAccessible(true);
                            //清空静态的 sConfigCallback
                            declaredField.set(null, null);
                        } catch (NoSuchFieldException e) {
                        } catch (IllegalAccessException e) {
                        }
                    } else {
                        //清空 BrowserFrame 静态的 sConfigCallback，释放其持有的 Context 引用
                        Class<?> cls = null;
                        try {
                            cls = Class.forName("android.webkit.BrowserFrame");
                            Field sConfigCallback = cls.getDeclaredField("sConfigCallback");
                            if (sConfigCallback != null) {
                                sConfigCallback.setAccessible(true);
                                sConfigCallback.set(null, null);
                            }
                        } catch (NoSuchFieldException e) {
                        } catch (ClassNotFoundException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }
                    // The presenter is closed before the window is removed and the WebView
                    // destroyed.
                    presenter.close();
                    // the preload browser (type 16) was never added to a window
                    if (getParent() != null) {
                        windowManager.removeView(BrowserView.this);
                    }
                    webView.destroy();
                    webView = null;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onPageStart(String loadUrl) {
        String url = loadUrl;
        if (this.extras != null) {
            // Built from the URL being loaded, not from the WebView's original URL, with pushId
            // and businessId appended when extras are set.
            url = MsgBoxReporter.appendUrlParams(url, (String) extras.get("pushId"), (String) extras.get("businessId"));
        }
        MsgBoxReporter.reportLoadStart(url,
                BrowserHandle.DisplayMode.FLOAT_MENU == displayMode, "3");
    }

    @Override
    public void reportLoadTime(long time){
        // Starts the stay timer that reportAndReset later turns into a duration.
        startTime = SystemClock.elapsedRealtime();
        timing = true;
        MsgBoxReporter.reportMsgBoxLoadDurationDefault(time,
                getCurrentUrl(), BrowserHandle.DisplayMode.FLOAT_MENU == displayMode);
    }

    private String getCurrentUrl() {
        // Without a WebView there is no URL to report, so reports get an empty string.
        if (webView == null) {
            return "";
        }
        String url = webView.getOriginalUrl();
        //拼接上透传的参数
        if (extras != null) {
            String pushId = (String) extras.get("pushId");
            String businessId = (String) extras.get("businessId");
            url = MsgBoxReporter.appendUrlParams(url, pushId, businessId);
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        // The close type tells the report which control closed the browser: 1 for this button, 2
        // for an outside tap, 3 for back with no history.
        if (v == closeButton) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                closeButton.setAlpha(0.6f);
                close(1);
            }
        } else if (v == containerLayout) {
            // 点击内容区域不关闭
        } else {
            boolean close = true;
            // Outside taps close by default. The extra is parsed with Boolean.valueOf, so "false",
            // or any value other than a case-insensitive "true", keeps the browser open.
            if (extras != null && extras.containsKey("webview_outer_close")) {
                close = Boolean.valueOf((String) extras.get("webview_outer_close"));
            }
            if (close) {
                close(2);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 实现后退功能
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_DOWN is acted on and consumed, while the matching ACTION_UP reaches the
            // default handler. With no WebView the key also falls through.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    if (this.webView != null) {
                        if (this.webView.canGoBack()) {
                            this.webView.goBack();
                        } else {
                            close(3);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setExtraParams(HashMap extraValues) {
        this.extras = extraValues;
    }

}
