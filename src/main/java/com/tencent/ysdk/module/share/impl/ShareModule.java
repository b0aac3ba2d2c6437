/*
 * Shares images and links to the QQ, QZone, WX friend, WX timeline and BBS channels, and sends
 * every outcome through one dispatcher that forwards it to the app's registered callback and
 * reports statistics. init builds the senders and the dispatcher only when the share switch is on,
 * so until then those fields stay null. Each per-channel share method first replaces the shared
 * shareRet with a new one holding the channel, extInfo and capture flag. Later results from the QQ
 * listener, the WX intent check, the BBS callback or a failed thumbnail download are all written
 * into that same object, so only the latest share is tracked. captureScreen and share both open
 * the share panel, and its buttons call the per-channel methods.
 */
package com.tencent.ysdk.module.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.apk.ApkUtils;
import com.tencent.ysdk.libware.hash.FileHashUtil;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.icon.impl.StatReporter;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.module.share.impl.SharePanelView.SharePanelListener;
import com.tencent.ysdk.module.share.request.ShareIconResult;
import com.tencent.ysdk.module.share.request.ShareRequest;
import com.tencent.ysdk.module.user.impl.qq.QQUserFacade;
import com.tencent.ysdk.module.user.impl.wx.WXUserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the public share interface of the same simple name, which is why that interface is
 * written fully qualified here.
 */
public class ShareModule extends BaseModule implements com.tencent.ysdk.module.share.ShareModule {
    public static final String TAG = "YSDK_SHARE";

    /**
     * checkWXCallBack treats a WX transaction string that starts with this prefix as a share
     * response. For any other transaction it returns false and leaves the intent alone.
     */
    public static final String WXSharePrefix = "WXShare";

    /**
     * Set by regShareCallBack and possibly null. The dispatcher then only logs a warning and still
     * sends its statistics.
     */
    private ShareCallBack callBack;

    /**
     * Created in initComponents, so it is null while the share switch is off. That is why every
     * caller checks it before dispatching.
     */
    private ShareCallBack dispatchCallBack;

    /**
     * Set to true by captureScreen before it opens the panel, and copied into each new shareRet by
     * the image channels. share() resets it to false, and the upload responses in shareImage reset
     * it as well.
     */
    boolean isFromCap = false;

    private QqListener qqListener;
    WXShareSender wxShareHelper;
    ShareImageParams bbsShareHelper;
    private ScreenCaptureHelper screenCapturer;
    private QQShareSender qqShareHelper;


    private Tencent tencent;
    private IWXAPI wxApi;

    private SharePanelView sharePanel;


    /**
     * Result of the most recent share call, recreated by each per-channel method and then mutated
     * by whichever result callback fires. It is null before the first share; onComplete and
     * checkWXCallBack check for that.
     */
    private ShareRet shareRet;


    public ShareModule() {
        super();
        this.name = "share";
    }


    @Override
    public void init() {
        super.init();
        // The second argument is the default, so a missing switch key leaves sharing enabled.
        if (Config.isSwitchEnabled("YSDK_SHARE_SWITCH", true)) {
            initComponents();
        } else {
            Logger.error(TAG, "Share Module is closed");
        }
    }


    private void initComponents() {

        // The senders reuse the API instances held by the QQ and WX login modules, not separate
        // ones.
        tencent = QQUserFacade.getInstance().getTencent();
        wxApi = WXUserManager.getInstance().getWXApi();

        qqListener = new QqListener();

        qqShareHelper = new QQShareSender(tencent, qqListener);
        wxShareHelper = new WXShareSender(wxApi);
        // The BbsCallback handed in here is how BBS outcomes return into shareRet and reach the
        // dispatcher.
        bbsShareHelper = new ShareImageParams(new BbsCallback());
        screenCapturer = new ScreenCaptureHelper();


        // Every outcome goes through this object. It first calls the app callback and then
        // reports. URL shares go to ShareStatReporter, image shares to a panel-callback event. The
        // report fields are read from the shareRet field, not from ret; every caller in this class
        // passes shareRet itself.
        dispatchCallBack = new ShareCallBack() {

            @Override
            public void onSuccess(ShareRet ret) {
                Logger.info(TAG, ret.toString());
                if (callBack != null) {
                    callBack.onSuccess(ret);
                } else {
                    Logger.warn(TAG, "Share Call Back not reg!");

                }

                // Status 0 marks success for link shares. onError and onCancel send -1 instead.
                if (ShareStatReporter.isUrlShare(ret)) {
                    ShareStatReporter.reportShareStatus(
                            0,
                            ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    // The app callback has already run, so an exception here (for example a null
                    // field on shareRet) is only printed and never reaches the code that delivered
                    // the result.
                    try {
                        HashMap<String, String> params = new HashMap<String,
                                String>();
                        params.put("shareChannel", shareRet.shareType.name());
                        params.put("shareResult", "SUCCESS");
                        params.put("isScreenCap", String.valueOf(shareRet
                                .isFromCap));
                        params.put("extInfo", shareRet.extInfo);
                        StatReporter.reportLoginEvent(
                                "YSDK_Icon_SHARE_PANEL_CALLBACK",
                                0,
                                "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }

            // Same forwarding order as onSuccess: app callback first, then a status of -1 for URL
            // shares or a panel-callback event for image shares.
            @Override
            public void onError(ShareRet ret) {
                if (callBack != null) {
                    callBack.onError(ret);
                } else {
                    Logger.warn(TAG, "Share Call Back not reg!");

                }

                if (ShareStatReporter.isUrlShare(ret)) {
                    ShareStatReporter.reportShareStatus(
                            -1,
                            ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<String,
                                String>();
                        params.put("shareChannel", shareRet.shareType.name());
                        params.put("isScreenCap", String.valueOf(shareRet
                                .isFromCap));
                        params.put("extInfo", shareRet.extInfo);
                        // Builds, for example, "Error code:<retCode> Error msg:<retMsg>" from the
                        // values the failing callback just wrote into shareRet.
                        params.put("shareResult", "Error code:" + shareRet
                                .retCode + " Error msg:" + shareRet
                                .retMsg);
                        StatReporter.reportLoginEvent(
                                "YSDK_Icon_SHARE_PANEL_CALLBACK",
                                0,
                                "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            // A cancel is reported like onError for URL shares (status -1), but as "CANCEL" in the
            // image-share event.
            @Override
            public void onCancel(ShareRet ret) {
                if (callBack != null) {
                    callBack.onCancel(ret);
                } else {
                    Logger.warn(TAG, "Share Call Back not reg!");

                }

                // Cancels count as status -1, the same as errors, in the URL statistics.
                if (ShareStatReporter.isUrlShare(ret)) {
                    ShareStatReporter.reportShareStatus(
                            -1,
                            ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<String,
                                String>();
                        params.put("shareChannel", shareRet.shareType.name());
                        params.put("isScreenCap", String.valueOf(shareRet
                                .isFromCap));
                        params.put("extInfo", shareRet.extInfo);
                        params.put("shareResult", "CANCEL");
                        StatReporter.reportLoginEvent(
                                "YSDK_Icon_SHARE_PANEL_CALLBACK",
                                0,
                                "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };


    }


    @Override
    public boolean checkWXCallBack(Intent data) {
        Logger.info(TAG, "onResp");
        if (data != null) {
            String transaction = data.getStringExtra("wx_transaction");
            if (!TextUtils.isEmpty(transaction) && transaction
                    .startsWith(WXSharePrefix)) {
                if (shareRet != null) {
                    // A missing "wx_errCode" extra defaults to -1 and so lands in the
                    // general-error case.
                    switch (data.getIntExtra("wx_errCode", -1)) {
                        case -5:
                            shareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
                            shareRet.retMsg = "微信不支持";
                            if (dispatchCallBack != null) {
                                dispatchCallBack.onError(shareRet);
                            }
                            break;
                        case -4:
                            shareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
                            shareRet.retMsg = "认证失败";
                            if (dispatchCallBack != null) {
                                dispatchCallBack.onError(shareRet);
                            }
                            break;
                        case -3:
                            shareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
                            shareRet.retMsg = "发送失败";
                            if (dispatchCallBack != null) {
                                dispatchCallBack.onError(shareRet);
                            }
                            break;
                        // This is the only WX code sent to onCancel rather than onError.
                        case -2:
                            shareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
                            shareRet.retMsg = "用户取消";
                            if (dispatchCallBack != null) {
                                dispatchCallBack.onCancel(shareRet);
                            }
                            break;
                        case -1:
                            shareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                            shareRet.retMsg = "一般未知错误";
                            if (dispatchCallBack != null) {
                                dispatchCallBack.onError(shareRet);
                            }
                            break;
                        case 0:
                            shareRet.retCode = ShareRet.SUCCESS;
                            shareRet.retMsg = "分享成功";
                            if (dispatchCallBack != null) {
                                dispatchCallBack.onSuccess(shareRet);
                            }

                            break;

                        // Any code outside 0 to -5 is reported as an unknown error, not dropped.
                        default:
                            shareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
                            shareRet.retMsg = "未知错误";
                            if (dispatchCallBack != null) {
                                dispatchCallBack.onError(shareRet);
                            }
                            break;
                    }
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void setScreenCapturer(
            final IScreenImageCapturer capturer) {
        // screenCapturer exists only while the share switch is on.
        if (screenCapturer != null) {
            screenCapturer.setCapturer(capturer);
        }
    }


    /**
     * The capture runs on a background thread. The panel opens in onPostExecute, which AsyncTask
     * runs on the main thread, since the panel is a view.
     */
    @Override
    public void captureScreen() {

        if (screenCapturer == null) {
            Logger.warn(TAG, "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
            return;
        }

        // The generic Object types let doInBackground return either the Bitmap or null when
        // capture throws.
        AsyncTask<Object, Object, Object> captureTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {

                Bitmap captureBitmap = null;
                try {
                    captureBitmap = screenCapturer.capture();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warn(TAG, "获取屏幕Bitmap异常");
                }
                return captureBitmap;
            }


            @Override
            protected void onPostExecute(Object bitmap) {
                super.onPostExecute(bitmap);
                // The instanceof test already rejects null. Any non-Bitmap result aborts before
                // the capture-click event is reported and before any panel appears.
                if (bitmap == null || !(bitmap instanceof Bitmap)) {
                    Logger.warn(TAG, "截屏功能异常，未能截取屏幕图像" +
                            "，请参考Wiki以及YSDK Demo处理截屏&分享模块");
                    return;
                }
                StatReporter.reportLoginEvent(
                        "YSDK_Icon_CAPTURE_CLICK",
                        0,
                        "click", null);
                isFromCap = true;//标识是截屏
                // "SDKcaptureImg" is passed without sanitizing. It is 13 word characters, so the
                // channel methods' sanitizeExtInfo keeps it unchanged.
                showSharePanel((Bitmap) bitmap,
                        ApkUtils.getAppName(YSDKFramework.getInstance()
                                .getAppContext()),
                        "游戏截图", isFromCap, "SDKcaptureImg");

            }
        };
        captureTask.execute();


    }


    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        // Replaces any earlier callback; passing null turns forwarding off, and the dispatcher
        // then logs a warning.
        this.callBack = callBack;
    }

    @Override
    public ShareCallBack getShareCallBack() {
        return callBack;
    }

    /**
     * One instance serves both QQSenderShare's direct calls and Tencent.onActivityResultData in
     * onActivityResult, so QQ results from either path arrive here.
     */
    class QqListener implements IUiListener {

        /**
         * The payload o is ignored; any completion counts as success.
         */
        @Override
        public void onComplete(Object o) {
            Logger.info(TAG, "QQ分享回调OK ");
            if (shareRet != null) {
                shareRet.retCode = ShareRet.SUCCESS;
                shareRet.retMsg = "分享成功";
                if (dispatchCallBack != null) {
                    dispatchCallBack.onSuccess(shareRet);
                }
            }

        }

        @Override
        public void onError(UiError e) {
            Logger.info(TAG, "QQ分享回调Err");
            shareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
            // For errorMessage "x", errorCode 1 and errorDetail "d" this gives
            // "QQErrMsg:xQQErrCode:1QQErrCode:d".
            shareRet.retMsg = "QQErrMsg:" + e.errorMessage + "QQErrCode:" + e
                    .errorCode + "QQErrCode:" + e.errorDetail;
            if (dispatchCallBack != null) {
                dispatchCallBack.onError(shareRet);
            }

        }

        /**
         * Cancel gets its own retCode and goes to onCancel, which the dispatcher reports as
         * "CANCEL" for image shares.
         */
        @Override
        public void onCancel() {
            Logger.info(TAG, "QQ分享回调Cancel");
            shareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
            shareRet.retMsg = "用户取消";
            if (dispatchCallBack != null) {
                dispatchCallBack.onCancel(shareRet);
            }
        }
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // QQ 分享与 QQ 空间分享的请求码
        if (requestCode == 10103 || requestCode ==
                10104) {
            // Only these two request codes reach the QQ SDK; every other activity result is
            // ignored by this module.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqListener);
        }

    }


    //构建回调&审核图片并触发上传
    private File shareImage(final Bitmap bitmap, final String appName,
                            final String title, final String extInfo) {
        // The channel is read from shareRet, so the caller must set shareRet.shareType first. QQ
        // and QZone upload the PNG and, once the server accepts it, send the returned imgUrl
        // through the QQ sender. WX and BBS upload the PNG and then start ImageDownloadTask. On
        // success the method returns a File from another saveBitmap call; on any exception it
        // reports -1 and returns null.
        try {
            final ShareType shareType = shareRet.shareType;
            if (shareType == ShareType.QQFriend || shareType ==
                    ShareType.QZone) {
                final File file = saveBitmap(bitmap);//获取文件存储对象

                // Runs when the queued upload request gets its answer, after shareImage has
                // already returned.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        Logger.info(result.toString());
                        ShareIconResult res = (ShareIconResult) result;
                        // ret 0 means the upload was accepted. res.imgUrl is then the image
                        // address given to the QQ sender. Any other ret reports res.errorCode and
                        // res.msg under "requestQQ".
                        if (0 == res.ret) {
                            reportShareApi(0, "0",
                                    "", "request QQ success");
                            if (shareType == ShareType.QQFriend) {
                                qqShareHelper.shareImageToQQ(res
                                        .imgUrl, appName, title);
                            } else if (shareType == ShareType.QZone) {
                                qqShareHelper.shareImageToQZone(res
                                        .imgUrl, appName, title);
                            }
                            reportShareApi(0, "0",
                                    "", "requestQQ");
                        } else {
                            Logger.error("share get bad response");
                            reportShareApi(-1,
                                    String.valueOf(res.errorCode), res.msg, "requestQQ");
                        }
                        // deleteOnExit only marks the PNG for removal when the VM exits; it is not
                        // deleted now. This runs after both success and failure.
                        file.deleteOnExit();
                        // Cleared only when the response arrives, so between the click and the
                        // answer the capture flag stays set for the next share.
                        isFromCap = false;//还原标识
                    }
                };
                // The request carries the saved file, the channel and the capture flag.
                // RequestManager handles it asynchronously and later calls the callback above.
                ShareRequest req = new ShareRequest(file, shareRet.shareType,
                        isFromCap, callback);
                //进入异步队列请求审核...
                RequestManager.getInstance().addRequest(req);
            } else {
                final File file = saveBitmap(bitmap);//获取文件存储对象

                ResponseCallback callback = new ShareImageCallback(file, shareType, appName, title) {
                    @Override
                    public void onResponse(Object result) {
                        Logger.info(result.toString());
                        ShareIconResult res = (ShareIconResult) result;
                        // Unlike the QQ branch, this branch clears the capture flag only on
                        // success. The failure path leaves isFromCap unchanged.
                        if (0 == res.ret) {
                            // this is the ShareImageCallback, which carries what the download needs.
                            new ImageDownloadTask(this, res).execute();

                            isFromCap = false;//还原标识
                            reportShareApi(0, "0",
                                    "", "requestWX");
                        } else {
                            Logger.error("share get bad response");
                            reportShareApi(-1,
                                    String.valueOf(res.errorCode), res.msg, "requestWX");
                        }
                        file.deleteOnExit();
                    }
                };
                ShareRequest req = new ShareRequest(file, shareRet.shareType,
                        isFromCap, callback);
                //进入异步队列请求审核...
                RequestManager.getInstance().addRequest(req);
            }
            // The returned File comes from its own save of the same bitmap; the queued request
            // above keeps the file saved in its branch.
            File file = saveBitmap(bitmap);//获取文件存储对象
            reportShareApi(0, "0", "", "build " +
                    "Image");
            return file;

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions while saving or queueing are printed and reported as "build Image" with
            // code -1. The caller then receives null.
            reportShareApi(-1, "-1", "Native Error",
                    "build Image");
            return null;
        }
    }

    //构建回调&链接分享
    private void shareUrl(final String thumbURL,
                          final String url, final String title, final String desc) {
        // QQ link types are sent at once with the thumbnail URL as given. WX link types first need
        // the thumbnail bytes, which are downloaded in the background. Any other channel type
        // falls through and sends nothing.
        final ShareType shareType = shareRet.shareType;
        if (shareType == ShareType.QQFriendURL || shareType ==
                ShareType.QZoneURL) {
            if (shareType == ShareType.QQFriendURL) {
                qqShareHelper.shareUrlToQQ(thumbURL, url, title, desc);
            } else if (shareType == ShareType.QZoneURL) {
                qqShareHelper.shareUrlToQZone(thumbURL, url, title, desc);
            }
        } else if (shareType == ShareType.WXFriendURL || shareType ==
                ShareType.WXTimeLineURL) {
            AsyncTask<Object, Object, File> downloadTask = new AsyncTask<Object, Object, File>() {

                // Carries the downloaded thumbnail from the background thread to onPostExecute. It
                // stays null when downloadBytes throws.
                byte[] bytes;

                @Override
                protected File doInBackground(Object... params) {
                    try {
                        bytes = downloadBytes(thumbURL);
                        reportShareApi(0, "0", "",
                                "requestWX_Download_Image");
                    } catch (IOException e) {
                        e.printStackTrace();
                        reportShareApi(-1, "-1", "downloadImageError",
                                "requestWX_Download_Image");
                    }
                    // The File result is always null; the outcome travels only in bytes.
                    return null;
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);

                    // If the download failed, bytes stays null. Nothing is sent and the share
                    // callback gets an error.
                    if (bytes != null) {
                        if (shareType == ShareType.WXFriendURL) {
                            wxShareHelper.shareWebpageToWXFriend(bytes, url, title, desc);
                        } else if (shareType == ShareType.WXTimeLineURL) {
                            wxShareHelper.shareWebpageToWXTimeline(bytes, url, title, desc);
                        }
                    } else {
                        shareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                        shareRet.retMsg = "缩略图下载失败";
                        if (dispatchCallBack != null) {
                            dispatchCallBack.onError(shareRet);
                        }
                    }
                }
            };
            downloadTask.execute();
        }

    }

    /**
     * Names the file "game" plus a 14-digit timestamp to the second (yyyyMMddHHmmss) plus ".png"
     * in the app cache directory. Two saves in the same second get the same name, and the later
     * write replaces the earlier. Write errors are printed, not thrown, so the returned File can
     * be empty or incomplete.
     */
    public File saveBitmap(Bitmap bitmap) {

        // {0} is filled by MessageFormat.format with the formatted time below.
        String saveImgName = "game{0}.png";//截图存储名称模板
        long currentTimeMillis = System.currentTimeMillis();
        String formatDate = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(currentTimeMillis));
        saveImgName = MessageFormat.format(saveImgName, formatDate);
        FileOutputStream fos = null;
        File path = YSDKFramework.getInstance().getAppContext().getCacheDir();
        File file = new File(path.toString(), saveImgName);
        if (!file.exists()) {//如果文件不存在则创建
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fos = new FileOutputStream(file);
            if (null != fos) {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;

    }

    /**
     * Caches the download in the cache directory under the hash of the URL. An existing file is
     * returned without any network access, so each URL is fetched at most once while its file is
     * there. IO errors go to the caller.
     */
    File downLoadIcon(String url) throws IOException {
        String saveImgName = FileHashUtil.hash(url);

        File path = YSDKFramework.getInstance().getAppContext().getCacheDir();

        File file = new File(path.toString(), saveImgName);

        // The empty file is created before the download begins and is then filled in 1 KB chunks.
        if (!file.exists()) {//如果图片不存在则下载
            file.createNewFile();

            URLConnection conn = new URL(url).openConnection();
            InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int hasRead = 0;
            OutputStream outputStream = new FileOutputStream(file);
            try {
                while ((hasRead = inputStream.read(buffer)) != -1) {

                    outputStream.write(buffer, 0, hasRead);

                }
            } finally {
                outputStream.close();
                inputStream.close();
            }
        }
        return file;

    }

    /**
     * Reads the whole response body into memory and returns it; nothing is written to disk. IO
     * errors go to the caller, which in shareUrl turns them into a null thumbnail.
     */
    private byte[] downloadBytes(String url)
            throws IOException {

        URLConnection conn = new URL(url).openConnection();
        InputStream inputStream = conn.getInputStream();
        byte[] buffer = new byte[1024];
        int hasRead = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            while ((hasRead = inputStream.read(buffer)) != -1) {

                outputStream.write(buffer, 0, hasRead);

            }
        } finally {
            inputStream.close();
        }

        // Reached only when the loop ends at end of stream. On an exception the stream is closed
        // and nothing is returned.
        byte[] bytes = outputStream.toByteArray();
        outputStream.close();
        return bytes;

    }


    /**
     * Returns "" for null or empty input. Otherwise it trims, cuts anything longer than 20
     * characters down to its first 20, and returns the result only if it is all word characters
     * (letters, digits, underscore). Examples: a 25-char id becomes 20 chars, a 20-char id stays
     * 20, and "abc-1" becomes "".
     */
    private String sanitizeExtInfo(final String extInfo) {
        if (TextUtils.isEmpty(extInfo))
            return "";
        String tmp = extInfo.trim();
        if (tmp.length() > 20) {
            tmp = tmp.substring(0, 20);
        }
        // Java's \w without UNICODE_CHARACTER_CLASS matches only ASCII [a-zA-Z0-9_]. So ids with
        // non-ASCII letters, or with an inner space left after trimming, such as "ab c", become
        // "".
        if (tmp.matches("\\w+")) {
            return tmp;
        }
        return "";
    }

    /**
     * Opens the panel for an app-supplied bitmap. Clearing isFromCap first keeps a leftover
     * capture flag from marking this share as a capture and from showing the BBS button.
     */
    @Override
    public void share(final Bitmap bitmap, final String appName,
                      final String title, final String extInfo) {
        // The channel methods sanitize extInfo a second time. Sanitizing is idempotent, because an
        // already sanitized value passes through unchanged.
        this.isFromCap = false;
        showSharePanel(bitmap, appName, title, isFromCap, sanitizeExtInfo(extInfo));

    }

    /**
     * Reports the open event and then shows the panel. Each call installs a new listener over
     * these arguments, so the buttons always act on the latest bitmap, title and extInfo.
     */
    public void showSharePanel(final Bitmap bitmap, final String appName,
                               final String title, final boolean isFromCapture, final String
                                       extInfo) {
        Logger.info(TAG, "show share panel");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("isScreenCap", String.valueOf(isFromCapture));
        params.put("extInfo", extInfo);
        StatReporter.reportLoginEvent(
                "YSDK_Icon_SHARE_PANEL_OPEN",
                0,
                "open", params);

        // The panel is made for the current activity and reused while that activity stays current
        // (its window manager is kept by the panel).
        if (sharePanel == null || sharePanel.getContext() != YSDKFramework.getInstance().getCurrentActivity()) {
            // A new panel is built the first time and whenever the current activity has changed
            // since the last one was made.
            sharePanel = new SharePanelView(YSDKFramework.getInstance()
                    .getCurrentActivity());
        }
        // The BBS button is shown only for screen captures.
        sharePanel.setBbsVisible(isFromCapture);
        sharePanel.setScreenshot(bitmap);
        // Each button sends the same bitmap and texts to one channel method, which creates a new
        // shareRet before sending.
        sharePanel.setListener(new SharePanelListener() {

            @Override
            public void onWxClick() {
                shareToWXFriend(bitmap, appName, title, extInfo);
            }

            @Override
            public void onWxTimelineClick() {
                shareToWXTimeline(bitmap, appName, title, extInfo);

            }

            @Override
            public void onQzoneClick() {
                shareToQZone(bitmap, appName, title, extInfo);
            }

            @Override
            public void onQqClick() {
                shareToQQFriend(bitmap, appName, title, extInfo);
            }

            @Override
            public void onBbsClick() {
                shareBbs(bitmap, appName, title, extInfo);

            }
        });
        sharePanel.show();

    }


    /**
     * Reads shareRet, so it must run after a channel method has created it. shareToQZone calls it
     * before shareImage, the other image channels after.
     */
    private void reportShareClick() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shareChannel", shareRet.shareType.name());
        params.put("isScreenCap", String.valueOf(shareRet.isFromCap));
        params.put("extInfo", shareRet.extInfo);
        StatReporter.reportLoginEvent(
                "YSDK_Icon_SHARE_CLICK",
                0,
                "click", params);

    }

    /**
     * Callers pass ret 0 for success and -1 for failure. key names the step, e.g. "requestQQ" or
     * "build Image". The channel, capture flag and extInfo come from the current shareRet.
     */
    protected void reportShareApi(int ret, String errorCode, String
            msg, String key) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shareChannel", shareRet.shareType.name());
        params.put("isScreenCap", String.valueOf(shareRet.isFromCap));
        params.put("extInfo", shareRet.extInfo);
        params.put("errCode", errorCode);
        params.put("errMsg", msg);
        StatReporter.reportLoginEvent(
                "YSDK_Icon_SHARE_API", ret, key, params);

    }


    /**
     * BBS shares go through shareImage's non-QQ branch. The outcome comes back through
     * BbsCallback, not through the QQ listener or the WX intent.
     */
    public void shareBbs(Bitmap bitmap, String appName, String title,
                         String extInfo) {
        // Reassigns the parameter, so the same sanitized value goes into both shareRet and
        // shareImage.
        extInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareType.BBS;
        this.shareRet.isFromCap = this.isFromCap;
        this.shareImage(bitmap, appName, title, extInfo);
        reportShareClick();
    }

    /**
     * Unlike the QZone and WX methods, this one stores extInfo as given. Only calls coming through
     * the panel arrive already sanitized.
     */
    @Override
    public void shareToQQFriend(final Bitmap bitmap,
                                final String appName,
                                final String title,
                                final String extInfo) {
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareType.QQFriend;
        this.shareRet.isFromCap = this.isFromCap;
        this.shareImage(bitmap, appName, title, extInfo);
        reportShareClick();
    }

    /**
     * Link shares always clear the capture flag and store the URL on shareRet for the dispatcher's
     * URL statistics.
     */
    @Override
    public void shareURLToQQFriend(final String thumbURL,
                                   final String url,
                                   final String title,
                                   final String desc,
                                   final String extInfo) {
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = extInfo;
        this.shareRet.shareType = ShareType.QQFriendURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        this.shareUrl(thumbURL, url, title, desc);
        // The channel click is reported with status 0 as soon as the send has started, whatever
        // the later result.
        ShareStatReporter.reportChannelClick(
                0,
                url, this.shareRet.shareType, "0", "");
    }

    @Override
    public void shareToQZone(final Bitmap bitmap,
                             final String appName,
                             final String title,
                             final String extInfo) {
        String realExtInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = realExtInfo;
        this.shareRet.shareType = ShareType.QZone;
        this.shareRet.isFromCap = this.isFromCap;
        // Reported before shareImage, so a click event is still sent even when building the image
        // fails.
        reportShareClick();
        this.shareImage(bitmap, appName, title, realExtInfo);
    }

    @Override
    public void shareURLToQZone(final String thumbURL,
                                final String url,
                                final String title,
                                final String desc,
                                final String extInfo) {
        String realExtInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = realExtInfo;
        this.shareRet.shareType = ShareType.QZoneURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        this.shareUrl(thumbURL, url, title, desc);
        ShareStatReporter.reportChannelClick(
                0,
                url, this.shareRet.shareType, "0", "");
    }

    @Override
    public void shareToWXFriend(final Bitmap bitmap,
                                final String appName,
                                final String title,
                                final String extInfo) {

        // The sanitized value is used for both shareRet and shareImage; the raw extInfo goes no
        // further.
        String realExtInfo = sanitizeExtInfo(extInfo);
        this.shareRet = new ShareRet();
        this.shareRet.extInfo = realExtInfo;
        this.shareRet.shareType = ShareType.WXFriend;
        this.shareRet.isFromCap = this.isFromCap;
        this.shareImage(bitmap, appName, title, realExtInfo);
        reportShareClick();
    }


    @Override
    public void shareURLToWXFriend(final String thumbURL,
                                   final String url,
                                   final String title,
                                   final String desc,
                                   final String extInfo) {
        String realExtInfo = sanitizeExtInfo(extInfo);

        this.shareRet = new ShareRet();
        this.shareRet.extInfo = realExtInfo;
        this.shareRet.shareType = ShareType.WXFriendURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        this.shareUrl(thumbURL, url, title, desc);
        ShareStatReporter.reportChannelClick(
                0,
                url, this.shareRet.shareType, "0", "");

    }


    @Override
    public void shareToWXTimeline(final Bitmap bitmap,
                                  final String appName,
                                  final String title,
                                  final String extInfo) {

        String realExtInfo = sanitizeExtInfo(extInfo);

        this.shareRet = new ShareRet();
        this.shareRet.extInfo = realExtInfo;
        this.shareRet.shareType = ShareType.WXTimeLine;
        this.shareRet.isFromCap = this.isFromCap;
        this.shareImage(bitmap, appName, title, realExtInfo);
        reportShareClick();

    }

    @Override
    public void shareURLToWXTimeline(final String thumbURL,
                                     final String url,
                                     final String title,
                                     final String desc,
                                     final String extInfo) {

        String realExtInfo = sanitizeExtInfo(extInfo);

        this.shareRet = new ShareRet();
        this.shareRet.extInfo = realExtInfo;
        this.shareRet.shareType = ShareType.WXTimeLineURL;
        this.shareRet.isFromCap = false;
        this.shareRet.url = url;
        this.shareUrl(thumbURL, url, title, desc);
        ShareStatReporter.reportChannelClick(
                0,
                url, this.shareRet.shareType, "0", "");
    }


    /**
     * Upload callback of the WX and BBS branch of shareImage. It keeps what ImageDownloadTask needs
     * once the image is downloaded again from imgUrl: the module, the saved PNG and the texts
     * (title is the app name, description the share title, as QQ gets them).
     */
    abstract class ShareImageCallback implements ResponseCallback {
        final ShareModule outer = ShareModule.this;
        final File tempFile;
        final ShareType shareType;
        final String title;
        final String description;

        ShareImageCallback(File tempFile, ShareType shareType, String title, String description) {
            this.tempFile = tempFile;
            this.shareType = shareType;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Handed to ShareImageParams in initComponents. Each method writes its result into the current
     * shareRet and passes it to the dispatcher, so shareRet must already be set by shareBbs.
     */
    public class BbsCallback {
        public void onBbsSuccess() {
            shareRet.retCode = ShareRet.SUCCESS;
            shareRet.retMsg = "分享成功";
            if (dispatchCallBack != null) {
                dispatchCallBack.onSuccess(shareRet);
            }
        }

        public void onBbsError(String sp, String errMsg) {
            shareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
            // For errMsg "timeout" and sp "12" this gives "BBSErrMsg:timeout QQErrCode:12".
            shareRet.retMsg = "BBSErrMsg:" + errMsg + " QQErrCode:" + sp;

            if (dispatchCallBack != null) {
                dispatchCallBack.onError(shareRet);
            }
        }

        public void onBbsCancel() {
            shareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
            shareRet.retMsg = "用户取消";
            if (dispatchCallBack != null) {
                dispatchCallBack.onCancel(shareRet);
            }
        }
    }


}
