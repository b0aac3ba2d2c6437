package com.tencent.ysdk.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * Result of a real-name registration: to the login module when the page closes (ret 0 flag 0 on
 * success, ret 1 flag 3101 on cancel), and to the page when the server answers a submit.
 */
public interface RealNameCallback {
    void onRegisterRealNameNotify(BaseRet ret);
}
