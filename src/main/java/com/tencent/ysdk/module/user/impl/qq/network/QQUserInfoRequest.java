/*
 * Builds the request for the QQ user info call and turns either outcome into a QQUserInfoResponse
 * keyed by the caller's openId. getUrl adds the URL-encoded openKey and the common query from
 * buildQuery to the base URL. On success onResponse runs parse, and on failure onFailure runs
 * parseError. Both deliver through the same listener.onResponse, so the caller tells the two apart
 * only from the response fields.
 */
package com.tencent.ysdk.module.user.impl.qq.network;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.libware.log.Logger;

public class QQUserInfoRequest extends BaseRequest
{
  private ResponseCallback listener;
  private String openId;
  private String openKey;

  public QQUserInfoRequest(String openId, String openKey, ResponseCallback listener)
  {
    super("/relation/qq_userinfo");
    this.openId = openId;
    this.openKey = openKey;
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
      commonParams = buildQuery(ePlatform.QQ, this.openId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
      // When buildQuery throws, the caller gets an empty string rather than a URL that lacks the
      // common parameters.
      return "";
    }
    // openKey is URL-encoded so characters such as & or = cannot split the query.
    return new StringBuilder().append(super.getUrl()).append("?").append("openkey").append("=").append(UrlUtil.encode(this.openKey)).append(commonParams).toString();
  }

  @Override
  protected void onResponse(int code, HttpResponse response)
  {
    QQUserInfoResponse userInfoResponse = new QQUserInfoResponse(this.openId);
    userInfoResponse.parse(code, response);
    // listener may be null; then the parsed response is built and dropped.
    if (this.listener != null)
      this.listener.onResponse(userInfoResponse);
  }

  @Override
  protected void onFailure(int code, String message) {
    QQUserInfoResponse userInfoResponse = new QQUserInfoResponse(this.openId);
    userInfoResponse.parseError(code, message);
    if (this.listener != null)
      this.listener.onResponse(userInfoResponse);
  }
}
