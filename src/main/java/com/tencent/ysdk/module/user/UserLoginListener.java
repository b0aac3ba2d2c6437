package com.tencent.ysdk.module.user;

/**
 * SDK-internal login observer, added with UserApi.setUserInnerLoginListener. UserModule calls it
 * with every login result and on logout.
 */
public interface UserLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
