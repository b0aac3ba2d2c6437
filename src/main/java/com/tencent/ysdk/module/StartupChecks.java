/*
 * Runs the startup configuration checks that ModuleManager.runSelfCheck calls. It first checks
 * that the manifest requests four specific permissions. It then checks that the launcher activity
 * has the required configChanges and singleTop launch mode, and finally that the YSDK_URL setting
 * is one of two accepted values. Each problem is reported through ManifestChecks.showConfigError
 * rather than thrown, so later checks still run.
 */
package com.tencent.ysdk.module;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.YSDKFramework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 非正式环境下的配置自检
 */
public class StartupChecks extends ManifestChecks {

    public static void runStartupChecks() {
        checkPermissions();
        checkLaunchActivity();
    }

    private static void checkPermissions() {
        String[] permissions = new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.GET_TASKS",
                "android.permission.RESTART_PACKAGES",
                "android.permission.SYSTEM_ALERT_WINDOW"
        };
        PackageManager packageManager = YSDKFramework.getInstance().getAppContext().getPackageManager();
        String packageName = YSDKFramework.getInstance().getAppContext().getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions holds the permissions declared in the manifest; each of the
            // four that is missing from it produces its own error toast.
            List permissionsList = Arrays.asList(packageInfo.requestedPermissions);
            for (int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];
                if (!permissionsList.contains(permission)) {
                    showConfigError("Missing Android Permission " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            showConfigError("Check Permission:PackageManager.NameNotFoundException");
        }
    }

    private static void checkLaunchActivity() {
        PackageManager packageManager = YSDKFramework.getInstance().getAppContext().getPackageManager();
        String packageName = YSDKFramework.getInstance().getAppContext().getPackageName();
        Intent defaultIntent = packageManager.getLaunchIntentForPackage(packageName);
        try {
            // Checks the activity that the package's launch intent points to.
            String className = defaultIntent.getComponent().getClassName();
            ComponentName componentName = new ComponentName(packageName, className);
            ActivityInfo activityInfo = YSDKFramework.getInstance().getAppContext().getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // checkConfigChanges already shows its own error on failure, so a bad configChanges
            // produces two messages.
            if (!checkConfigChanges(activityInfo, className)) {
                showConfigError("AndroidMainfest: the ScreenOrientation of " + className + " is bad");
            }

            // The message shows launchMode as its numeric constant, so a standard activity reports
            // 0.
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                showConfigError("AndroidMainfest: the launchMode of " + className + " should be singleTop, now is:" + activityInfo.launchMode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure skips only the activity checks; the URL check below still runs.
            e.printStackTrace();
        }

        // When the setting is missing, the default returned here is not one of the accepted URLs,
        // so it is reported as bad.
        String ysdkUrl = Config.readConfig("YSDK_URL", "");
        ArrayList<String> allowedUrls = new ArrayList<String>();
        allowedUrls.add("https://gamesdk-test.example");
        allowedUrls.add("https://gamesdk.example");
        // Exact string match, so a trailing slash or a different scheme counts as bad.
        if (!allowedUrls.contains(ysdkUrl)) {
            showConfigError("ysdkconf.ini: the YSDK_URL config is bad, u are usring:" + ysdkUrl);
        }
    }
}
