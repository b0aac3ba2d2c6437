package com.tencent.ysdk.module.user;

/**
 * Receives the result of queryUserInfo.
 */
public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
