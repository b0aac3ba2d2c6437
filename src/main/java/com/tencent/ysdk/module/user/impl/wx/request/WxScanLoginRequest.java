/*
 * Requests the signed parameters for a WeChat QR-code login from /auth/wx_scan_login. The url
 * carries scope and noncestr, each URL-encoded, followed by the WX common parameters built with an
 * empty openId. The reply or failure is wrapped in a WxScanLoginResponse by parse or parseError
 * and handed to the listener when one was given.
 */
package com.tencent.ysdk.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.user.impl.wx.network.WxScanLoginResponse;

/**
 * Asks /auth/wx_scan_login for the signed parameters of a WeChat QR-code login. Scope and nonce
 * are sent; the app ids travel in the common params (wx_appid, qq_appid), and the server answers
 * with its own timestamp and the signature. The listener gets a WxScanLoginResponse on both
 * success and failure.
 */
public class WxScanLoginRequest extends BaseRequest
{
  private String wxAppId;
  private String qqAppId;
  private String scope;
  private String nonceStr;
  private String timestamp;
  private ResponseCallback<WxScanLoginResponse> listener;

  public WxScanLoginRequest(String wxAppId, String qqAppId, String scope, String nonceStr,
      String timestamp, ResponseCallback<WxScanLoginResponse> listener)
  {
    super("/auth/wx_scan_login");
    this.wxAppId = wxAppId;
    this.qqAppId = qqAppId;
    this.scope = scope;
    this.nonceStr = nonceStr;
    this.timestamp = timestamp;
    this.listener = listener;
  }

  @Override
  protected String getMethodName() {
    return path;
  }

  @Override
  protected String getUrl()
  {
    Logger.debug("YSDK_USER_WX", "scan login wx:" + this.wxAppId + " qq:" + this.qqAppId
        + " time:" + this.timestamp);
    String commonParams;
    try
    {
      // An empty openId goes into the common query; if building it throws, the error is logged and
      // an empty url is returned.
      commonParams = buildQuery(ePlatform.WX, "");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
      return "";
    }
    StringBuilder builder = new StringBuilder();
    // The query is joined to super.getUrl() with its own leading '?', giving
    // base?scope=...&noncestr=... with commonParams appended directly after, no separator added.
    builder.append("?").append("scope").append("=").append(UrlUtil.encode(this.scope));
    builder.append("&").append("noncestr").append("=").append(UrlUtil.encode(this.nonceStr));
    return super.getUrl() + builder.append(commonParams).toString();
  }

  @Override
  protected void onResponse(int code, HttpResponse response)
  {
    WxScanLoginResponse scanLoginResponse = new WxScanLoginResponse();
    scanLoginResponse.parse(code, response);
    // With no listener the response is built and dropped.
    if (this.listener != null)
      this.listener.onResponse(scanLoginResponse);
  }

  @Override
  protected void onFailure(int code, String message)
  {
    WxScanLoginResponse scanLoginResponse = new WxScanLoginResponse();
    // A failure still yields a response object, so the listener handles one type for both paths.
    scanLoginResponse.parseError(code, message);
    if (this.listener != null)
      this.listener.onResponse(scanLoginResponse);
  }
}
