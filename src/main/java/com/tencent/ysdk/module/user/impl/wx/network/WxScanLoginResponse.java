/*
 * Parses the reply of a WX scan-login request. After parseCommon sets the status, a ret of 0 or an
 * errorCode of 1200 copies six string fields (app ids, scope, nonce, timestamp, signature) from
 * the JSON body; any other code only logs the body. These fields stay null until a parse succeeds,
 * unlike the empty-string defaults of the login response.
 */
package com.tencent.ysdk.module.user.impl.wx.network;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class WxScanLoginResponse extends BaseResponse
{
  public String appId;
  public String openAppId;
  public String scope;
  public String nonceStr;
  public String timestamp;
  public String signature;

  private void parseScanData(JSONObject json)
  {
    Logger.debug("YSDK_USER_WX", "parseWXScanLoginResponse");
    // Each key is required. If one is missing, getString throws and the catch leaves the fields
    // read so far set and the rest null.
    try
    {
      this.appId = json.getString("appid");
      this.openAppId = json.getString("openappid");
      this.scope = json.getString("scope");
      this.nonceStr = json.getString("noncestr");
      this.timestamp = json.getString("timestamp");
      this.signature = json.getString("signature");
      return;
    }
    catch (JSONException e)
    {
      Logger.error("YSDK_USER_WX", "JSONException : " + json.toString());
      e.printStackTrace();
    }
  }

  /**
   * errorCode 1200 is parsed like success and logged as User_NotRegisterRealName. The cast assumes a
   * JSONObject.
   */
  @Override
  public void parseResponse(HttpResponse httpResponse)
  {
    super.parseCommon(httpResponse);
    if (0 == this.ret)
    {
      parseScanData((JSONObject)httpResponse);
    }
    else if (1200 == this.errorCode)
    {
      parseScanData((JSONObject)httpResponse);
      Logger.info("YSDK_USER_WX", "User_NotRegisterRealName");
    }
    else
    {
      Logger.info("YSDK_USER_WX", httpResponse.toString());
    }
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("WXUserScanForloginResponse{");
    builder.append("appid='").append(this.appId).append('\'');
    builder.append(", openappid='").append(this.openAppId).append('\'');
    builder.append(", scope='").append(this.scope).append('\'');
    builder.append(", noncestr='").append(this.nonceStr).append('\'');
    builder.append(", timestamp='").append(this.timestamp).append('\'');
    builder.append(", signature='").append(this.signature).append('\'');
    builder.append('}');
    // Unlike the other responses, this does not prepend the base class's toString, so status codes
    // are absent from the output.
    return builder.toString();
  }
}
