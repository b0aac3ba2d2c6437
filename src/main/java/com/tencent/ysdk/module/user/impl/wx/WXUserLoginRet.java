/*
 * Login result for platform code 2, filled from a WxFirstLoginResponse. fillFromLoginResult copies
 * tokens, ids and user data, sets flag 0, and turns relative token lifetimes into absolute expiry
 * times in seconds. toString prints these login fields after the parent's text.
 */
package com.tencent.ysdk.module.user.impl.wx;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.wx.network.WxFirstLoginResponse;

public class WXUserLoginRet extends UserLoginRet
{
  public String wxCode = "";
  public String accessToken = "";
  public long accessTokenExpire = 0L;
  public String refreshToken = "";
  public long refreshTokenExpire = 0L;
  public String nickName = "";

  public WXUserLoginRet()
  {
    this.platform = 2;
  }

  /**
   * Leaves wxCode unchanged; only the fields below are overwritten.
   */
  protected void fillFromLoginResult(WxFirstLoginResponse response)
  {
    this.ret = response.ret;
    this.flag = 0;
    this.msg = "wx first login succ, get login info!";
    this.platform = 2;
    this.accessToken = response.accessToken;
    // Times are in seconds since the epoch, so expiresIn is added directly. For example, now 1000
    // with expiresIn 3600 gives 4600, while 0 or a negative value gives 8200.
    long now = System.currentTimeMillis() / 1000L;
    // without a server value the access token expires after 2 hours
    if (response.expiresIn > 0)
      this.accessTokenExpire = (now + response.expiresIn);
    else
      this.accessTokenExpire = (now + 7200L);
    this.open_id = response.openId;
    this.pf = response.pf;
    this.pf_key = response.pfKey;
    this.nickName = response.nickName;
    // The nickname is kept both in this class's field and in the parent's nick_name.
    this.nick_name = response.nickName;
    this.refreshToken = response.refreshToken;
    // refresh token expires after 30 days
    this.refreshTokenExpire = (now + 2592000L);
    setRegChannel(response.regChannel);
    setUserType(response.first);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("wx_code : " + this.wxCode + "\n");
    builder.append("access_token : " + this.accessToken + "\n");
    builder.append("access_token_expire : " + this.accessTokenExpire + "\n");
    builder.append("nick_name :" + this.nickName + "\n");
    builder.append("refresh_token :" + this.refreshToken + "\n");
    builder.append("refresh_token_expire" + this.refreshTokenExpire + "\n");
    return "WXUserLoginRet : \n" + super.toString() + builder.toString();
  }
}
