package com.tencent.ysdk.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.module.launchgift.LaunchGiftInfo;
import com.tencent.ysdk.module.launchgift.impl.LaunchGiftData;
import com.tencent.ysdk.module.share.impl.ShareImageParams;
import com.tencent.ysdk.module.share.impl.ShareJSBManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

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

    /**
     * A page's link shares (query thumbURL, pageURL, title, description, extInfo). The result goes
     * back to the page's callback as JSON {shareType, isFromCap, retCode, extInfo, retMsg}.
     */
    public void shareToQQFriend(Uri pUri, int pIntId, String pMethod, String pId) {
        ShareJSBManager.getInstance().shareToQQFriend(this, pUri, pIntId, pMethod, pId);
    }

    public void shareToQZone(Uri pUri, int pIntId, String pMethod, String pId) {
        ShareJSBManager.getInstance().shareToQZone(this, pUri, pIntId, pMethod, pId);
    }

    public void shareToWXFriend(Uri pUri, int pIntId, String pMethod, String pId) {
        ShareJSBManager.getInstance().shareToWXFriend(this, pUri, pIntId, pMethod, pId);
    }

    public void shareToWXTimeline(Uri pUri, int pIntId, String pMethod, String pId) {
        ShareJSBManager.getInstance().shareToWXTimeline(this, pUri, pIntId, pMethod, pId);
    }

    /**
     * The BBS page asks for the picture it is opened for: JSON {title, description, image}, image
     * being the uploaded picture as base64 PNG.
     */
    public void getShareImage(Uri pUri, int pIntId, String pMethod, String pId) throws Exception {
        InputStream in = new FileInputStream(shareImageParams.getImageFile());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        JSONObject data = new JSONObject().put("title", shareImageParams.getTitle())
                .put("description", shareImageParams.getDescription())
                .put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        mJsBridge.response(pId, pIntId, pMethod, data.toString());
    }

    /** The BBS page's result: posted (7000), failed (query sp, errMsg: 8004) or cancelled (8003). */
    public void onBbsSuccess(Uri pUri, int pIntId, String pMethod, String pId) {
        shareImageParams.getCallback().onBbsSuccess();
    }

    public void onBbsError(Uri pUri, int pIntId, String pMethod, String pId) {
        shareImageParams.getCallback().onBbsError(pUri.getQueryParameter("sp"), pUri.getQueryParameter("errMsg"));
    }

    public void onBbsCancel(Uri pUri, int pIntId, String pMethod, String pId) {
        shareImageParams.getCallback().onBbsCancel();
    }

    @Override
    public void invoke(String callbackName, int callbackIndex, String callbackId, String result) {
        mJsBridge.response(callbackName, callbackIndex, callbackId, result);
    }
}
