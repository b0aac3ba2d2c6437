/*
 * Builds the request for the /auth/wx_verify_code endpoint, which sends an authorization code for
 * verification. The constructor captures the code, the login type and the anti-addiction switch.
 * getUrl encodes these with the channel, offer id and platform, ahead of the common parameters
 * from buildQuery. onResponse and onFailure each wrap the outcome in a WxFirstLoginResponse and
 * hand it to the listener, if one was given.
 */
package com.tencent.ysdk.module.user.impl.wx.network;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.user.UserApi;

public class WxVerifyCodeRequest extends BaseRequest
{
  /**
   * 1 when the YSDK_ANTIADDICTION_SWITCH config switch is on, else 0. It is sent as
   * client_hope_switch.
   */
  public int antiAddictionSwitch;
  private String accessToken = "";
  private String code = "";
  private int loginType = -1;
  private ResponseCallback listener;

  public WxVerifyCodeRequest(String accessToken, String code, int loginType, ResponseCallback listener)
  {
    super("/auth/wx_verify_code");
    this.accessToken = accessToken;
    this.code = code;
    this.listener = listener;
    this.isAuthRequest = true;
    this.loginType = loginType;
    boolean enabled = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
    int switchValue = 0;
    if (enabled)
      switchValue = 1;
    this.antiAddictionSwitch = switchValue;
  }

  @Override
  protected String getMethodName() {
    return path;
  }

  @Override
  protected String getUrl()
  {
    YSDKFramework framework = YSDKFramework.getInstance();
    StringBuilder builder = new StringBuilder();
    builder.append("?").append("channel").append("=").append(UrlUtil.encode(framework.getChannelId()));
    builder.append("&").append("code").append("=").append(UrlUtil.encode(this.code));
    builder.append("&").append("offerid").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getOfferId()));
    builder.append("&").append("loginType").append("=").append(this.loginType);
    // The value has the form "A_B", where A is the pf string of the platform the app was started
    // from and B is ePlatform.WX's platform string.
    String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.WX.platformStr();
    Logger.debug("final platform:" + platform);
    builder.append("&").append("platform").append("=").append(UrlUtil.encode(platform));
    builder.append("&").append("client_hope_switch").append("=").append(UrlUtil.encode(String.valueOf(this.antiAddictionSwitch)));
    String commonParams;
    try
    {
      // An empty open id is passed because this request carries only a code. If building the
      // common parameters throws, getUrl returns an empty string instead of a partial URL.
      commonParams = buildQuery(ePlatform.WX, "");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
      return "";
    }
    return super.getUrl() + builder.append(commonParams).toString();
  }

  @Override
  protected void onFailure(int errorCode, String message)
  {
    WxFirstLoginResponse response = new WxFirstLoginResponse();
    response.parseError(errorCode, message);
    if (this.listener != null)
      this.listener.onResponse(response);
  }

  @Override
  protected void onResponse(int errorCode, HttpResponse httpResponse)
  {
    WxFirstLoginResponse response = new WxFirstLoginResponse();
    response.parse(errorCode, httpResponse);
    if (this.listener != null)
      this.listener.onResponse(response);
  }
}
