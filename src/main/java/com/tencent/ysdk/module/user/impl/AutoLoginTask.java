package com.tencent.ysdk.module.user.impl;

import com.tencent.ysdk.framework.counter.RetryCounter;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.user.UserApi;

/**
 * Timer login: registered with ModuleRegistry after each QQ or WX login success and removed by
 * any other result. Every 10 ticks (minutes) it verifies the stored record again through
 * UserApi.autoLogin, well inside WX's 30-minute access-token margin. After a network error on a
 * timer login, WXUserModule calls updateCount, so the next try comes after the reserved 2 ticks.
 */
public class AutoLoginTask extends RetryCounter {

    public AutoLoginTask() {
        super("YSDKAutoLogin");
    }

    @Override
    public int getCapacity() {
        return 10;
    }

    @Override
    protected int getReserved() {
        return 2;
    }

    @Override
    public void refresh() {
        Logger.debug("YSDKAutoLogin", "auto login");
        UserApi.getInstance().autoLogin();
    }
}
