package com.tencent.ysdk.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.module.launchgift.LaunchGiftInfo;
import com.tencent.ysdk.module.launchgift.impl.LaunchGiftData;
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

    /**
     * The launch gift page reports the gift (query resultCode, resultMsg, data) to the game's
     * OnLaunchGiftListener.
     */
    public void notifyLaunchGift(Uri pUri, int pIntId, String pMethod, String pId) {
        LaunchGiftData gift = new LaunchGiftData();
        gift.resultCode = Integer.parseInt(pUri.getQueryParameter("resultCode"));
        gift.resultMsg = pUri.getQueryParameter("resultMsg");
        gift.data = pUri.getQueryParameter("data");
        LaunchGiftInfo.notifyGift(gift);
        mJsBridge.response(pId, pIntId, pMethod, "");
    }

    @Override
    public void invoke(String callbackName, int callbackIndex, String callbackId, String result) {
        mJsBridge.response(callbackName, callbackIndex, callbackId, result);
    }
}
