/*
 * Holds the result of a WX login verification call. parseResponse first reads the common status
 * through parseCommon, then, for ret 0 or errorCode 1200, copies the token, identity and platform
 * fields from the JSON body into public fields. Strings start empty and checkTokenFlag starts at
 * -1, so a skipped parse leaves known defaults. WxVerifyCodeRequest and WxVerifyLoginRequest build
 * one of these for each reply and pass it to their listener; on a transport failure they fill it
 * through parseError instead.
 */
package com.tencent.ysdk.module.user.impl.wx.network;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class WxFirstLoginResponse extends BaseResponse
{
  public String accessToken = "";
  public int expiresIn;
  public String refreshToken = "";
  public String openId = "";
  public int first;
  public String regChannel = "";
  public String pfKey = "";
  public String pf = "";
  /**
   * -1 means the server sent no checkTokenFlag. parseLoginData sets it back to -1 whenever the key
   * is absent, so a stale value never survives a reparse.
   */
  public int checkTokenFlag = -1;
  public String nickName = "";
  /**
   * Stays null unless the body has judgeLoginData. That value is itself a JSON string, so it is
   * parsed a second time into its own object.
   */
  public JSONObject judgeLoginData;

  private void parseLoginData(JSONObject json)
  {
    Logger.debug("YSDK_USER_WX", "parseWXFirstLoginResponse");
    // Every key except the two optional ones is required, and getString or getInt throws on a
    // missing key. The catch keeps the fields already set before the failing key, so a partial
    // parse is possible.
    try
    {
      this.accessToken = json.getString("atk");
      this.expiresIn = json.getInt("atk_expire");
      this.first = json.getInt("first");
      this.openId = json.getString("openid");
      this.refreshToken = json.getString("rtk");
      this.regChannel = json.getString("regChannel");
      this.pfKey = json.getString("pfKey");
      this.pf = json.getString("pf");
      this.nickName = json.getString("nick_name");
      if (json.has("checkTokenFlag"))
        this.checkTokenFlag = json.getInt("checkTokenFlag");
      else
        this.checkTokenFlag = -1;
      if (json.has("judgeLoginData"))
      {
        this.judgeLoginData = new JSONObject(json.getString("judgeLoginData"));
      }
      Logger.debug("YSDK_USER_WX", "checkTokenFlag : " + this.checkTokenFlag);
    }
    catch (JSONException e)
    {
      Logger.error("YSDK_USER_WX", "JSONException : " + json.toString());
      e.printStackTrace();
    }
  }

  /**
   * The cast assumes the HttpResponse is a JSONObject. errorCode 1200 is parsed like success but
   * logged as User_NotRegisterRealName, so callers must check codes as well as fields.
   */
  @Override
  public void parseResponse(HttpResponse httpResponse)
  {
    super.parseCommon(httpResponse);
    if (0 == this.ret)
    {
      parseLoginData((JSONObject)httpResponse);
    }
    else if (1200 == this.errorCode)
    {
      parseLoginData((JSONObject)httpResponse);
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
    builder.append("WXFirstLoginResponse json: ");
    builder.append("&accessToken=" + this.accessToken);
    builder.append("&expired=" + this.expiresIn);
    builder.append("&refreshToken=" + this.refreshToken);
    builder.append("&openid=" + this.openId);
    builder.append("&first=" + this.first);
    builder.append("&regChannel=" + this.regChannel);
    builder.append("&pfKey=" + this.pfKey);
    builder.append("&pf=" + this.pf);
    builder.append("&nickname=" + this.nickName);
    builder.append("&checkTokenFlag=" + this.checkTokenFlag);
    // The output begins with whatever BaseResponse.toString returns, so the common status fields
    // come before the login fields.
    return super.toString() + builder.toString();
  }
}
