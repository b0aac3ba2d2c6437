package com.tencent.ysdk.framework.verification;

/**
 * What a result code means and what the game should do about it.
 */
public @interface YSDKDescription {
    String value();
}
