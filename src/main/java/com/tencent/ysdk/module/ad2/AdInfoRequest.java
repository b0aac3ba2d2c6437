/*
 * Builds a GET request for ad info whose query starts with the app id followed by the shared query
 * parameters. Both successful and failed replies are turned into an AdInfoResponse and delivered
 * through the one callback given at construction, so callers tell success from failure only by the
 * parsed response fields.
 */
package com.tencent.ysdk.module.ad2;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;

public class AdInfoRequest extends BaseRequest {
	private ResponseCallback callback;

	public AdInfoRequest(ResponseCallback callback) {
		super("/ad/getadinfo");
		this.callback = callback;
		this.isGetMethod = true;
	}

	@Override
	protected String getMethodName() {
		return path;
	}

	@Override
	protected String getUrl() {
		StringBuilder builder = new StringBuilder();
		String qqAppId = YSDKFramework.getInstance().getQqAppId();
		builder.append("openappid").append("=").append(qqAppId);
		try {
			builder.append(buildQuery(ePlatform.None, "Null"));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn("YSDK_DOCTOR", "\u83b7\u53d6URL\u901a\u7528\u53c2\u6570\u5f02\u5e38");
			// If the shared parameters can't be built, an empty URL is returned instead of a
			// partial one.
			return "";
		}
		return super.getUrl() + "?" + builder.toString();
	}

	@Override
	protected void onResponse(int errorCode, HttpResponse response) {
		AdInfoResponse adResponse = new AdInfoResponse();
		adResponse.parse(errorCode, response);
		// The callback may be null; the response is then parsed and dropped.
		if (null != callback) {
			callback.onResponse(adResponse);
		}
	}

	@Override
	protected void onFailure(int errorCode, String result) {
		AdInfoResponse adResponse = new AdInfoResponse();
		adResponse.parseError(errorCode, result);
		if (null != callback) {
			callback.onResponse(adResponse);
		}
	}

}
