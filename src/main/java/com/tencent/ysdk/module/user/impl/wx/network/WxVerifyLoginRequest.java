/*
 * Builds the /auth/wx_verify_login request, which sends an existing token pair instead of a code.
 * It sends the access and refresh tokens, the registration channel, the token-check flag and the
 * login type. The open id goes to buildQuery so the common parameters carry it. Replies and
 * transport failures both reach the listener as a WxFirstLoginResponse, the same type the code
 * request produces, so one callback can handle both.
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

public class WxVerifyLoginRequest extends BaseRequest
{
  public int antiAddictionSwitch;
  private String accessToken = "";
  private String refreshToken = "";
  private String openId = "";
  private String regChannel = "";
  /**
   * Sent verbatim as isCheckATK. A -1 passed in from a response whose server omitted the flag goes
   * out as "-1".
   */
  private int checkTokenFlag = -1;
  private int loginType = -1;
  private ResponseCallback listener;

  public WxVerifyLoginRequest(int loginType, String openId, String accessToken, String refreshToken, String regChannel, int checkTokenFlag, ResponseCallback listener)
  {
    super("/auth/wx_verify_login");
    this.openId = openId;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.listener = listener;
    this.checkTokenFlag = checkTokenFlag;
    this.regChannel = regChannel;
    this.isAuthRequest = true;
    this.loginType = loginType;
    // The switch is read once, at construction, so a later config change does not affect this
    // request's URL.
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
    // Tokens and regChannel go through UrlUtil.encode. The integer flags are appended raw, since
    // digits and a minus sign need no encoding.
    builder.append("&").append("atk").append("=").append(UrlUtil.encode(this.accessToken));
    builder.append("&").append("offerid").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getOfferId()));
    builder.append("&").append("rtk").append("=").append(UrlUtil.encode(this.refreshToken));
    builder.append("&").append("regChannel").append("=").append(UrlUtil.encode(this.regChannel));
    builder.append("&").append("isCheckATK").append("=").append(this.checkTokenFlag);
    builder.append("&").append("loginType").append("=").append(this.loginType);
    String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.WX.platformStr();
    Logger.debug("final platform:" + platform);
    builder.append("&").append("platform").append("=").append(UrlUtil.encode(platform));
    builder.append("&").append("client_hope_switch").append("=").append(UrlUtil.encode(String.valueOf(this.antiAddictionSwitch)));
    String commonParams;
    try
    {
      commonParams = buildQuery(ePlatform.WX, this.openId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
      // An empty URL is returned when the common parameters fail, so the caller never gets a
      // half-built query.
      return "";
    }
    return super.getUrl() + builder.append(commonParams).toString();
  }

  @Override
  protected void onFailure(int code, String message)
  {
    WxFirstLoginResponse response = new WxFirstLoginResponse();
    response.parseError(code, message);
    // With a null listener the parsed result is dropped without notice.
    if (this.listener != null)
      this.listener.onResponse(response);
  }

  @Override
  protected void onResponse(int code, HttpResponse httpResponse)
  {
    WxFirstLoginResponse response = new WxFirstLoginResponse();
    response.parse(code, httpResponse);
    if (this.listener != null)
      this.listener.onResponse(response);
  }
}
