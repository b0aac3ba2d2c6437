/*
 * Defines the calls that RealNameApi forwards to the module registered under "realName". An object
 * must implement this interface to be used as that module, otherwise the API treats the service as
 * missing.
 */
package com.tencent.ysdk.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.realName.impl.request.RealNameRegisterRequest;

/**
 * 
 * 实名制模块接口
 * 
 */
public interface RealNameService {
	void showRegisterPage(ePlatform platform, String openid,
			String accessToken, String menuKey, RealNameCallback callback);

	ePlatform getUserLoginPlatform();

	String getUserNickname();

	void notifyRegisterRealName(final BaseRet ret);

	void registerRealName(RealNameRegisterRequest request,
			RealNameCallback callback);
}
