/*
 * Parses the login verification result into public fields: first, regChannel, pf, pfKey, nickName
 * and an optional judgeLoginData object. Login data is read when ret is 0. It is also read when
 * errorCode is 1200, a case logged as a user without real-name registration. Any other result only
 * logs the raw response and leaves the defaults.
 */
package com.tencent.ysdk.module.user.impl.qq.network;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QQVerifyLoginResponse extends BaseResponse
{
  public int first;
  public String regChannel = "";
  public String pf = "";
  public String pfKey = "";
  public String nickName = "";
  /**
   * Null unless the response has judgeLoginData, whose value arrives as a JSON string and is
   * parsed into an object here.
   */
  public JSONObject judgeLoginData;

  @Override
  public void parseResponse(HttpResponse response)
  {
    super.parseCommon(response);
    if (0 == this.ret)
    {
      parseLoginData(response);
      return;
    }
    // Checked only when ret is nonzero, so errorCode 1200 yields filled fields while ret still
    // reports failure; callers must read errorCode to tell this case apart.
    if (1200 == this.errorCode)
    {
      parseLoginData(response);
      Logger.warn("YSDK_USER_QQ", "User_NotRegisterRealName");
      return;
    }
    Logger.warn("YSDK_USER_QQ", response.toString());
  }

  private void parseLoginData(HttpResponse response) {
    try {
      // A missing key throws, and the catch stops parsing, leaving every later field at its empty
      // default.
      this.first = response.getInt("first");
      this.regChannel = response.getString("regChannel");
      this.pfKey = response.getString("pfKey");
      this.pf = response.getString("pf");
      this.nickName = response.getString("nick_name");
      if (response.has("judgeLoginData")) {
        this.judgeLoginData = new JSONObject(response.getString("judgeLoginData"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("&first=" + this.first);
    builder.append("&regChannel=" + this.regChannel);
    builder.append("&pf=" + this.pf);
    builder.append("&pfKey=" + this.pfKey);
    builder.append("&nick_name=" + this.nickName);
    return super.toString() + builder.toString();
  }
}
