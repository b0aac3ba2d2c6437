/*
 * Builds the query for the game menu endpoint "/icon/myapp_game_assist_menu" and turns both
 * successful and failed replies into a GameMenuResponse for one callback. The constructor stores
 * the platform, openId, access token and callback. getUrl combines these with app-wide values: the
 * package name, the icon version and the QQ app id. onResponse and onFailure each create a fresh
 * GameMenuResponse, fill it with parse or parseError, and pass it to the callback if one was
 * given.
 */
package com.tencent.ysdk.module.immersiveicon.impl.network;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;

public class GameMenuRequest extends BaseRequest
{
	private String openId;
	private String accessToken;
	private ePlatform platform;
	private ResponseCallback callback;

	public GameMenuRequest(ePlatform platform, String openId, String accessToken, ResponseCallback callback) {
		// The path given here is what getMethodName returns through the inherited path field.
		super("/icon/myapp_game_assist_menu");
		this.platform = platform;
		this.openId = openId;
		this.accessToken = accessToken;
		this.callback = callback;
	}

	@Override
	protected String getMethodName() {
		return path;
	}

	@Override
	protected String getUrl() {
		// Keys are written in a fixed order. Only the package name and the access token go through
		// UrlUtil.encode; the icon version, app id and platform value are appended as they are.
		StringBuilder buffer = new StringBuilder();
		buffer.append("cmd").append("=").append("get_game_menu");
		buffer.append("&").append("pkg_name").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getAppContext().getPackageName()));
		buffer.append("&").append("access_token").append("=").append(UrlUtil.encode(this.accessToken));
		buffer.append("&").append("icon_version").append("=").append(ImmersiveIconApi.getInstance().getIconVersion());
		buffer.append("&").append("openappid").append("=").append(YSDKFramework.getInstance().getQqAppId());
		buffer.append("&").append("pf").append("=").append(this.platform.val());

		// buildQuery appends the shared parameters for this platform and openId. If it throws, the
		// method returns an empty string instead of a partial URL, so the caller gets "" with no
		// base URL at all.
		try {
			buffer.append(buildQuery(this.platform, this.openId));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}
		// Example: with base URL B, the result is B + "?cmd=get_game_menu&pkg_name=..." followed
		// by whatever buildQuery returned.
		return super.getUrl() + "?" + buffer.toString();
	}

	@Override
	protected void onResponse(int statusCode, HttpResponse response) {
		GameMenuResponse res = new GameMenuResponse();
        res.parse(statusCode, response);
		if (this.callback != null) {
			this.callback.onResponse(res);
		}
		
	}

	@Override
	protected void onFailure(int statusCode, String response) {
		// Failures also reach the callback through onResponse, so the callback has to inspect the
		// parsed result to tell success from failure.
		GameMenuResponse res = new GameMenuResponse();
        res.parseError(statusCode, response);
		if (this.callback != null) {
			this.callback.onResponse(res);
		}
	}

}
