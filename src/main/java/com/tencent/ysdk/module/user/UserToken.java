package com.tencent.ysdk.module.user;

/**
 * One token of a login record. type: 1 QQ access, 2 QQ pay, 3 WX access, 4 WX refresh,
 * 5 guest pay, 6 free-login access. expiration is in epoch seconds.
 */
public class UserToken {
    public int type = 0;
    public String value = "";
    public long expiration = 0;

    public UserToken() {
    }

    public UserToken(UserToken token) {
        if (null != token) {
            this.type = token.type;
            this.value = token.value;
            this.expiration = token.expiration;
        }
    }
}
