/*
 * Exposes fixed SDK version and tag strings through static getters, and testFix returns a constant
 * string.
 */
package com.tencent.ysdk.framework.hotfix;

public class FixInfo {
    public static final String YSDK_VERSION = "1.6.0";
    public static final String YSDK_TAG ="Tag_YSDK_1.6.0.b-2d4b9f796a894897bb1dbacd897180fd_2d34055";

    public String testFix() {
        return "buged class";
    }

    public static String getYSDKVersion() {
        return YSDK_VERSION;
    }

    public static String getYSDKTag(){
        return YSDK_TAG;
    }
}
