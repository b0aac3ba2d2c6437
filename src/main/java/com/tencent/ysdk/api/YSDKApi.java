/*
 * Static entry points a game calls: lifecycle and intent hooks, environment queries, login and
 * user info, reporting, payment and anti-addiction. No method here keeps state or checks its
 * arguments. Each one passes its arguments unchanged to the YSDKInnerApi method of the same name
 * and returns that method's result; the only extra step is the hotfix start in onCreate. Login and
 * pay results come later through listeners, as GameActivity shows with setUserListener and the
 * PayListener given to recharge.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.hotfix.impl.HotfixManager;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

import java.util.HashMap;

/**
 * The public facade a game calls. Each call forwards to YSDKInnerApi; onCreate first starts the
 * hotfix manager, which loads patches and the log settings before the framework starts.
 */
public final class YSDKApi {

    /**
     * No instances; everything is static.
     */
    private YSDKApi() {
    }

    public static void onCreate(Activity activity) {
        // Given the application context rather than the activity, so the manager holds nothing
        // tied to this activity's lifetime; it runs before YSDKInnerApi.onCreate.
        HotfixManager.getInstance().init(activity.getApplicationContext());
        YSDKInnerApi.onCreate(activity);
    }

    /**
     * Like the other lifecycle hooks, meant to be called from the matching Activity callback,
     * after super, as GameActivity does.
     */
    public static void onResume(Activity activity) {
        YSDKInnerApi.onResume(activity);
    }

    public static void onPause(Activity activity) {
        YSDKInnerApi.onPause(activity);
    }

    public static void onStop(Activity activity) {
        YSDKInnerApi.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        YSDKInnerApi.onDestroy(activity);
    }

    public static void onRestart(Activity activity) {
        YSDKInnerApi.onRestart(activity);
    }

    /**
     * GameActivity calls this with the launch intent in onCreate and with each later intent in
     * onNewIntent.
     */
    public static void handleIntent(Intent intent) {
        YSDKInnerApi.handleIntent(intent);
    }

    /**
     * Receives every activity result unfiltered; GameActivity forwards all request codes.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        YSDKInnerApi.onActivityResult(requestCode, resultCode, data);
    }

    public static String getVersion() {
        return YSDKInnerApi.getVersion();
    }

    public static String getChannelId() {
        return YSDKInnerApi.getChannelId();
    }

    public static String getRegisterChannelId() {
        return YSDKInnerApi.getRegisterChannelId();
    }

    /**
     * RunExample asks this for QQ and WX and prints the answers.
     */
    public static boolean isPlatformInstalled(ePlatform platform) {
        return YSDKInnerApi.isPlatformInstalled(platform);
    }

    public static String getPlatformAppVersion(ePlatform platform) {
        return YSDKInnerApi.getPlatformAppVersion(platform);
    }

    /**
     * GameActivity registers itself here in onCreate, before handing over the launch intent.
     */
    public static void setUserListener(UserListener listener) {
        YSDKInnerApi.setUserListener(listener);
    }

    /**
     * Returns nothing; GameActivity prints its login result in OnLoginNotify, as the registered
     * listener.
     */
    public static void login(ePlatform platform) {
        YSDKInnerApi.login(platform);
    }

    public static void logout() {
        YSDKInnerApi.logout();
    }

    /**
     * Fills the caller's UserLoginRet and passes back YSDKInnerApi's int unchanged.
     */
    public static int getLoginRecord(UserLoginRet data) {
        return YSDKInnerApi.getLoginRecord(data);
    }

    public static String getPfKey() {
        return YSDKInnerApi.getPfKey();
    }

    public static String getPf() {
        return YSDKInnerApi.getPf();
    }

    public static boolean switchUser(boolean isThirdPlatformSwitch) {
        return YSDKInnerApi.switchUser(isThirdPlatformSwitch);
    }

    /**
     * This overload takes no listener of its own; the next one adds a UserRelationListener.
     */
    public static void queryUserInfo(ePlatform platform) {
        YSDKInnerApi.queryUserInfo(platform);
    }

    public static void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        YSDKInnerApi.queryUserInfo(platform, listener);
    }

    /**
     * The map and the realtime flag are passed through untouched.
     */
    public static void reportEvent(String eventName, HashMap<String, String> params, boolean realtime) {
        YSDKInnerApi.reportEvent(eventName, params, realtime);
    }

    /**
     * The three long values and the map go through as given; no range is checked here.
     */
    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
            long type, long level, long power, HashMap<String, String> tlogMap) {
        YSDKInnerApi.reportGameRoleInfo(zoneId, zoneName, roleId, roleName, type, level, power, tlogMap);
    }

    public static void setBuglyListener(BuglyListener listener) {
        YSDKInnerApi.setBuglyListener(listener);
    }

    /**
     * GameActivity calls this as recharge("1", "10", false, null, "example", this).
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
            String ysdkExtInfo, PayListener listener) {
        YSDKInnerApi.recharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
    }

    /**
     * Three buyGoods forms: this one with a URL, one with a PayItem and pay key, and one with a
     * single PayBuyGoodsPara. All end at YSDKInnerApi.buyGoods with the same arguments.
     */
    public static void buyGoods(String zoneId, String url, boolean isCanChange, byte[] resData,
            String ysdkExtInfo, PayListener listener) {
        YSDKInnerApi.buyGoods(zoneId, url, isCanChange, resData, ysdkExtInfo, listener);
    }

    public static void buyGoods(String zoneId, PayItem payItem, String payKey, byte[] resData, boolean isCanChange,
            String appMetadata, String ysdkExtInfo, PayListener listener) {
        YSDKInnerApi.buyGoods(zoneId, payItem, payKey, resData, isCanChange, appMetadata, ysdkExtInfo, listener);
    }

    public static void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        YSDKInnerApi.buyGoods(para, listener);
    }

    /**
     * Takes the same item fields as the PayItem form of buyGoods but returns a string instead of
     * starting a purchase.
     */
    public static String getPayProductId(boolean isCanChange, PayItem payItem, String payKey,
            String appMetadata) {
        return YSDKInnerApi.getPayProductId(isCanChange, payItem, payKey, appMetadata);
    }

    public static void setScreenCapturer(IScreenImageCapturer imageCapturer) {
        YSDKInnerApi.setScreenCapturer(imageCapturer);
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        YSDKInnerApi.setAntiAddictListener(listener);
    }

    public static void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener callback) {
        YSDKInnerApi.setRegisterWindowCloseListener(callback);
    }

    /**
     * Meant to pair with setAntiAddictGameEnd; both return YSDKInnerApi's boolean unchanged.
     */
    public static boolean setAntiAddictGameStart() {
        return YSDKInnerApi.setAntiAddictGameStart();
    }

    public static boolean setAntiAddictGameEnd() {
        return YSDKInnerApi.setAntiAddictGameEnd();
    }

    public static void reportAntiAddictExecute(AntiAddictRet executeRet, long executeTs) {
        YSDKInnerApi.reportAntiAddictExecute(executeRet, executeTs);
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        YSDKInnerApi.setAntiAddictLogEnable(enable);
    }
}
