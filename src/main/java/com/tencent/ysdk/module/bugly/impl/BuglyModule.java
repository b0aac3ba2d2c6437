/*
 * Sets up crash reporting when the bugly switch is on. It configures the report strategy and hooks
 * crash handling to add the SDK version plus extra text and bytes. It also tags reports with the
 * logged-in open id and records the SDK version in shared preferences on a background thread. The
 * extra text and bytes come from a listener set through setBuglyListener or, when none is set,
 * from static native calls. init and setBuglyListener share only that listener field, so a
 * listener set after init is still used at crash time.
 */
package com.tencent.ysdk.module.bugly.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.thread.ThreadManager;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.bugly.BuglyNativeListener;
import com.tencent.ysdk.module.bugly.BuglyService;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class BuglyModule extends BaseModule implements BuglyService {
	private BuglyListener listener = null;

	public BuglyModule() {
		name = "bugly";
	}

	@Override
	public void init() {
		super.init();

		// The switch defaults to on; when it is off nothing is registered and the crash hooks
		// never run.
		if (!Config.isSwitchEnabled("YSDK_BUGLY_SWITCH", true)) {
			Logger.error("YSDK_BUGLY", "bugly module is closed!");
		} else {
			CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(YSDKFramework.getInstance().getAppContext());
			userStrategy.setAppPackageName("com.tencent.ysdk");
			userStrategy.setAppVersion(YSDKFramework.getInstance().getVersion());
			userStrategy.setAppChannel(YSDKFramework.getInstance().getChannelId());
			userStrategy.setAppReportDelay(5 * 1000);// 延迟上报
			userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
				// 首先获取元信息，然后使用元信息获取ext字段
				@Override
				public synchronized Map onCrashHandleStart(int crashType, String errorType,	String errorMessage, String errorStack) {
					String typeName = "unknown";
					// Codes 0 to 3 map to names used only in the log; any other code logs as
					// "unknown", and the raw code is logged too.
					switch (crashType) {
					case 0:
						typeName = "JAVA_CRASH";
						break;
					case 1:
						typeName = "JAVA_CATCH";
						break;
					case 2:
						typeName = "JAVA_NATIVE";
						break;
					case 3:
						typeName = "JAVA_U3D";
						break;
					}
					Logger.error("YSDK_BUGLY", "Crash Happen Type:" + crashType + " TypeName:" + typeName);
					Logger.error("YSDK_BUGLY", "errorType:" + errorType);
					Logger.error("YSDK_BUGLY", "errorMessage:" + errorMessage);
					Logger.error("YSDK_BUGLY", "errorStack:" + errorStack);
					// Starts from the map the base callback returns and replaces null with an
					// empty map, so the two added keys are always present.
					Map<String, String> map = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
					if (null == map) {
						map = new HashMap<String, String>();
					}
					map.put("ysdkver", YSDKFramework.getInstance().getVersion());
					map.put("extmsg",getCrashExtMessage());
					return map;

				}

				@Override
				public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
					String typeName = "unknown";
					switch (crashType) {
					case 0:
					typeName = "JAVA_CRASH";
					break;
					case 1:
					typeName = "JAVA_CATCH";
					break;
					case 2:
					typeName = "JAVA_NATIVE";
					break;
					case 3:
					typeName = "JAVA_U3D";
					break;
					}
					Logger.error("YSDK_BUGLY", "Crash Happen Type:" + crashType + " TypeName:" + typeName);
					Logger.error("YSDK_BUGLY", "errorType:" + errorType);
					Logger.error("YSDK_BUGLY", "errorMessage:" + errorMessage);
					Logger.error("YSDK_BUGLY", "errorStack:" + errorStack);
					// Returns null when the listener returns null, or an empty array when the
					// native fallback can't be linked.
					return getCrashExtData();
				}
			});
			String qqAppId = YSDKFramework.getInstance().getQqAppId();
			CrashReport.initCrashReport(YSDKFramework.getInstance().getAppContext(), qqAppId, false, userStrategy);
			UserApi.setUserInnerLoginListener(new UserLoginListener() {
				@Override
				public void OnLoginNotify(UserLoginRet ret) {
					// Every login notification overwrites the report user id with its open id,
					// whatever the result code.
					CrashReport.setUserId(ret.open_id);
				}
			});
			// 向 Bugly 登记 YSDK 的版本号
			ThreadManager.getInstance().execute(new Runnable() { 
				@Override
				public void run() {
					// The write runs off the calling thread; commit blocks until the preference
					// file is written.
					Context context = YSDKFramework.getInstance().getAppContext();
					SharedPreferences preference = context.getSharedPreferences("BuglySdkInfos", 0);
					SharedPreferences.Editor preferenceEditor = preference.edit();
		            preferenceEditor.putString("YOUR_BUGLY_SDK_APP_ID", YSDKFramework.getInstance().getVersion());
		            preferenceEditor.commit();
				}
			});
			
			
		}
	}

	@Override
	public void setBuglyListener(BuglyListener listener) {
		Logger.info("YSDK_DOCTOR","OK-setBuglyListener");
		// Not checked for null: passing null sends the crash hooks back to the native fallback.
		this.listener = listener;
	}

	private String getCrashExtMessage(){
		String result = "";
		Logger.info("YSDK_DOCTOR","OK-OnCrashExtMessageNotify");
		if(listener != null){
			Logger.info("YSDK_BUGLY", "mBuglyListener.OnCrashExtMessageNotify");
			result = listener.OnCrashExtMessageNotify();
		}else{
			try {
				Logger.info("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtMessageNotify");
				// If the native method has no loaded implementation, the UnsatisfiedLinkError is
				// caught and the empty default is returned, so this case does not break the crash
				// hook.
				result = BuglyNativeListener.OnCrashExtMessageNotify();
			} catch (java.lang.UnsatisfiedLinkError e) {
				Logger.error("YSDK_DOCTOR","ERROR-BuglyListener not set");
			}
		}
		return result;
	}
	private byte[] getCrashExtData(){
		Logger.info("YSDK_DOCTOR","OK-OnCrashExtDataNotify");
		byte[] data = null;
		if(listener != null){
			Logger.info("YSDK_BUGLY", "mBuglyListener.OnCrashExtDataNotify");
			data = listener.OnCrashExtDataNotify();
		}else{
			try {
				Logger.info("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtDataNotify");
				data = BuglyNativeListener.OnCrashExtDataNotify();
			} catch (java.lang.UnsatisfiedLinkError e) {
				// Only the link failure yields an empty array; a null from the listener or the
				// native call passes through unchanged.
				data = "".getBytes();
				Logger.error("YSDK_DOCTOR","ERROR-BuglyListener not set");
			}
		}

		return data;
	}
}
