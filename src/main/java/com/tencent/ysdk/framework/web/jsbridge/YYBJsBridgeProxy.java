package com.tencent.ysdk.framework.web.jsbridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.module.share.impl.ShareImageParams;

/**
 * The bridge of one browser window. Its closeMode is the browser type, so the page's
 * closeWebView closes this window. It also answers results that come back later (WebJsCallback).
 */
public class YYBJsBridgeProxy extends BaseJsBridgeProxy implements WebJsCallback {

    private ShareImageParams shareImageParams;

    public YYBJsBridgeProxy(WebView webView, Context context, int type) {
        super(webView, context, type);
    }

    /**
     * Keeps the picture share (BBS) that the page of this window is opened for.
     */
    public void regShareManagerBBS(ShareImageParams shareImageParams) {
        this.shareImageParams = shareImageParams;
    }

    @Override
    public void invoke(String callbackName, int callbackIndex, String callbackId, String result) {
        mJsBridge.response(callbackName, callbackIndex, callbackId, result);
    }
}
