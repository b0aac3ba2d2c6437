/*
 * Result handed to callers such as LoginAntiAddictCallBack.onExecuteInstruction. It holds an
 * instruction's display fields, plus a trace id and rule name that can be read only through
 * getters. The RULE_ constants name rule values, and the TYPE_ constants name the type values for
 * undefined, tips, logout and open URL.
 */
package com.tencent.ysdk.module.AntiAddiction.model;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * <p />
 * 类说明：请求接口返回内容格式
 */
public class AntiAddictRet extends BaseRet {
    /**
     * Holds an instruction type that can be compared against the TYPE_ constants; the constructor
     * stores whatever value it is given.
     */
    public int type;
    public String title;
    public String content;
    public String url;
    public int modal;
    public String ruleFamily;

    /**
     * 指令的TraceId
     */
    private String traceId;

    /**
     * 判定接口返回的指令ruleName
     */
    private String traceRuleName;

    public static final String RULE_REGISTER_REAL_NAME = "xg_smrz";//当前未实名
    public static final String RULE_HOLIDAY_TIP = "xg_holiday_tip";//节假日游戏时长提醒
    public static final String RULE_HOLIDAY_NO_PLAY = "xg_holiday_noplay";//节假日允许游戏时段
    public static final String RULE_WORK_TIP = "xg_work_tip";//工作日游戏时长
    public static final String RULE_WORK_NO_PLAY = "xg_work_noplay";//工作日允许游戏的时段
    public static final String RULE_NIGHT_NO_PLAY = "xg_alltime_noplaytime";//所有日期都允许游戏的时间段

    /**
     * type 未定义
     */
    public static final int TYPE_UNDEFINED = 0;


    /**
     * type 提示信息
     */
    public static final int TYPE_TIPS = 1;


    /**
     * type 登陆退出
     */
    public static final int TYPE_LOGOUT = 2;


    /**
     * type 打开网页
     */
    public static final int TYPE_OPEN_URL = 3;


    public AntiAddictRet(int type, String title, String content, String url, int modal, String ruleFamily, String traceId, String traceRuleName) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.url = url;
        this.modal = modal;
        this.ruleFamily = ruleFamily;
        this.traceId = traceId;
        this.traceRuleName = traceRuleName;
        // The constructor always sets the inherited ret to 0, so every instance built here reports
        // success, and the instruction itself is carried in type.
        this.ret = 0;
    }

    /**
     * Exposes the trace id so that an execution report can be tied back to the judge response.
     */
    public String getTraceId() {
        return traceId;
    }
    public String getTraceRuleName() {
        return traceRuleName;
    }
}
