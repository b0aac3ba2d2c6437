/*
 * Holds the QQ profile returned by the user info call in a UserInfo that starts with only the
 * openId from the request. parseResponse reads the common result. On success it copies nickname,
 * gender, a picture url, an optional user_id and the location fields from the JSON, then stores
 * the filled UserInfo through QQUserTableModel.savePersonInfo. toString appends these fields in
 * query-string form after the base response's own text.
 */
package com.tencent.ysdk.module.user.impl.qq.network;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.user.impl.UserInfo;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserTableModel;

import org.json.JSONException;

public class QQUserInfoResponse extends BaseResponse
{
  /**
   * Public and created for each response, so every request gets its own UserInfo, which callers
   * read directly.
   */
  public UserInfo userInfo = new UserInfo();

  public QQUserInfoResponse(String openId)
  {
    userInfo.openId = openId;
  }

  @Override
  public void parseResponse(HttpResponse response)
  {
    // parseCommon sets ret. Only ret 0 fills the profile; any other value just logs, leaving
    // userInfo with only openId.
    super.parseCommon(response);
    if (0 == this.ret)
      parseUserInfo(response);
    else
      Logger.warn(response.toString());
  }

  private void parseUserInfo(HttpResponse response)
  {
    try
    {
      // A JSONException from any read here stops the rest. Fields set before it stay, later ones
      // keep their defaults, and the catch swallows it after printing the trace.
      userInfo.nickName = response.getString("nickname");
      userInfo.gender = response.getString("gender");
      // prefer the QQ face url, fall back to the figure url
      String faceUrl;
      if (response.has("qq_face_url"))
        faceUrl = response.getString("qq_face_url");
      else
        faceUrl = response.getString("figureurl");
      userInfo.setPictureUrl(ePlatform.QQ, faceUrl);
      // user_id is optional; without it userId keeps whatever value UserInfo gives it by default.
      if (response.has("user_id"))
        userInfo.userId = response.getString("user_id");
      userInfo.country = response.getString("country");
      userInfo.city = response.getString("city");
      userInfo.province = response.getString("province");
      Logger.debug("YSDK_USER_QQ", userInfo.toString());
      // Reached only when every read above succeeded, so a profile cut short by a JSONException is
      // never saved.
      QQUserTableModel.savePersonInfo(userInfo);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("&nickName=" + userInfo.nickName);
    builder.append("&gender=" + userInfo.gender);
    builder.append("&pictureSmall=" + userInfo.pictureSmall);
    builder.append("&pictureMiddle=" + userInfo.pictureMiddle);
    builder.append("&pictureLarge=" + userInfo.pictureLarge);
    builder.append("&province=" + userInfo.province);
    builder.append("&country=" + userInfo.country);
    builder.append("&city=" + userInfo.city);
    return super.toString() + builder.toString();
  }
}
