package com.tencent.ysdk.module.user;

/**
 * The game's user callback, set through setUserListener. Results arrive on framework looper 0.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
