package com.tencent.ysdk.module.realName.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The fields of one real-name submit: the form's values (RegisterRealNameActivity) and the login
 * they are for (RealNameModule). SetRealNameRequest sends them to /auth/ysdk_set_realname.
 */
public class RealNameRegisterRequest {
    public String realName;
    /** The index of the chosen identity type, as a decimal string. */
    public String identityType;
    public String identityNum;

    public String openId;
    public ePlatform platform;
    public String accessToken;
}
