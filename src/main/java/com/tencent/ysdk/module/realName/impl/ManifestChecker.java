/*
 * Checks that the host app's manifest declares the real-name registration activity in a usable
 * way. checkManifest first confirms the activity class can be loaded, then looks up its
 * ActivityInfo with metadata and runs the inherited config-change, accept and theme checks. A
 * configuration error is logged after each check that fails. A missing manifest entry is shown
 * through the parent class and logged, while a missing class is only printed and nothing further
 * is checked.
 */
package com.tencent.ysdk.module.realName.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.ManifestChecks;

public class ManifestChecker extends ManifestChecks {

    protected static void checkManifest() {
        Context context = YSDKFramework.getInstance().getAppContext();
        String packageName = context.getPackageName();
        // 实名制注册界面
        String className = "com.tencent.ysdk.module.realName.impl.RegisterRealNameActivity";
        try{
            // Loading the class first means a build without the registration activity stops here
            // with ClassNotFoundException and never reaches the manifest lookup.
            Class.forName(className);
            // 检查activity配置
            ActivityInfo actInfo = context.getPackageManager().getActivityInfo(
                        new ComponentName(packageName,
                                className),
                        PackageManager.GET_META_DATA);
            // Each failed check logs on its own, so the same error text can appear twice for one
            // activity.
            if (!ManifestChecker.checkConfigChanges(actInfo,
                        className)) {
                ManifestChecker.logConfigError();
            }

            // Runs whether or not the config-change check passed; only the theme check follows it.
            ManifestChecker.acceptActivity(actInfo,
                    className);

            // 检查主题配置
            if (!ManifestChecker.checkTheme(actInfo,
                    className)) {
                ManifestChecker.logConfigError();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Reaching here means the class exists but the manifest has no entry for it under this
            // package name.
            reportMissingActivity("AndroidMainfest: Lack of activity: "
                    + className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


    }

    private static void reportMissingActivity(String missingConfigContent) {
        ManifestChecks.showConfigError(missingConfigContent);
        logConfigError();
    }

    /**
     * 输出配置错误信息
     */
    private static void logConfigError() {
        // Both lines only write to the error log under one tag; nothing is thrown and startup
        // carries on.
        Logger.error(
                "YSDK_CHECK",
                "* 注意：YSDK配置检测模块检测到您实名接入相关配置错误,请通过下面的链接检查确认：");
        Logger.error(
                "YSDK_CHECK",
                "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.3_.E5.AE.9E.E5.90.8D.E5.88.B6.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }
}
