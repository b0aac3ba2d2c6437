/*
 * Reports that an anti-addiction instruction was carried out. It sends the rule name, the
 * instruction trace id and the execution time from an ExecuteRecord to "/hope/reportExecute". Both
 * response hooks are empty, so the caller learns nothing about success or failure.
 */
package com.tencent.ysdk.module.AntiAddiction.impl.request;

import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.AntiAddiction.impl.net.param.ExecuteRecord;

/**
 * 上报防沉迷指令执行接口
 * <p/>
 * 请求地址：/hope/reportExecute
 */
public class ReportExecuteRequest extends BaseRequest {


    private ExecuteRecord params;

    public ReportExecuteRequest(ExecuteRecord requestParams) {
        super("/hope/reportExecute");
        this.params = requestParams;
    }

    @Override
    protected String getMethodName() {
        return path;
    }

    @Override
    protected String getUrl() {
        StringBuilder builder = new StringBuilder();

        // For example, ruleName "a", instrTraceId "t" and executeTime 1000 give
        // "?ruleName=a&instrTraceId=t&execTime=1000", and the shared query is appended after that.
        builder.append("?")
                .append("ruleName")
                .append("=")
                .append(UrlUtil.encode(params.ruleName));

        builder.append("&")
                .append("instrTraceId")
                .append("=")
                .append(UrlUtil.encode(params.instrTraceId));

        builder.append("&")
                .append("execTime")
                .append("=")
                .append(UrlUtil.encode(String.valueOf(params.executeTime)));

        String queryParam;
        try {
            // If the shared parameters cannot be built, an empty URL is returned instead of a
            // partial one.
            queryParam = buildQuery(params.platform, params.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return super.getUrl() + builder.append(queryParam).toString();
    }

    @Override
    protected void onResponse(int flag, HttpResponse response) {
        //doNothing
    }

    @Override
    protected void onFailure(int flag, String failInfo) {
        //doNothing
    }
}
