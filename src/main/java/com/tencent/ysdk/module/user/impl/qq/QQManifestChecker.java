/*
 * Verifies at run time that the app manifest declares the auth and assist activities with the
 * settings the login flow expects. Mismatches are reported through log messages rather than
 * exceptions. checkManifest reads each activity's ActivityInfo from the PackageManager and checks
 * launch mode and noHistory for the auth activity. For the assist activity it runs the
 * ManifestChecks config-change and theme helpers. It then tests that a "tencent<appId>://" intent
 * resolves to the auth activity. The two lookups sit in separate try blocks, so a missing auth
 * activity does not skip the later checks.
 */
package com.tencent.ysdk.module.user.impl.qq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.ManifestChecks;

public class QQManifestChecker extends ManifestChecks {
  protected static void checkManifest() {
    Context context = YSDKFramework.getInstance().getAppContext();
    String packageName = context.getPackageName();

    ActivityInfo info = null;

    String authActivity = "com.tencent.tauth.AuthActivity";
    try {
      info = context.getPackageManager().
          getActivityInfo(new ComponentName(packageName, authActivity),
              PackageManager.GET_META_DATA);
      // Any launch mode other than singleTask is reported along with the current numeric value.
      if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
        reportError(
            "AndroidMainfest: the launchMode of com.tencent.tauth.AuthActivity should be singleTask, now is:" +
                + info.launchMode);
      }
      // noHistory is a bit in info.flags, so it is tested with a mask rather than a field.
      if ((info.flags & ActivityInfo.FLAG_NO_HISTORY)
          != ActivityInfo.FLAG_NO_HISTORY) {
        reportError("AndroidMainfest: the noHistory of com.tencent.tauth.AuthActivity must be true");
      }

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      reportError("AndroidMainfest: activity: com.tencent.tauth.AuthActivity" +
          "has not been declared in AndroidMainfest.xml !");
    }

    // The scheme checks below sit inside this try block, so when the assist activity is missing
    // they are skipped as well.
    String assistActivity = "com.tencent.connect.common.AssistActivity";
    info = null;
    try {
      info = context.getPackageManager().
          getActivityInfo(new ComponentName(packageName, assistActivity),
              PackageManager.GET_META_DATA);

      // A failed config-change or theme check prints only the help notice here, not a config
      // error.
      if (!checkConfigChanges(info, assistActivity)) {
        showWikiLink();
      }
      if (!checkTheme(info, assistActivity)) {
       showWikiLink();
      }

      Intent intent = new Intent();
      Uri data = Uri.parse("tencent" +
          YSDKFramework.getInstance().getQqAppId() + "://");
      intent.setData(data);
      if (!isIntentHandledByApp(intent, authActivity)) {
        reportError("AndroidMainfest: QQ AppID in ysdkconf.ini " +
            " must be the same as configed in AndroidMainfest.xml");
      }

      // The same intent is tested again with the VIEW action and the DEFAULT and BROWSABLE
      // categories, so a filter with the right scheme but missing categories is reported
      // separately.
      intent.setAction(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      if (!isIntentHandledByApp(intent, authActivity)) {
        reportError("AndroidMainfest: AuthActivity Category Error");
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      reportError("AndroidMainfest: activity: com.tencent.connect.common.AssistActivity" +
          "has not been declared in AndroidMainfest.xml !");
    }
  }

  /**
   * Each reported error is followed by the help notice in the log.
   */
  private static void reportError(String message) {
    showConfigError(message);
    showWikiLink();
  }

  private static void showWikiLink() {
    Logger.error("YSDK_CHECK",
        "* 注意：YSDK配置检测模块检测到您QQ接入相关配置错误," +
            "请通过下面的链接检查确认：");
    Logger.error("YSDK_CHECK",
        "* http://wiki.example" +
            "/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.1_.E6.89.8BQ.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
  }
}
