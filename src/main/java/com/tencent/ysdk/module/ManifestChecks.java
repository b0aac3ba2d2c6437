/*
 * Static helpers that check the host app's manifest at runtime. One tests whether an intent
 * resolves to a given activity of this app; others test an ActivityInfo's configChanges and theme.
 * Failed checks report through showConfigError, which logs and shows a long toast, and they return
 * false so callers can add their own message.
 */
package com.tencent.ysdk.module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;

import java.util.List;

public abstract class ManifestChecks {

    public static boolean isIntentHandledByApp(Intent intent, String activityClassName) {
        boolean isLegal = false;
        PackageManager packageManager = YSDKFramework.getInstance().getAppContext().getPackageManager();
        if (packageManager == null) {
            Logger.log("YSDK_CHECK","PackageManager is null, check fail.");
            return false;
        }
        // MATCH_DEFAULT_ONLY keeps only activities whose filter includes the default category, so
        // an activity declared without it fails even if its action matches.
        List<ResolveInfo> results =  packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = YSDKFramework.getInstance().getAppContext().getPackageName();
        for (ResolveInfo resolveInfo : results){
            // Both the package and the fully qualified class name must match exactly; the same
            // class in another installed app does not count.
            if (packageName.equals(resolveInfo.activityInfo.packageName) && activityClassName.equals(resolveInfo.activityInfo.name)) {
                isLegal = true;
                break;
            }
        }
        if (!isLegal) {
            Logger.log("YSDK_CHECK","the intent-filter of " + activityClassName + " has not be configured correctly");
        }
        return isLegal;
    }

    protected static boolean acceptActivity(ActivityInfo activityInfo, String className) {
        return true;
    }

    protected static boolean checkConfigChanges(ActivityInfo activityInfo, String className) {
        final int requiredFlags;
        int currentSdkVersion = android.os.Build.VERSION.SDK_INT;
        // CONFIG_SCREEN_SIZE is required only from API 13 on; below that, orientation and
        // keyboardHidden are enough.
        if (currentSdkVersion < 13) {
            requiredFlags = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        } else {
            requiredFlags = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_SIZE;
        }
        // All required bits must be set and extra bits are allowed. For example, on API 21 with
        // only orientation|keyboardHidden declared, the screenSize bit is missing, the masked
        // value differs from requiredFlags, and the method returns false.
        if ((activityInfo.configChanges & requiredFlags) != requiredFlags) {
            if (currentSdkVersion < 13) {
                showConfigError("AndroidMainfest: the configChanges of " + className + " must be orientation|keyboardHidden");
            } else {
                showConfigError("AndroidMainfest: the configChanges of " + className + " must be orientation|screenSize|keyboardHidden");
            }
            return false;
        }
        return true;
    }

    protected static boolean checkTheme(ActivityInfo activityInfo, String className) {
        // Compares resource ids exactly, so a custom theme that only inherits from
        // Theme.Translucent.NoTitleBar is rejected.
        if (activityInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
            showConfigError("AndroidMainfest: the theme of " + className + " must be Theme.Translucent.NoTitleBar");
            return false;
        }
        return true;
    }

    public static void showConfigError(final String error) {
        Logger.log("YSDK_CHECK", "YSDK Error: " + error);
        // Toast.makeText needs a thread with a Looper, so call this from such a thread, normally
        // the main one.
        Toast.makeText(YSDKFramework.getInstance().getAppContext(), "YSDK配置自检发现配置错误,请结合日志进一步分析 \nYSDK Error: " + error, Toast.LENGTH_LONG).show();
    }

}
