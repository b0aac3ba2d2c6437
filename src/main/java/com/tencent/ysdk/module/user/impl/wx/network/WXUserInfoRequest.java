/*
 * Asks for one WeChat user's profile by putting the access token, URL-encoded as openkey, in front
 * of the WX common parameters for openId. Whatever the outcome, the listener gets a
 * WxUserInfoResponse, filled by parse on a reply or parseError on a failure.
 */
package com.tencent.ysdk.module.user.impl.wx.network;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;

/**
 * Fetches the WeChat profile for openId at /relation/wx_userinfo, the access token sent as openkey
 * like the QQ sibling. The listener receives a WxUserInfoResponse on both success and failure.
 */
public class WXUserInfoRequest extends BaseRequest
{
  private ResponseCallback listener;
  private String openId;
  private String accessToken;

  public WXUserInfoRequest(String openId, String accessToken, ResponseCallback listener)
  {
    super("/relation/wx_userinfo");
    this.openId = openId;
    this.accessToken = accessToken;
    this.listener = listener;
  }

  @Override
  protected String getMethodName() {
    return path;
  }

  @Override
  protected String getUrl()
  {
    String commonParams;
    try
    {
      // The common query is built for the WX platform with this openId; if that throws, the error
      // is logged and an empty url is returned instead.
      commonParams = buildQuery(ePlatform.WX, this.openId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
      return "";
    }
    // No separator is added between the openkey pair and commonParams, so the query reads
    // base?openkey=<encoded token> followed directly by whatever buildQuery returned.
    return super.getUrl() + "?" + "openkey" + "=" + UrlUtil.encode(this.accessToken) + commonParams;
  }

  @Override
  protected void onResponse(int code, HttpResponse response)
  {
    WxUserInfoResponse userInfoResponse = new WxUserInfoResponse();
    userInfoResponse.parse(code, response);
    // A null listener means the parsed response is simply discarded.
    if (this.listener != null)
      this.listener.onResponse(userInfoResponse);
  }

  @Override
  protected void onFailure(int code, String message)
  {
    WxUserInfoResponse userInfoResponse = new WxUserInfoResponse();
    userInfoResponse.parseError(code, message);
    if (this.listener != null)
      this.listener.onResponse(userInfoResponse);
  }
}
