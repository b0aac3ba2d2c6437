/*
 * Sends a timing-judge request to "/hope/judgeTiming" through BaseRequest. getUrl builds the query
 * from JudgeTimingParams. Both the success and the failure hook wrap the outcome in a
 * TimeLimitResponse and hand it to the same callback, so the callback gets one response object
 * however the request ends. If the callback is null, the outcome is dropped.
 */
package com.tencent.ysdk.module.AntiAddiction.impl.request;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.AntiAddiction.impl.net.param.JudgeTimingParams;
import com.tencent.ysdk.module.AntiAddiction.impl.net.response.TimeLimitResponse;

/**
 * <p/>
 * 判定接口
 * 请求地址：/hope/judgeTiming
 */
public class JudgeTimingRequest extends BaseRequest {

    /**
     * Must be non-null, because getUrl dereferences it for every parameter.
     */
    private JudgeTimingParams params;
    private ResponseCallback callback;

    public JudgeTimingRequest(@NonNull JudgeTimingParams requestParams, ResponseCallback callback) {
        super("/hope/judgeTiming");
        this.params = requestParams;
        this.callback = callback;
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        StringBuilder builder = new StringBuilder();
        // The query starts with "?" followed by context, factType (taken from reportType) and
        // duration, each URL-encoded. For example, reportType 1 and duration 60 give
        // "?context=...&factType=1&duration=60".
        builder.append("?")
                .append("context").append("=").append(UrlUtil.encode(params.context));

        //事件类型
        builder.append("&")
                .append("factType").append("=").append(UrlUtil.encode(String.valueOf(params.reportType)));

        //事件持续时间
        builder.append("&")
                .append("duration").append("=").append(UrlUtil.encode(String.valueOf(params.duration)));

        String queryParam;
        try {
            // If building the shared platform and openId parameters throws, the whole URL becomes
            // an empty string rather than a partial one.
            queryParam = buildQuery(params.platform, params.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // The log shows only the request-specific part, not the shared parameters.
        Logger.debug(builder.toString());

        // The final URL is the base URL from BaseRequest, then the specific parameters, then the
        // shared query.
        return super.getUrl() + builder.append(queryParam).toString();
    }

    @Override
    protected void onResponse(int flag, HttpResponse response) {
        TimeLimitResponse rsp = new TimeLimitResponse();
        rsp.parse(flag, response);
        if (callback != null) {
            callback.onResponse(rsp);
        }
    }

    @Override
    protected void onFailure(int flag, String failInfo) {
        // A failure also goes through callback.onResponse, with the error parsed into the response
        // object, so the callback tells the two cases apart by its contents.
        TimeLimitResponse rsp = new TimeLimitResponse();
        rsp.parseError(flag, failInfo);
        if (callback != null) {
            callback.onResponse(rsp);
        }
    }
}
