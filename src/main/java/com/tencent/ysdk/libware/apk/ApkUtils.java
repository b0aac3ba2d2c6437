/*
 * Looks up installed packages through the package manager, with getPackageInfo as the shared
 * lookup behind the version and installed checks. Failures never reach callers: each method turns
 * a null argument or an exception into an empty answer.
 */
package com.tencent.ysdk.libware.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Installed-package facts through PackageManager; "" / 0 / false when a package is absent. */
public class ApkUtils {

    /**
     * Package-private so YybUtils can reuse it; flags 0 asks for no extra data. Null for a null
     * argument or any exception, such as the not-found error for an absent package.
     */
    static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The label of the context's own app. */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            // A null label is turned into "".
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The version name of the context's own app. */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        // Goes through getVersionName, so a missing package or version name gives "".
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // versionName may be null even for an installed package; that also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // 0 when the lookup gives null.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Also false for a null context or package name, since the lookup answers null then.
        return getPackageInfo(context, packageName) != null;
    }
}
