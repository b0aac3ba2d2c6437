/*
 * Public entry point for real-name registration that forwards every call to the module registered
 * under "realName" when it implements RealNameService. The singleton is built once with
 * double-checked locking, and the module is looked up only at that moment. If the lookup fails,
 * every method logs the same message and returns a neutral default: ePlatform.None, an empty
 * string, or no action.
 */
package com.tencent.ysdk.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.realName.impl.request.RealNameRegisterRequest;

/**
 * 
 * 实名制SDK对外接口
 * 
 */
@YSDKSupportVersion("1.2.0")
public class RealNameApi {
	/**
	 * The field is volatile so that, with the check-lock-check in getInstance, no thread sees the
	 * reference before the constructor and service assignment have finished.
	 */
	private static volatile RealNameApi instance = null;
	/**
	 * This field stays null when no suitable module was found, and it is never looked up again
	 * after the instance exists.
	 */
	private RealNameService realNameService = null;

	/**
	 * 单例模式的私有构造
	 */
	private RealNameApi() {
	}

	/**
	 * 获取实名制API实例
	 * 
	 * @return 实名制API实例
	 */
	public static RealNameApi getInstance() {
		if (instance == null) {
			synchronized (RealNameApi.class) {
				if (instance == null) {
					// The instance is filled in through a local and published only at the end, so
					// the shared field never points to a half-set object.
					RealNameApi tmp = new RealNameApi();
					ModuleManager moduleManager = ModuleManager.getInstance();

					if (moduleManager != null) {
						BaseModule module = moduleManager
								.getModule("realName");
						// A module that exists but does not implement RealNameService is treated
						// the same as a missing one.
						if (module != null && module instanceof RealNameService) {
							tmp.realNameService = (RealNameService) module;
							Logger.info("YSDK_DOCTOR", "RealNameApi");
						} else {
							Logger.info("YSDK_RealName",
									"getModuleByName realname bad");
						}
					}
					// The instance is stored even without a service, so a lookup made too early is
					// not repeated.
					instance = tmp;
				}
			}
		}
		return instance;
	}

	/**
	 * 显示实名注册界面
	 * 
	 * @param platform 平台
	 * @param openid openid
	 * @param accessToken accessToken
	 * @param menuKey menuKey
	 * @param callback 回调
	 */
	public void showRegisterPage(ePlatform platform, String openid,
			String accessToken, String menuKey, RealNameCallback callback) {

		// Every forwarding method checks for null, because the service may be absent for the whole
		// life of the singleton.
		if (realNameService != null) {
			realNameService.showRegisterPage(platform, openid, accessToken,
					menuKey, callback);
		} else {
			Logger.info("YSDK_RealName", "realNameInterfaceImp bad");
		}

	}

	/**
	 * 获得用户登录平台
	 * 
	 * @return 登录平台，模块不可用时为ePlatform.None
	 */
	public ePlatform getUserLoginPltform() {
		if (realNameService != null) {
			return this.realNameService.getUserLoginPlatform();
		} else {
			Logger.info("YSDK_RealName", "realNameInterfaceImp bad");
		}

		return ePlatform.None;
	}

	/**
	 * 获得用户昵称
	 * 
	 * @return 用户昵称，模块不可用时为空字符串
	 */
	public String getUserNickname() {
		if (realNameService != null) {
			return this.realNameService.getUserNickname();
		} else {
			Logger.info("YSDK_RealName", "realNameInterfaceImp bad");
		}
		return "";
	}

	/**
	 * 通知实名制注册结果
	 * 
	 * @param ret
	 *            注册结果
	 */
	public void notifyRegisterRealName(final BaseRet ret) {
		if (this.realNameService != null) {
			this.realNameService.notifyRegisterRealName(ret);
		} else {
			Logger.info("YSDK_RealName", "realNameInterfaceImp bad");
		}
	}

	/**
	 * 发起实名制注册
	 * 
	 * @param request 实名制请求
	 * @param callback 实名制回调
	 */

	public void registerRealName(RealNameRegisterRequest request,
			RealNameCallback callback) {
		if (this.realNameService != null) {
			this.realNameService.registerRealName(request, callback);
		} else {
			Logger.info("YSDK_RealName", "realNameInterfaceImp bad");
		}
	}

}
