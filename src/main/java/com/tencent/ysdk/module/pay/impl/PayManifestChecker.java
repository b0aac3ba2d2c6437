/*
 * Checks at runtime that the host app's manifest carries what the payment component needs, and
 * logs a warning for each shortfall instead of throwing. checkPermissions compares a fixed list of
 * permission names against the permissions the app requests. checkActivities looks up four payment
 * activities by component name and checks theme, configChanges, launch mode, exported flag, intent
 * filters and soft-input mode, depending on the activity. Both methods read the application
 * context from YSDKFramework, so the framework must already hold it. Every failure goes through
 * reportFailure, which logs the error and then the help text.
 */
package com.tencent.ysdk.module.pay.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.ManifestChecks;

import java.util.Arrays;
import java.util.List;

public class PayManifestChecker extends ManifestChecks {

	/**
	 * 检测支付所需的权限是否已声明
	 */
	protected static void checkPermissions() {

		// 应用权限检测
		String[] requiredPrms = { "android.permission.INTERNET",
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_WIFI_STATE",
				"android.permission.CHANGE_WIFI_STATE",
				"android.permission.RESTART_PACKAGES",
				"android.permission.GET_TASKS", "android.permission.READ_SMS",
				"android.permission.SEND_SMS",
				"android.permission.WRITE_SETTINGS",
				"android.permission.MOUNT_UNMOUNT_FILESYSTEMS" };
		// The package manager and package name both come from the framework's application context,
		// so the lookup inspects the host app's own manifest.
		PackageManager packageManager = YSDKFramework.getInstance()
				.getAppContext().getPackageManager();
		String packageName = YSDKFramework.getInstance().getAppContext()
				.getPackageName();
		try {
			// GET_PERMISSIONS makes PackageInfo.requestedPermissions hold the uses-permission
			// entries declared in the manifest.
			PackageInfo info = packageManager.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			List<String> requestedPermissions = Arrays.asList(info.requestedPermissions);
			// Each missing name is reported on its own, so three absent permissions give three
			// errors, each followed by the help lines.
			for (int i = 0; i < requiredPrms.length; i++) {
				if (!requestedPermissions.contains(requiredPrms[i])) {
					reportFailure("Missing Android Permission "
							+ requiredPrms[i]);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// This lookup is for the app's own package; if it fails, a single generic error
			// replaces the per-permission checks.
			reportFailure("Parse Android Permission error");
		}
	}

	/**
	 * 检测支付相关activity的配置是否正确
	 */
	protected static void checkActivities() {

		// 支付界面 检测
		Context context = YSDKFramework.getInstance().getAppContext();
		String packageName = context.getPackageName();
		String apMidasPayProxyActivityCls = "com.tencent.midas.proxyactivity.APMidasPayProxyActivity";
		// The component is built from the app's own package, so an activity merged from a library
		// still resolves as long as it ends up in this manifest.
		ComponentName cn = new ComponentName(packageName,
				apMidasPayProxyActivityCls);
		try {
			// getActivityInfo throws NameNotFoundException when the activity is not declared, and
			// the catch below turns that into an error message.
			ActivityInfo actInfo = context.getPackageManager().getActivityInfo(
					cn, PackageManager.GET_META_DATA);

			// When the inherited check returns false, only the help lines are logged here.
			if (!checkConfigChanges(actInfo, apMidasPayProxyActivityCls)) {
				showConfigHelp();
			}
			// The result of acceptActivity is not tested, so the theme check below always runs.
			acceptActivity(actInfo, apMidasPayProxyActivityCls);

			// theme
			if (!checkTheme(actInfo, apMidasPayProxyActivityCls)) {
				showConfigHelp();
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			reportFailure("AndroidMainfest: " + "activity: "
					+ apMidasPayProxyActivityCls
					+ "has not been declared in AndroidMainfest.xml !");
		}

		// 微信界面 检测
		String apMidasPaywWXActivityCls = "com.tencent.midas.wx.APMidasWXPayActivity";
		// Each activity has its own try block, so one undeclared activity does not skip the checks
		// on the others.
		ComponentName cn_wx = new ComponentName(packageName,
				apMidasPaywWXActivityCls);
		try {
			ActivityInfo actInfo_wx = context.getPackageManager()
					.getActivityInfo(cn_wx, PackageManager.GET_META_DATA);

			// theme
			if (!checkTheme(actInfo_wx, apMidasPaywWXActivityCls)) {
				showConfigHelp();
			}

			// exported
			if (!actInfo_wx.exported) {
				// The exported flag must be true for this activity, or an error is reported.
				reportFailure("AndroidMainfest: " + "the exported of "
						+ apMidasPaywWXActivityCls + " must be " + "true");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			reportFailure("AndroidMainfest: " + "activity: "
					+ apMidasPaywWXActivityCls
					+ "has not been declared in AndroidMainfest.xml !");
		}

		// qq钱包界面 检测
		String qwActivity = "com.tencent.midas.qq.APMidasQQWalletActivity";
		ComponentName cn_qw = new ComponentName(packageName, qwActivity);
		try {
			ActivityInfo actInfo_qw = context.getPackageManager()
					.getActivityInfo(cn_qw, PackageManager.GET_META_DATA);

			// configChange
			if (!checkConfigChanges(actInfo_qw, qwActivity)) {
				showConfigHelp();
			}
			// theme
			if (!checkTheme(actInfo_qw, qwActivity)) {
				showConfigHelp();
			}

			// launchmode
			if (actInfo_qw.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
				// launchMode is compared for equality, so standard, singleTask or singleInstance
				// all fail.
				reportFailure("AndroidMainfest: " + "the launchMode of "
						+ qwActivity + " must be " + "singleTop");
			}
			// exported
			if (!actInfo_qw.exported) {
				reportFailure("AndroidMainfest: " + "the exported of "
						+ qwActivity + " must be " + "true");
			}
			// scheme
			Intent intent = new Intent();
			// The scheme is "qwallet" followed by the game's QQ app id.
			Uri uri = Uri.parse("qwallet" + YSDKFramework.getInstance().getQqAppId() + "://");
			intent.setData(uri);
			if (!isIntentHandledByApp(intent, qwActivity)) {
				reportFailure("AndroidMainfest: " + "android" + ":" + "scheme"
						+ " of " + qwActivity + "  must be "
						+ "the same as qwalletYOUR_QQ_APPID");
			}
			// category
			intent.setAction(Intent.ACTION_VIEW);
			// VIEW and the two categories are added to the same intent, so this second check
			// passes only if the filter also declares them; a failure here after the scheme check
			// passed points at the action or categories.
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);

			if (!isIntentHandledByApp(intent, qwActivity)) {
				reportFailure("AndroidMainfest: " + "" + qwActivity
						+ " Category Error");
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			reportFailure("AndroidMainfest: " + "activity: " + qwActivity
					+ "has not been declared in AndroidMainfest.xml !");
		}

		String jsBridgeActivity = "com.tencent.midas.jsbridge.APWebJSBridgeActivity";
		ComponentName cn_jbb = new ComponentName(packageName, jsBridgeActivity);
		try {

			ActivityInfo actInfo_jsbb = context.getPackageManager()
					.getActivityInfo(cn_jbb, PackageManager.GET_META_DATA);

			if (!checkTheme(actInfo_jsbb, jsBridgeActivity)) {
				showConfigHelp();
			}

			// softInputMode holds both the state and adjust bits, so an exact comparison fails
			// when stateAlwaysHidden is combined with an adjust value such as adjustResize.
			if (actInfo_jsbb.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
				reportFailure("AndroidMainfest: " + "the windowSoftInputMode of "
						+ jsBridgeActivity
						+ " must be :stateAlwaysHidden");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			reportFailure("AndroidMainfest: " + "activity: " + jsBridgeActivity
					+ "has not been declared in AndroidMainfest.xml !");
		}
	}

	/**
	 * Every reported failure logs the specific error and then the help lines, so the help text
	 * repeats once per failure.
	 */
	private static void reportFailure(String s) {
		showConfigError(s);
		showConfigHelp();
	}

	private static void showConfigHelp() {
		// Both lines use the YSDK_CHECK tag at warning level, so they sit next to the other
		// configuration-check output in the log.
		Logger.warn("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
		Logger.warn("YSDK_CHECK", "* http://wiki.example/midas/androidmanifest");
	}

}
