package com.tencent.ysdk.framework.mvp;

/**
 * A presenter of the browser window. init() is called by its view once the view has been given
 * the presenter (BrowserView.setPresenter).
 */
public interface BasePresenter {
    void init();
}
