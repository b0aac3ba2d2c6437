/*
 * Pulls cloud settings from the server and applies them. Each call queues at most one settings
 * request, and its callback feeds returned config to the config manager, hands returned patch text
 * to a new PatchManager and reports a stat event. The shared instance, created on first use,
 * caches the library search directories and registers a login listener that pulls with scene 1
 * after a successful login. Scene 0 carries device and app details plus the MD5 of the native
 * library located by getSoMd5.
 */
package com.tencent.ysdk.module.cloud.settings;

import android.os.Build;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.CloudConfigManager;
import com.tencent.ysdk.framework.hotfix.impl.HotfixManager;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.device.NetworkUtils;
import com.tencent.ysdk.libware.hash.FileHashUtil;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.bugly.BuglyApi;
import com.tencent.ysdk.module.cloud.update.SettingsRequest;
import com.tencent.ysdk.module.cloud.update.SettingsRequestTask;
import com.tencent.ysdk.module.cloud.update.SettingsResponse;
import com.tencent.ysdk.module.stat.StatApi;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSettings {
	/**
	 * Directories from java.library.path, each ending in a slash, read once in the constructor and
	 * searched last by getSoMd5.
	 */
	private final String[] libraryPaths;
	private static volatile CloudSettings instance = null;

	public static CloudSettings getInstance() {
		if (instance == null) {
			synchronized (BuglyApi.class) {
				if (instance == null) {
					instance = new CloudSettings();
				}
			}
		}

		return instance;
	}

	private class LoginListener implements UserLoginListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			// Only a result and flag of zero start a pull; other login results are ignored.
			if (0 == ret.ret && 0 == ret.flag) {
				pullSettings(1);
			}
		}
	}

	private CloudSettings() {
		libraryPaths = CloudSettings.getLibraryPaths();
		UserApi.setUserInnerLoginListener(new LoginListener());
	}

	public void pullSettings(int scene) {
		Logger.info("YSDK Settings", "pullCloudSettings：" + scene);
		SettingsRequest request = new SettingsRequest();
		request.appId = YSDKFramework.getInstance().getQqAppId();
		// Scenes other than 0 and 1 match no case, so the request is built and dropped with
		// nothing sent.
		switch (scene) {
		case 0:
			request.scene = scene;
			request.soMd5 = getSoMd5();
			request.channelId = YSDKFramework.getInstance().getChannelId();
			request.deviceModel = DeviceUtils.getDeviceModel();
			request.qimei = StatApi.getQImei();
			request.sdkVersion = String.valueOf(DeviceUtils.getSdkVersion());
			request.osVersion = DeviceUtils.getOsVersion();
			request.hotfixVersion = HotfixManager.getVersion();
			request.channelTag = YSDKFramework.getInstance().getChannelTag();
			request.channelType = YSDKFramework.getInstance().getChannelType();
			request.networkType = NetworkUtils.getNetworkType(YSDKFramework.getInstance().getAppContext());
			SettingsCallback callback = new SettingsCallback(request);
			SettingsRequestTask task = new SettingsRequestTask(request, callback);
			RequestManager.getInstance().addRequest(task);
			break;
		case 1:
			request.scene = scene;
			UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
			// Scene 1 is sent only while the stored login record has flag 0; otherwise the call
			// ends without a request.
			if (0 == loginRecord.flag) {
				request.openId = loginRecord.open_id;
				request.platform = loginRecord.platform;
				request.regChannel = loginRecord.getRegChannel();
				callback = new SettingsCallback(request);
				task = new SettingsRequestTask(request, callback);
				RequestManager.getInstance().addRequest(task);
			}
			break;
		}

	}

	public String getSoMd5() {
		Logger.info("YSDK Settings", "getSoMd5");
		String libraryPath = "";
		// nativeLibraryDir is read only above API level 8; below that, or if reading throws, the
		// path stays empty and the class loader is asked instead.
		if (Build.VERSION.SDK_INT > 8) {
			try {
				libraryPath = YSDKFramework.getInstance().getAppContext().getApplicationInfo().nativeLibraryDir;
			} catch (Exception e) {
				e.printStackTrace();
				libraryPath = "";
			}

		}
		 File libpath = null;
         //检测 nativeLibraryDir 下的 libYSDK.so 是否存在
         if(null != libraryPath && !libraryPath.equals("")){
        	 // Joins the directory with the platform file name, e.g. a directory D gives
        	 // D/libYSDK.so on Android.
        	 libraryPath += "/" + System.mapLibraryName("YSDK");
        	 libpath = new File(libraryPath);
         }else{
             //通过 ClassLoader 查找 libYSDK.so
             libraryPath =((PathClassLoader) YSDKFramework.getInstance().getCurrentActivity().getClassLoader()).findLibrary("YSDK");
             libpath = new File(libraryPath);
       }
        Logger.warn("YSDK Settings", libpath.exists());
		// Each java.library.path directory is tried in order and the first existing file wins; if
		// none exists, libpath keeps the missing file and the MD5 below stays an empty string.
		if(!libpath.exists()){
			//在 java.library.path 的各目录中查找
			libraryPath = System.mapLibraryName("YSDK");
			 Logger.info("YSDK Settings", libraryPath);
		        List<String> paths = new ArrayList<String>();
		        for (String path : libraryPaths) {
		            path += libraryPath;
		            paths.add(path);
		            File file = new File(path);
		            if (file.exists()) {
		                libpath = new File(path);
		                break;
		            }
		        }
		}
		
		 Logger.info("YSDK Settings", libpath.toString());
        String md5 = "";
         if (null != libpath && libpath.exists()) {
              md5 = FileHashUtil.fileMd5(libpath);
         }
         Logger.info("YSDK Settings", md5);
		return md5;
	}

	private static String[] getLibraryPaths() {
        String paths = System.getProperty("java.library.path");

        if (paths == null) {
            return null;
        }
        // Splits on colons and appends a slash where missing, e.g. "/a:/b/" becomes "/a/" and
        // "/b/", so a file name can be appended directly. Returns null when the property is unset.
        String [] pathArray = paths.split(":");
        for (int i = 0; i < pathArray.length; i++) {
            if (!pathArray[i].endsWith("/")) {
                pathArray[i] += "/";
            }
        }
        return pathArray;
    }

	private class SettingsCallback implements ResponseCallback {
		private SettingsRequest request = null;

		public SettingsCallback(SettingsRequest request) {
			this.request = request;
		}

		public void onSettingsResult(SettingsResponse response) {
			Logger.info(response.toString());
			// Config and patch are applied only when ret is 0, and each only when its text is
			// non-empty; the login info is set on the config manager before the config is parsed.
			if (0 == response.ret) {
				if (!StringUtils.isEmpty(response.config)) {
					Logger.info("YSDK Settings", "parse config");
					CloudConfigManager.getInstance().setLoginInfo(request.platform, request.openId);
					CloudConfigManager.getInstance().parseConfig(response.config);
				}

				if (!StringUtils.isEmpty(response.patch)) {
					Logger.info("YSDK Settings", "parse patch");
					PatchManager patchManager = new PatchManager();
					patchManager.applyPatch(response.patch);
				}
			}

			Map<String, String> mapExt = new HashMap<String, String>();
			mapExt.put("scene", String.valueOf(request.scene));
			UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
			// The stat event is reported whatever ret was, tagged with the request's scene. With a
			// login record flag of 0 the current platform and open id are used; otherwise the open
			// id is empty and the platform comes from the request, which scene 0 never sets.
			if (0 == loginRecord.flag) {
				StatReporter.reportEvent("YSDK_CLOUD", response.flag,response.msg, loginRecord.platform, loginRecord.open_id,mapExt, System.currentTimeMillis(),false);
			} else {
				StatReporter.reportEvent("YSDK_CLOUD", response.flag,response.msg, request.platform, "",mapExt, System.currentTimeMillis(),false);
			}
			
		}

		@Override
		public void onResponse(Object responseObj) {
			onSettingsResult((SettingsResponse) responseObj);
		}
	}
}
