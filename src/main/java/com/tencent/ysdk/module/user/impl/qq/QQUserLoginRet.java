/*
 * Login record for the QQ platform that adds access and pay tokens, with their expiry values, to
 * the shared UserLoginRet. The constructor sets platform to 1. copyFrom fills pf, pf_key,
 * nickname, registration channel and user type from a verify-login response, leaving the tokens
 * and open_id untouched.
 */
package com.tencent.ysdk.module.user.impl.qq;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.qq.network.QQVerifyLoginResponse;

public class QQUserLoginRet extends UserLoginRet {
  public String accessToken = "";
  public long accessTokenExpire = 0;
  public String payToken = "";
  public long payTokenExpire = 0;

  public QQUserLoginRet() {
    this.platform = 1;
  }

  protected void copyFrom(QQVerifyLoginResponse response) {
    this.pf = response.pf;
    this.pf_key = response.pfKey;
    this.nick_name = response.nickName;
    this.setRegChannel(response.regChannel);
    this.setUserType(response.first);
  }

  @Override
  public String toString() {
    // Output is the class label, then the base record's text, then the token fields.
    StringBuilder sbResult = new StringBuilder();
    sbResult.append("access_token : " + accessToken + "\n");
    sbResult.append("access_token_expire : " + accessTokenExpire + "\n");
    sbResult.append("pay_token :" + payToken + "\n");
    sbResult.append("pay_token_expire" + payTokenExpire + "\n");
    sbResult.append("regChannel" + this.getRegChannel() + "\n");
    return "QQUserLoginRet : \n" +
        super.toString() +
        sbResult.toString();
  }
}
