/*
 * Parses the server's reply to a guest login. parseCommon fills the shared status fields first,
 * and the login fields are read from the same HttpResponse only when ret is 0. Each field defaults
 * to an empty string.
 */
package com.tencent.ysdk.module.user.impl.guest.http;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录请求的返回数据处理
 *
 */
public class GuestLoginResponse extends BaseResponse {
  /**
   * 是否第一次登录
   */
  public int firstLogin;

  /**
   * 用户唯一openid
   */
  public String openId = "";

  /**
   * 用于OpenApi的登录凭证
   */
  public String openKey = "";

  /**
   * 登录标识
   */
  public String pf = "";

  /**
   * 登录标识
   */
  public String pfKey = "";

  /**
   * 来源渠道号
   */
  public String regChannel = "";

  /**
   * 登录玩家防沉迷校验结果
   */
  public JSONObject judgeLoginData;

  @Override
  public void parseResponse(HttpResponse httpResponse) {
    super.parseCommon(httpResponse);
    if (0 == this.ret) { // 业务成功
      this.parseJson(httpResponse);
    } else {
      Logger.warn("YSDK_USER_GUEST", httpResponse.toString());
    }

  }

  /**
   * A JSONException from any read stops parsing at that key: fields read before it stay set and
   * later ones keep their defaults.
   */
  private void parseJson(HttpResponse httpResponse) {
    try {

      firstLogin = httpResponse.getInt("first");

      msg = httpResponse.getString("msg");

      openId = httpResponse.getString("openid");

      openKey = httpResponse.getString("openkey");

      pf = httpResponse.getString("pf");

      pfKey = httpResponse.getString("pfKey");

      regChannel = httpResponse.getString("regChannel");

      // judgeLoginData is optional and is read as a string and re-parsed into its own JSONObject,
      // so it stays null when the key is absent.
      if (httpResponse.has("judgeLoginData")) {
        judgeLoginData = new JSONObject(httpResponse.getString("judgeLoginData"));
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }
}
