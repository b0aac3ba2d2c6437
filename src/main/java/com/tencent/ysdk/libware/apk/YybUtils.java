package com.tencent.ysdk.libware.apk;

import android.content.pm.PackageInfo;

import com.tencent.ysdk.framework.YSDKFramework;

/** The YingYongBao (app store) client on the device. */
public class YybUtils {

    public static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";

    /** Its package info, or null when it is not installed. */
    public static PackageInfo getYybPackageInfo() {
        return ApkUtils.getPackageInfo(YSDKFramework.getInstance().getAppContext(), YYB_PACKAGE_NAME);
    }
}
