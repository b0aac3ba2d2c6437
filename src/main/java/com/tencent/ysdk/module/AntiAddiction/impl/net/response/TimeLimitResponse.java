package com.tencent.ysdk.module.AntiAddiction.impl.net.response;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.module.AntiAddiction.impl.model.JudgeModel;

import java.util.List;

/**
 * Reply of /hope/judgeTiming: ret, msg, traceId, context and the instructions
 * (SingleInstructionModel), the same shape as the login's judgeLoginData.
 */
public class TimeLimitResponse extends BaseResponse {

    public String traceId;

    /** SingleInstructionModel items; null when the reply has none. */
    public List instructions;

    @Override
    public void parseResponse(HttpResponse response) {
        parseCommon(response);
        JudgeModel model = new JudgeModel(response);
        traceId = model.traceId;
        instructions = model.instructions;
    }
}
