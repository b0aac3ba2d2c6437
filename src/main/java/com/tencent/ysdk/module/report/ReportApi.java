/*
 * Gives callers one process-wide entry point for request-metric reporting and forwards each call
 * to the module registered as "report" when that module is a ReportService. The lookup happens
 * once, when the singleton is built. If no such module exists then, report calls do nothing for
 * the rest of the process.
 */
package com.tencent.ysdk.module.report;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.user.UserApi;

@YSDKSupportVersion("1.2.0")
public class ReportApi {
	private static volatile ReportApi instance;
	private ReportService service;

	private ReportApi() {
	}

	public static ReportApi getInstance() {
		if (instance == null) {
			synchronized (UserApi.class) {
				if (instance == null) {
					ReportApi tmpInstance = new ReportApi();
					ModuleManager moduleManager = ModuleManager.getInstance();
					if (moduleManager != null) {
						BaseModule baseModule = moduleManager.getModule("report");
						if (baseModule != null && baseModule instanceof ReportService) {
							tmpInstance.service = (ReportService) baseModule;
							Logger.info("YSDK_DOCTOR", "ReportApi");
						}
					}

					// Assigned only after service is set, so the volatile write publishes a fully
					// built object to other threads.
					instance = tmpInstance;
				}
			}
		}

		return instance;
	}

	public void report(final String command, final long startTime, final long reqSize, final long rspSize,
			final int responseCode) {
		if (service != null) {
			service.report(command, startTime, reqSize, rspSize, responseCode);
		}
	}
}
