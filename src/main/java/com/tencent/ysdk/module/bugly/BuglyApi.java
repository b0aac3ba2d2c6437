/*
 * Lazily creates one shared facade that looks up the module registered as "bugly" only once and
 * forwards listener registration to it. When that module is missing or of the wrong type, the
 * facade still exists but ignores calls.
 */
package com.tencent.ysdk.module.bugly;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

@YSDKSupportVersion("1.0.0")
public class BuglyApi {

	private static volatile BuglyApi instance = null;

	private BuglyService buglyModule = null;

	private BuglyApi() {}

	public static BuglyApi getInstance() {
		if (instance == null) {
			synchronized (BuglyApi.class) {

				if (instance == null) {
					BuglyApi tmpInstance = new BuglyApi();
					ModuleManager manager = ModuleManager.getInstance();

					if (manager != null) {
						BaseModule module = manager.getModule("bugly");
						if (module != null && module instanceof BuglyService) {
							tmpInstance.buglyModule = (BuglyService)module;
							Logger.info("YSDK_DOCTOR", "BuglyApi");
						} else {
							Logger.info("YSDK_DOCTOR", "BuglyApi module is bad");
						}
					}

					// Publishing only after the module field is set means other threads, through
					// the volatile read, never see a half-set-up instance.
					instance = tmpInstance;
				}

			}
		}
		return instance;
	}

	public void setBuglyListener(BuglyListener listener) {
		if (buglyModule != null) {
			buglyModule.setBuglyListener(listener);
		}
	}

}
