/*
 * Builds the request for the message-box push path and turns either the server reply or a
 * transport failure into a MsgBoxResponse handed to one callback. The constructor stores the login
 * data and the scene. getUrl assembles the query from those fields plus framework and user values.
 * BaseRequest then drives onResponse or onFailure, and both end in the same callback call.
 */
package com.tencent.ysdk.module.msgbox.impl.push;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.user.UserApi;

public class MsgBoxRequest extends BaseRequest {
    private final String accessTokenKey = "access_token";
    private final String msgListKey = "msg_list";
    private final String openAppIdKey = "openappid";
    private final String sceneKey = "scene";
    private String accessToken;
    private ResponseCallback callback;
    private String msgList;
    private String openId;
    private ePlatform platform;
    private String scene;

    /**
     * Picks the scene, and the constant's name is the value sent: Source.afterpay gives the string
     * afterpay.
     */
    public enum Source {
        login,
        afterpay
    }

    public MsgBoxRequest(Source source, ePlatform platform, String openId, String accessToken, String msgList, ResponseCallback callback) {
        super("/msg/msg_push");
        this.msgList = msgList;
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
        this.scene = source.name();
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        // Every value except openappid goes through UrlUtil.encode; the QQ app id is appended as
        // returned.
        StringBuilder params = new StringBuilder();
        params.append("access_token").append("=").append(UrlUtil.encode(this.accessToken));
        params.append("&").append("msg_list").append("=").append(UrlUtil.encode(this.msgList));
        params.append("&").append("openappid").append("=").append(YSDKFramework.getInstance().getQqAppId());
        params.append("&").append("regChannel").append("=").append(UrlUtil.encode(UserApi.getInstance().getRegisterChannelId()));
        params.append("&").append("channel").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getChannelId()));
        params.append("&").append("offerid").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getOfferId()));
        params.append("&").append("offerid").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getOfferId()));
        params.append("&").append("scene").append("=").append(UrlUtil.encode(this.scene));
        // buildQuery and the base URL are inside the try, so if either throws, the request URL
        // becomes an empty string and no exception reaches the caller; the error is printed and
        // logged.
        try {
            params.append(buildQuery(this.platform, this.openId));
            return super.getUrl() + "?" + params.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "\u83b7\u53d6URL\u901a\u7528\u53c2\u6570\u5f02\u5e38");
            return "";
        }
    }

    @Override
    protected void onResponse(int retCode, HttpResponse response) {
        MsgBoxResponse msgBoxResponse = new MsgBoxResponse();
        msgBoxResponse.parse(retCode, response);
        // Success and failure both produce a MsgBoxResponse, so the callback only ever sees that
        // type; with a null callback the result is dropped.
        if (this.callback != null) {
            this.callback.onResponse(msgBoxResponse);
        }
    }

    @Override
    protected void onFailure(int errorCode, String errorMsg) {
        MsgBoxResponse msgBoxResponse = new MsgBoxResponse();
        // A transport failure is passed through the same callback as a reply, with its error code
        // and message parsed into the response.
        msgBoxResponse.parseError(errorCode, errorMsg);
        if (this.callback != null) {
            this.callback.onResponse(msgBoxResponse);
        }
    }
}
