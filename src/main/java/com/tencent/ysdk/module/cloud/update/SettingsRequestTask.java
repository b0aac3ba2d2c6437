/*
 * Builds and handles the cloud-settings GET. getUrl puts appId and scene first. Next come either
 * the start-up device and build fields (scene 0) or the login fields (any other scene), and then
 * whatever buildQuery returns for the platform and openId. A parsed reply and a failure both reach
 * the same callback as a SettingsResponse, so the callback must tell them apart by the response's
 * content, not by which method called it.
 */
package com.tencent.ysdk.module.cloud.update;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;

/**
 * GET of the cloud settings: the SettingsRequest fields in the query, then the common
 * parameters. The reply goes to the callback as a SettingsResponse.
 */
public class SettingsRequestTask extends BaseRequest {
    private final SettingsRequest request;
    private final ResponseCallback callback;

    public SettingsRequestTask(SettingsRequest request, ResponseCallback callback) {
        super("/cloud/settings");
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        StringBuilder params = new StringBuilder();
        // Null String fields become empty values, since UrlUtil.encode maps null to "".
        params.append("appId").append("=").append(UrlUtil.encode(request.appId));
        params.append("&").append("scene").append("=").append(request.scene);
        if (0 == request.scene) {
            params.append("&").append("soMd5").append("=").append(UrlUtil.encode(request.soMd5));
            params.append("&").append("channelId").append("=").append(UrlUtil.encode(request.channelId));
            params.append("&").append("deviceModel").append("=").append(UrlUtil.encode(request.deviceModel));
            params.append("&").append("qimei").append("=").append(UrlUtil.encode(request.qimei));
            params.append("&").append("sdkVersion").append("=").append(UrlUtil.encode(request.sdkVersion));
            params.append("&").append("osVersion").append("=").append(UrlUtil.encode(request.osVersion));
            params.append("&").append("hotfixVersion").append("=").append(UrlUtil.encode(request.hotfixVersion));
            params.append("&").append("channelTag").append("=").append(UrlUtil.encode(request.channelTag));
            params.append("&").append("channelType").append("=").append(request.channelType);
            // String.valueOf turns a null networkType into the text "null" before encoding, unlike
            // the other String fields.
            params.append("&").append("networkType").append("=").append(UrlUtil.encode(String.valueOf(request.networkType)));
        } else {
            // platform is sent as its int code; the same code picks the ePlatform for buildQuery
            // below.
            params.append("&").append("platform").append("=").append(request.platform);
            params.append("&").append("regChannel").append("=").append(UrlUtil.encode(request.regChannel));
        }
        try {
            ePlatform platform = ePlatform.getEnum(request.platform);
            // buildQuery's text is appended directly, with no separator added here.
            params.append(buildQuery(platform, null == request.openId ? "" : request.openId));
            return super.getUrl() + "?" + params.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "\u83b7\u53d6URL\u901a\u7528\u53c2\u6570\u5f02\u5e38");
            return "";
        }
    }

    @Override
    protected void onResponse(int retCode, HttpResponse response) {
        SettingsResponse settingsResponse = new SettingsResponse();
        settingsResponse.parse(retCode, response);
        // A null callback is allowed; the reply is then parsed and dropped.
        if (null != callback) {
            callback.onResponse(settingsResponse);
        }
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        SettingsResponse settingsResponse = new SettingsResponse();
        settingsResponse.parseError(errorCode, msg);
        if (null != callback) {
            callback.onResponse(settingsResponse);
        }
    }
}
