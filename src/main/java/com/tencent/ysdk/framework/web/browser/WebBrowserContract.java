package com.tencent.ysdk.framework.web.browser;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.mvp.BasePresenter;
import com.tencent.ysdk.framework.mvp.BaseView;

import java.util.HashMap;

/**
 * Pairs the browser's presenter and view roles. The presenter exposes its type and close. The view
 * hands over its WebView and page view and receives the sizing, error-page, page-start, URL-change
 * and load-time calls that the presenter drives while loading.
 */
public interface WebBrowserContract {

    interface Presenter extends BasePresenter {
        int getType();

        void close();
    }

    interface View extends BaseView {
        WebView getWebView();

        android.view.View getPageView();

        Context getContext();

        void beforeLoad();

        void setSize(float width, float height);

        void showErrorPage(boolean show);

        void onUrlChanged(WebView webView, String url);

        void onPageStart(String url);

        void reportLoadTime(long time);

        @SuppressWarnings("rawtypes")
        void setExtraParams(HashMap extraParams);
    }
}
