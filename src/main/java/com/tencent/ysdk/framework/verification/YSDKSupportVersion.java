package com.tencent.ysdk.framework.verification;

/**
 * The SDK version that introduced the annotated API.
 */
public @interface YSDKSupportVersion {
    String value();
}
