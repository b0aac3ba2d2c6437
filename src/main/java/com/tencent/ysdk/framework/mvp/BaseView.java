package com.tencent.ysdk.framework.mvp;

import com.tencent.ysdk.framework.web.browser.WebBrowserContract;

/**
 * A browser view that receives its presenter. It names the browser's presenter type, because
 * WebBrowserContract.View extends it without a type argument and BrowserView overrides
 * setPresenter with that type.
 */
public interface BaseView {
    void setPresenter(WebBrowserContract.Presenter presenter);
}
