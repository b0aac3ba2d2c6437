/*
 * Sends the QQ login verification call, carrying the tokens from a QQUserLoginRet and returning a
 * QQVerifyLoginResponse through the listener. The constructor fixes loginType, sets needAuth, and
 * snapshots the anti-addiction switch from Config as 1 or 0. getUrl then builds the query from the
 * framework's channel and offer ids, the access and pay tokens, the registration channel and a
 * combined platform string. buildQuery's common parameters for the login's open_id follow. Success
 * and failure both reach listener.onResponse, the failure path after parseError.
 */
package com.tencent.ysdk.module.user.impl.qq.network;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.impl.qq.QQUserLoginRet;

public class QQVerifyLoginRequest extends BaseRequest
{
  private ResponseCallback listener;
  private QQUserLoginRet loginRet;
  /**
   * The -1 initializer is always overwritten by the constructor's argument.
   */
  private int loginType = -1;
  /**
   * Read once at construction, so a change to the config switch after the request is built does
   * not reach the URL.
   */
  public int antiAddictionSwitch;

  public QQVerifyLoginRequest(int loginType, QQUserLoginRet loginRet, ResponseCallback listener)
  {
    super("/auth/qq_verify_login");
    this.loginRet = loginRet;
    this.listener = listener;
    this.needAuth = true;
    this.loginType = loginType;
    this.antiAddictionSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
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
    builder.append("&").append("offerid").append("=").append(UrlUtil.encode(framework.getOfferId()));
    // loginRet must be non-null by now; the tokens are URL-encoded so characters such as & or =
    // cannot split the query.
    builder.append("&").append("atk").append("=").append(UrlUtil.encode(this.loginRet.accessToken));
    builder.append("&").append("ptk").append("=").append(UrlUtil.encode(this.loginRet.payToken));
    builder.append("&").append("regChannel").append("=").append(UrlUtil.encode(this.loginRet.getRegChannel()));
    builder.append("&").append("isCheckATK").append("=").append("1");
    builder.append("&").append("isCheckPTK").append("=").append("1");
    // loginType is an int and is appended without encoding.
    builder.append("&").append("loginType").append("=").append(this.loginType);
    // Joins the start platform's pf string and QQ's platform string with an underscore, e.g. A and
    // B give A_B, which is then URL-encoded.
    String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.QQ.platformStr();
    Logger.debug("final platform:" + platform);
    builder.append("&").append("platform").append("=").append(UrlUtil.encode(platform));
    builder.append("&").append("client_hope_switch").append("=").append(UrlUtil.encode(String.valueOf(this.antiAddictionSwitch)));
    String commonParams;
    try
    {
      commonParams = buildQuery(ePlatform.QQ, this.loginRet.open_id);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
      // Like the user info request, a buildQuery failure yields an empty string instead of a
      // partial URL.
      return "";
    }
    // builder already begins with "?", so the result is the base URL, then "?channel=…", the other
    // parameters, and finally the common parameters.
    return super.getUrl() + builder.append(commonParams).toString();
  }

  @Override
  protected void onResponse(int code, HttpResponse response)
  {
    QQVerifyLoginResponse verifyLoginResponse = new QQVerifyLoginResponse();
    verifyLoginResponse.parse(code, response);
    if (this.listener != null)
      this.listener.onResponse(verifyLoginResponse);
  }

  @Override
  protected void onFailure(int code, String message) {
    QQVerifyLoginResponse verifyLoginResponse = new QQVerifyLoginResponse();
    verifyLoginResponse.parseError(code, message);
    if (this.listener != null)
      this.listener.onResponse(verifyLoginResponse);
  }
}
