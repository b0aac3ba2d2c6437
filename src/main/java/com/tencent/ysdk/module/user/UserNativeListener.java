package com.tencent.ysdk.module.user;

/**
 * The user callback of a game that answers in native code: its library registers these three
 * methods. UserModule calls them when the game set no UserListener; without such a library the
 * call throws UnsatisfiedLinkError, which UserModule catches.
 */
public class UserNativeListener {

    public static native void OnLoginNotify(UserLoginRet ret);

    public static native void OnWakeupNotify(WakeupRet ret);

    public static native void OnRelationNotify(UserRelationRet ret);
}
