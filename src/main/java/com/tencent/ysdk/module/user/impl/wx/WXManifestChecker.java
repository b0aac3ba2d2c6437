/*
 * Checks at runtime that the app declares WXEntryActivity the way the login flow needs, reporting
 * each problem instead of throwing. It expects the class at packageName.wxapi.WXEntryActivity. It
 * then reads the activity's ActivityInfo and tests excludeFromRecents, exported, singleTop launch
 * mode and a taskAffinity of packageName.diff. Last, it resolves intents on the scheme built from
 * the configured wx app id. Each problem goes to reportError, which shows it through
 * showConfigError and logs it, and the checks after a failed one still run.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.ManifestChecks;

public class WXManifestChecker extends ManifestChecks
{
  protected static void checkManifest()
  {
    Context context = YSDKFramework.getInstance().getAppContext();
    String packageName = context.getPackageName();
    String entryActivity = packageName + ".wxapi.WXEntryActivity";
    try
    {
      // Class.forName runs first, so a missing class reports the package error. A class that
      // exists but is not declared in the manifest throws NameNotFoundException on the next line
      // instead.
      Class.forName(entryActivity);
      ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(packageName, entryActivity), PackageManager.GET_META_DATA);
      // flags packs many attributes, so the bit is masked out and compared on its own.
      if ((ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS & activityInfo.flags) != ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS)
        reportError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
      if (!activityInfo.exported)
        reportError("AndroidMainfest: the exported of WXEntryActivity must be true");
      if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP)
        reportError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
      String affinity = packageName + ".diff";
      // The match is exact, e.g. package com.a.b needs an affinity of com.a.b.diff.
      if (!activityInfo.taskAffinity.equals(affinity))
        reportError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: " + affinity);
      Intent intent = new Intent();
      intent.setData(Uri.parse(YSDKFramework.getInstance().getWxAppId() + "://"));
      if (!isIntentHandledByApp(intent, entryActivity))
        reportError("wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
      // The same intent is reused with VIEW action and DEFAULT category added. The second probe
      // therefore fails on its own when the intent filter lacks them even though the scheme
      // matched.
      intent.setAction(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      if (!isIntentHandledByApp(intent, entryActivity))
        reportError("AndroidMainfest: WXEntryActivity Category Error");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      reportError("AndroidMainfest: Lack of activity: " + entryActivity);
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      reportError(" WXEntryActivity.java must be put into package " + context.getPackageName() + ".wxapi");
    }
  }

  private static void reportError(String message)
  {
    showConfigError(message);
    Logger.error("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
    Logger.error("YSDK_CHECK", "* http://wiki.example/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
  }
}
