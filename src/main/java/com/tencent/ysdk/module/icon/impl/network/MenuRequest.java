/*
 * Builds the get_menu query and turns both outcomes of the network call into a MenuResponse for
 * the callback. getUrl appends the command, package name, access token, icon version, menu tag,
 * app id and platform, then the shared parameters from buildQuery. If buildQuery throws, getUrl
 * returns an empty string instead of a URL.
 */
package com.tencent.ysdk.module.icon.impl.network;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.icon.IconApi;

/**
 * Builds the get_menu query for the icon menu endpoint. The reply and the failure both hand the
 * listener a MenuResponse.
 */
public class MenuRequest extends BaseRequest {

    /**
     * Kept from the constructor and only read when getUrl builds the query.
     */
    private ePlatform platform;
    private String openId;
    private String accessToken;

    /**
     * May be null; both callbacks then build the response and drop it.
     */
    private ResponseCallback listener;

    private String menuTag;

    public MenuRequest(ePlatform platform, String openId,
                       String accessToken, String menuTag,
                       ResponseCallback listener) {
        super("/icon/myapp_game_assist_menu");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.menuTag = menuTag;

        this.listener = listener;
    }

    @Override
    protected String getMethodName() {
        // Returns the inherited path field.
        return path;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();
        // Package name, access token and menu tag are URL-encoded; icon_version, openappid and pf
        // are appended as they are.
        sb.append("cmd").append("=").append("get_menu");
        sb.append("&").append("pkg_name").append("=")
                .append(UrlUtil.encode(YSDKFramework.getInstance().getAppContext().getPackageName()));
        sb.append("&").append("access_token").append("=")
                .append(UrlUtil.encode(accessToken));
        sb.append("&").append("icon_version").append("=")
                .append(IconApi.getInstance().getIconVersion());
        sb.append("&").append("menu_tag").append("=")
                .append(UrlUtil.encode(menuTag));
        sb.append("&").append("openappid").append("=").
                append(YSDKFramework.getInstance().getQqAppId());
        sb.append("&").append("pf").append("=").append(platform.val());

        try {
            // If this throws, the method returns an empty string rather than a URL without the
            // common parameters.
            sb.append(buildQuery(platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // The query is joined to the base URL from BaseRequest with a single question mark.
        return super.getUrl() + "?" + sb.toString();
    }

    @Override
    protected void onResponse(int retCode, HttpResponse httpResponse) {
        // The listener always receives a MenuResponse, here filled from the reply, and only
        // when a listener was given.
        MenuResponse response = new MenuResponse();
        response.parse(retCode, httpResponse);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void onFailure(int retCode, String errMsg) {
        // retCode and errMsg go into the response through parseError, so the listener tells a
        // failure from a reply by the response's fields.
        MenuResponse response = new MenuResponse();
        response.parseError(retCode, errMsg);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

}
