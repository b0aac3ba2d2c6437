/*
 * Parses a WX user-profile reply into a UserInfo. On ret 0 it stores the profile through
 * WxUserTable.savePersonInfo, which inserts or updates the row keyed by the openid. Any other ret
 * leaves userInfo as a fresh, unsaved object.
 */
package com.tencent.ysdk.module.user.impl.wx.network;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.module.user.impl.UserInfo;
import com.tencent.ysdk.module.user.impl.wx.storage.WxUserTable;

import org.json.JSONException;

public class WxUserInfoResponse extends BaseResponse
{
  public UserInfo userInfo = new UserInfo();

  private void parseUserInfo(HttpResponse httpResponse)
  {
    Logger.info("YSDK_USER_WX", "parseWXUserInfoResponse");
    try
    {
      this.userInfo.nickName = httpResponse.getString("nickname");
      this.userInfo.openId = httpResponse.getString("openid");
      // Only the exact string "2" picks the first gender label; every other value, such as "1" or
      // "0", maps to the second.
      this.userInfo.gender = "2".equals(httpResponse.getString("sex")) ? "女" : "男";
      String picture = httpResponse.getString("picture");
      this.userInfo.setPictureUrl(ePlatform.WX, picture);
      // unionid and country are optional. Without country the field is forced to an empty string
      // rather than keeping its prior value, while userId is left untouched.
      if (httpResponse.has("unionid"))
        this.userInfo.userId = httpResponse.getString("unionid");
      this.userInfo.province = httpResponse.getString("province");
      this.userInfo.city = httpResponse.getString("city");
      this.userInfo.country = "";
      if (httpResponse.has("country"))
        this.userInfo.country = httpResponse.getString("country");
      Logger.debug("YSDK_USER_WX", this.userInfo.toString());
      // The save runs only after every required key has parsed. A JSONException skips it, so no
      // partial profile is written to the table.
      WxUserTable.savePersonInfo(this.userInfo);
    }
    catch (JSONException e)
    {
      Logger.error("YSDK_USER_WX", "JSONException : " + httpResponse.toString());
      e.printStackTrace();
    }
  }

  /**
   * Only ret 0 parses and saves. Any other code is just logged.
   */
  @Override
  public void parseResponse(HttpResponse httpResponse)
  {
    super.parseCommon(httpResponse);
    if (0 == this.ret)
      parseUserInfo(httpResponse);
    else
      Logger.info("YSDK_USER_WX", httpResponse.toString());
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("WXUserInfoResponse json: ");
    builder.append("&userInfo=" + this.userInfo.toString());
    return super.toString() + builder.toString();
  }
}
