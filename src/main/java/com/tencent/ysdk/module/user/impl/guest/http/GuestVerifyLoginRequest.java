/*
 * Builds and sends the guest verify-login request to "/auth/guest_verify_login" and turns the
 * outcome into a GuestLoginResponse for the caller's callback. getUrl puts the guest-specific
 * query parameters first: channel, offer id, device id, registration channel, an optional openid,
 * MAC, a combined platform string and an anti-addiction switch. The common parameters from
 * buildQuery follow them. Both the success path and the failure path deliver a GuestLoginResponse
 * through the same callback method, so callers tell them apart by its ret.
 */
package com.tencent.ysdk.module.user.impl.guest.http;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.stat.StatApi;
import com.tencent.ysdk.module.user.UserApi;

public class GuestVerifyLoginRequest extends BaseRequest {
  private ResponseCallback callback = null;
  private String openId = "";
  private String regChannel = "";

  public GuestVerifyLoginRequest(String openId, String regChannel, ResponseCallback callback) {
    super("/auth/guest_verify_login");
    this.openId = openId;
    this.regChannel = regChannel;
    this.callback = callback;
    this.isLoginRequest = true;
  }

  @Override
  protected String getMethodName() {
    return path;
  }

  @Override
  protected String getUrl() {
    YSDKFramework framework = YSDKFramework.getInstance();

    StringBuilder sb = new StringBuilder();
    sb.append("?").append("channel").append("=").append(UrlUtil.encode(framework.getChannelId()));
    sb.append("&").append("offerid").append("=").append(UrlUtil.encode(framework.getOfferId()));
    sb.append("&")
        .append("deviceid")
        .append("=")
        .append(UrlUtil.encode(StatApi.getInstance().getIMEI()));
    sb.append("&").append("regChannel").append("=").append(UrlUtil.encode(regChannel));

    // openid is sent only when a previous guest id is known; an empty openId leaves the parameter
    // out entirely.
    if (!StringUtils.isEmpty(openId)) {
      sb.append("&").append("openid").append("=").append(UrlUtil.encode(openId));
    }

    String mac = DeviceUtils.getMacAddress(YSDKFramework.getInstance().getAppContext());
    // A missing MAC becomes an empty string, so the mac parameter is always present, possibly with
    // an empty value.
    if (StringUtils.isEmpty(mac)) {
      mac = "";
    }

    sb.append("&").append("mac").append("=").append(UrlUtil.encode(mac));

    // Joins the start platform's pf string and the guest pf string with an underscore, in the form
    // "<start>_<guest>".
    String platform = UserApi.getInstance().getStartPlatform().pfStr() +
        "_" + ePlatform.Guest.pfStr();

    Logger.debug("final platform:" + platform);
    sb.append("&")
        .append("platform")
        .append("=")
        .append(UrlUtil.encode(platform));


    // Sends "1" when the YSDK_ANTIADDICTION_SWITCH config is on, with a default of off, and "0"
    // otherwise.
    String clientHopeSwitch = "0";
    if (Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false)) {
      clientHopeSwitch = "1";
    }
    sb.append("&").append("client_hope_switch").append("=").append(UrlUtil.encode(clientHopeSwitch));

    String urlBase = "";

    // If the common parameters cannot be built, getUrl returns an empty string rather than a
    // partial URL.
    try {
      urlBase = buildQuery(ePlatform.Guest, openId);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
      return "";
    }


    Logger.debug(sb.toString());
    // The result is the base URL, then the guest parameters starting with "?", then the common
    // query string appended directly after them.
    return super.getUrl() + sb.append(urlBase).toString();
  }

  @Override
  protected void onResponse(int responseCode, HttpResponse httpResponse) {
    GuestLoginResponse loginResponse = new GuestLoginResponse();
    loginResponse.parse(responseCode, httpResponse);
    // With a null callback the parsed response is simply dropped.
    if (null != this.callback) {
      this.callback.onResponse(loginResponse);
    }
  }

  @Override
  protected void onFailure(int errorCode, String error) {
    GuestLoginResponse loginResponse = new GuestLoginResponse();
    loginResponse.parseError(errorCode, error);
    if (null != this.callback) {
      this.callback.onResponse(loginResponse);
    }
  }
}
