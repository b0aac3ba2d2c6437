/*
 * Wraps one browser. The constructor builds a BrowserView sized as a percentage of the screen and
 * a WebBrowserPresenter bound to it with the type flag. Each public call then forwards to the view
 * or to the presenter. Sizing, visibility and display mode go to the view, while loading, share
 * parameters and the close listener go to the presenter.
 */
package com.tencent.ysdk.framework.web.browser;

import android.content.Context;

import com.tencent.ysdk.module.share.impl.ShareImageParams;

import java.util.HashMap;

public class BrowserHandle {
    private BrowserView view;
    private WebBrowserPresenter controller;
    public static String TAG = "YSDK_Browser";

    /**
     * Package-private, so handles are created only inside this package. The flag becomes the
     * presenter's type, and 16 is the type that BrowserView never adds to a window.
     */
    BrowserHandle(Context context, float w, float h, int flag) {
        view = new BrowserView(context, w, h);
        controller = new WebBrowserPresenter(view, flag);
    }

    /*
     * 更新网络浏览器组件大小
     * 格式（width，height）=（wpercent，hpercent）%
     * 若传入0，即使用默认大小[横屏为(70%,85%)；竖屏时为(90%,70%)]。
     * 若将width或height其中之一或两者设置为-1，则表示占满整个窗口
     * 
     * */
    public void resize(float widthPercentage, float heightPercentage) {
        // resize only recomputes the view's pixel sizes. beforeLoad is the step that applies them
        // to the window and container layout.
        if(view != null){
            view.setSize(widthPercentage, heightPercentage);
        }
    }

    public void setDisplayMode(BrowserHandle.DisplayMode displayMode) {
        if (view != null) {
            view.setDisplayMode(displayMode);
        }
    }

    public void loadUrl(String url) {
        // Every loadUrl overload ends in the three-argument form, passing null for the extras and
        // options it omits.
        loadUrl(url, null);
    }

    public void loadUrl(String url, HashMap extras) {
        loadUrl(url, extras, null);
    }

    public void loadUrl(String url, HashMap extras, HashMap options) {
        controller.loadUrl(url, extras, options);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public void close() {
        if(view != null) {
            // Close type 4 marks a close made through this handle. The view's close button,
            // outside tap and back key report 1, 2 and 3.
            view.close(4);
        }
    }

    public void setErrorVisible(boolean visible) {
            view.showErrorPage(visible);
    }

    public void setShareParams(ShareImageParams shareImageParams) {
		controller.getJsBridge().regShareManagerBBS(shareImageParams);
	}

    public void setListener(Listener listener){
        controller.setCloseListener(listener);
    }

    void resume(){
        controller.onResume();
    }

    void pause(){
        controller.onPause();
    }

    public interface Listener{
        void onEvent();
    }

    public enum DisplayMode {
        NORMAL,
        FLOAT_MENU
    }
}
