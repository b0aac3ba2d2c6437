/*
 * A static facade over the SDK modules: every method first logs its name under the tag "YSDK" with
 * Log.d, then hands the call to a singleton. Lifecycle and intent calls go to YSDKFramework, login
 * and session calls to UserApi, and payment calls to PayApi. Statistics, crash listener, sharing
 * and anti-addiction calls go to their own API objects. A few methods do more than forward:
 * onActivityResult fans out to three receivers, and logout reports an event and tears down state
 * before signing out. The share, anti-addiction and role-report calls catch any Exception and
 * print its stack trace, returning false where a boolean is due. The class is final and
 * package-private, so only code in the same package can call it.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.AvatarLoader;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.stat.StatApi;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

import java.util.HashMap;

final class YSDKInnerApi
{
  /**
   * Must come from the host activity's onCreate; the framework runs its one-time SDK setup on the
   * first call and records this activity as the current one for later calls.
   */
  public static void onCreate(Activity activity)
  {
    Log.d("YSDK", "onCreate");
    YSDKFramework.getInstance().onCreate(activity);
  }

  public static void onResume(Activity activity)
  {
    Log.d("YSDK", "onResume");
    YSDKFramework.getInstance().onResume(activity);
  }

  public static void onPause(Activity activity)
  {
    Log.d("YSDK", "onPause");
    YSDKFramework.getInstance().onPause(activity);
  }

  public static void onStop(Activity activity)
  {
    Log.d("YSDK", "onStop");
    YSDKFramework.getInstance().onStop(activity);
  }

  public static void onDestroy(Activity activity)
  {
    Log.d("YSDK", "onDestroy");
    YSDKFramework.getInstance().onDestroy(activity);
  }

  public static void onRestart(Activity activity)
  {
    Log.d("YSDK", "onRestart");
    YSDKFramework.getInstance().onRestart(activity);
  }

  /**
   * YSDKFramework.handleIntent calls setIntent on the activity stored by onCreate, so onCreate has
   * to run first.
   */
  public static void handleIntent(Intent intent)
  {
    Log.d("YSDK", "handleIntent");
    YSDKFramework.getInstance().handleIntent(intent);
  }

  /**
   * The same three arguments go to the framework, then UserApi, then ShareApi, in that order; the
   * framework's own handler only logs, so the real result handling is in the other two.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.d("YSDK", "onActivityResult");
    YSDKFramework.getInstance().onActivityResult(requestCode, resultCode, data);
    UserApi.getInstance().onActivityResult(requestCode, resultCode, data);
    ShareApi.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public static String getVersion()
  {
    Log.d("YSDK", "getVersion");
    return YSDKFramework.getInstance().getVersion();
  }
  
  public static String getChannelId()
  {
    Log.d("YSDK", "getChannelId");
    return YSDKFramework.getInstance().getChannelId();
  }
  
  /**
   * Unlike getChannelId, which comes from the APK or assets through ChannelManager, this value is
   * taken from UserApi.
   */
  public static String getRegisterChannelId(){
    Log.d("YSDK", "getRegisterChannelId");
    return UserApi.getInstance().getRegisterChannelId();
  }

  public static boolean isPlatformInstalled(ePlatform platform)
  {
    Log.d("YSDK", "isPlatformInstalled");
    return YSDKFramework.getInstance().isPlatformInstalled(platform);
  }

  public static String getPlatformAppVersion(ePlatform platform)
  {
    Log.d("YSDK", "getPlatformAppVersion");
    return YSDKFramework.getInstance().getPlatformAppVersion(platform);
  }
  
  public static void setUserListener(UserListener listener)
  {
    Log.d("YSDK", "setUserListener");
    UserApi.getInstance().setUserListener(listener);
  }

  public static void login(ePlatform platform)
  {
    Log.d("YSDK", "login");
    UserApi.getInstance().login(platform);
  }

  /**
   * The logout event is reported before any state is torn down. setAntiAddictGameEnd's boolean is
   * ignored, and it swallows its own exceptions, so a failure there does not stop the avatar cache
   * clear or the UserApi logout that follow.
   */
  public static void logout()
  {
    Log.d("YSDK", "logout");
    StatReporter.reportEvent("YSDK_User_Logout", 0, "logout", null, System.currentTimeMillis(), true,
        AnalyticsCategory.Click, "");
    setAntiAddictGameEnd();
    AvatarLoader.getInstance().clearCache();
    UserApi.getInstance().logout();
  }

  /**
   * UserApi fills the passed record and returns an int status; the no-argument getLoginRecord used
   * by getPfKey and getPf returns a record instead.
   */
  public static int getLoginRecord(UserLoginRet data)
  {
    Log.d("YSDK", "getLoginRecord");
    return UserApi.getInstance().getLoginRecord(data);
  }

  /**
   * Reads only the pf_key field from the record returned by the no-argument getLoginRecord; getPf
   * below reads pf from it the same way.
   */
  public static String getPfKey()
  {
    Log.d("YSDK", "getPfKey");
    return UserApi.getInstance().getLoginRecord().pf_key;
  }

  public static String getPf()
  {
    Log.d("YSDK", "getPf");
    return UserApi.getInstance().getLoginRecord().pf;
  }
  
  public static boolean switchUser(boolean isThirdPlatformSwitch){
    Log.d("YSDK", "switchUser");
    return UserApi.getInstance().switchUser(isThirdPlatformSwitch);
  }
  
  /**
   * Same as the two-argument overload with a null listener.
   */
  public static void queryUserInfo(ePlatform platform){
    Log.d("YSDK", "queryUserInfo");
    UserApi.getInstance().queryUserInfo(platform, null);
  }
  
  public static void queryUserInfo(ePlatform platform, UserRelationListener listener){
    Log.d("YSDK", "queryUserInfo");
    UserApi.getInstance().queryUserInfo(platform, listener);
  }
  
  public static void reportEvent(String eventName, HashMap<String, String> params, boolean realtime){
    Log.d("YSDK", "reportEvent");
    StatApi.getInstance().reportEvent(eventName, params, realtime);
  }
  
  public static void setBuglyListener(BuglyListener listener){
    Log.d("YSDK", "setBuglyListener");
    BuglyApi.getInstance().setBuglyListener(listener);
  }
  
  public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener){
    Log.d("YSDK", "recharge");
    PayApi.getInstance().recharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
  }
  
  /**
   * URL-based purchase; it goes to PayApi's bugGoods method, a different entry from the PayItem
   * and PayBuyGoodsPara overloads below.
   */
  public static void buyGoods(String zoneId, String url, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener){
    Log.d("YSDK", "buyGoods");
    PayApi.getInstance().bugGoods(zoneId, url, isCanChange, resData, ysdkExtInfo, listener);
  }
  
  /**
   * Item-based purchase; the argument order here differs from the URL overload (resData comes
   * before isCanChange), so callers must match it exactly.
   */
  public static void buyGoods(String zoneId, PayItem payItem, String payKey, byte[] resData, boolean isCanChange, String appMetadata, String ysdkExtInfo, PayListener listener) {
    Log.d("YSDK", "buyGoods");
    PayApi.getInstance().buyGoods(zoneId, payItem, payKey, resData, isCanChange, appMetadata, ysdkExtInfo, listener);
  }
  
  public static void buyGoods(PayBuyGoodsPara para, PayListener listener){
    Log.d("YSDK", "buyGoods");
    PayApi.getInstance().buyGoods(para, listener);
  }
  
  public static String getPayProductId(boolean isCanChange, PayItem payItem, String payKey, String appMetadata){
    Log.d("YSDK", "getPayProductId");
    return PayApi.getInstance().getPayProductId(isCanChange, payItem, payKey, appMetadata);
  }
  
  /**
   * Any Exception from the share module is printed and dropped, so the caller gets no sign that
   * the capturer was not set.
   */
  public static void setScreenCapturer(IScreenImageCapturer imageCapturer){
    Log.d("YSDK", "setScreenCapturer");
    try {
      ShareApi.getInstance().setScreenCapturer(imageCapturer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void setAntiAddictListener(AntiAddictListener listener){
    Log.d("YSDK", "setAntiAddictListener");
    try {
      AntiAddictionApi.getInstance().setAntiAddictListener(listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener callback){
    Log.d("YSDK", "setRegisterWindowCloseListener");
    try {
      AntiAddictionApi.getInstance().setRegisterWindowCloseListener(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns false both when AntiAddictionApi reports false and when it throws, so false alone does
   * not tell the two cases apart.
   */
  public static boolean setAntiAddictGameStart(){
    Log.d("YSDK", "setAntiAddictGameStart");
    try {
      return AntiAddictionApi.getInstance().setGameStart();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Also called from logout; a thrown Exception turns into false here rather than reaching the
   * caller.
   */
  public static boolean setAntiAddictGameEnd(){
    Log.d("YSDK", "setAntiAddictGameEnd");
    try {
      return AntiAddictionApi.getInstance().setGameEnd();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
  
  public static void reportAntiAddictExecute(AntiAddictRet executeRet, long executeTs){
    Log.d("YSDK", "reportAntiAddictExecute");
    try {
      AntiAddictionApi.getInstance().reportExecuteInstruction(executeRet, executeTs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void setAntiAddictLogEnable(boolean enable){
    Log.d("YSDK", "setAntiAddictLogEnable");
    try {
      AntiAddictionApi.getInstance().setLogEnable(enable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Calls a static method on UserApi rather than going through getInstance like the other user
   * calls; exceptions are printed and dropped.
   */
  public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName, long type, long level, long power, HashMap<String, String> tlogMap) {
    Log.d("YSDK", "reportGameRoleInfo");
    try {
      UserApi.reportGameRoleInfo(zoneId, zoneName, roleId, roleName, type, level, power, tlogMap);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
