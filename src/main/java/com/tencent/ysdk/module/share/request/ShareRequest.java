package com.tencent.ysdk.module.share.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Uploads a share image (the PNG saved by ShareModule) to the YSDK server, which answers the url
 * the image is served at (ShareIconResult.imgUrl). The PNG is the raw POST body; the share channel,
 * the capture flag and the common parameters of the logged-in user go in the query. Both the reply
 * and a failure hand the callback a ShareIconResult.
 */
public class ShareRequest extends BaseRequest {

    private static final String TAG = "YSDK_SHARE";

    private ShareType shareType;
    private boolean isFromCap;
    private ResponseCallback<ShareIconResult> callback;

    public ShareRequest(File imageFile, ShareType shareType, boolean isFromCap,
                        ResponseCallback<ShareIconResult> callback) {
        super("/share/upload");
        this.shareType = shareType;
        this.isFromCap = isFromCap;
        this.callback = callback;
        // Read now, so a later write to the same file name does not change what is sent. A file
        // that cannot be read leaves postData null: the request goes out without an image and the
        // server refuses it.
        try {
            this.postData = readFile(imageFile);
        } catch (IOException e) {
            Logger.error(TAG, "read share image failed: " + e);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("share_type").append("=").append(UrlUtil.encode(shareType.name()));
        sb.append("&").append("is_from_cap").append("=").append(isFromCap ? 1 : 0);
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        try {
            sb.append(buildQuery(ePlatform.getEnum(loginRet.platform), loginRet.open_id));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // Returns an empty string rather than a URL without the common parameters.
            return "";
        }
        return super.getUrl() + "?" + sb.toString();
    }

    @Override
    public void configureConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "image/png");
    }

    @Override
    protected void onResponse(int retCode, HttpResponse response) {
        ShareIconResult result = new ShareIconResult();
        result.parse(retCode, response);
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    @Override
    protected void onFailure(int retCode, String msg) {
        ShareIconResult result = new ShareIconResult();
        result.parseError(retCode, msg);
        if (callback != null) {
            callback.onResponse(result);
        }
    }
}
