package com.tencent.ysdk.jni;

import com.tencent.ysdk.framework.hotfix.FixInfo;

/**
 * Version of the SDK's native part. No native library ships with the SDK, so this is plain Java
 * and reports the SDK version.
 */
public class NativeLib {

    public static String getVersion() {
        return FixInfo.getYSDKVersion();
    }
}
