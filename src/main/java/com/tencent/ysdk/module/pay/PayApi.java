package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

@YSDKSupportVersion("1.1.1")
public class PayApi {
    private static volatile PayApi instance = null;
    private PayService payInterfaceImp = null;

    private PayApi() {
    }

    public static PayApi getInstance() {
        // Double-checked locking: instance is volatile, and tmp is fully set up before being
        // published. Other threads never see an instance without its payInterfaceImp.
        if (instance == null) {
            synchronized (PayApi.class) {
                if (instance == null) {
                    PayApi tmp = new PayApi();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        BaseModule payModule = moduleManager.getModule("pay");
                        // The module is looked up only once, at first getInstance. A pay module
                        // registered later is never picked up.
                        if (payModule != null && (payModule instanceof PayService)) {
                            tmp.payInterfaceImp = (PayService) payModule;
                            Logger.debug("YSDK_DOCTOR", "PayApi");
                        }
                    }
                    instance = tmp;
                }
            }
        }
        return instance;
    }

    public void recharge(String sessionId, String sessionType, boolean isCanChange, byte[] cancelChangeModel,
                         String offerId, PayListener listener) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.recharge(sessionId, sessionType, isCanChange, cancelChangeModel, offerId, listener);
        }
    }

    public void bugGoods(String sessionId, String sessionType, boolean isCanChange, byte[] cancelChangeModel,
                         String pf, PayListener listener) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.bugGoods(sessionId, sessionType, isCanChange, cancelChangeModel, pf, listener);
        }
    }

    public void buyGoods(String extrasParams, PayItem item, String pf, byte[] pfKey, boolean isCanChange,
                         String openId, String payToken, PayListener callback) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.buyGoods(extrasParams, item, pf, pfKey, isCanChange, openId, payToken, callback);
        }
    }

    public void buyGoods(PayBuyGoodsPara payPara, PayListener callback) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.buyGoods(payPara, callback);
        }
    }

    public String getPayProductId(boolean isCanChange, PayItem payItem, String openId, String payToken) {
        if (this.payInterfaceImp != null) {
            return this.payInterfaceImp.getPayProductId(isCanChange, payItem, openId, payToken);
        }
        // Returns "" rather than null when no pay module is available.
        return "";
    }

    public void setEnv(String env) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.setEnv(env);
        }
    }

    public void setLogEnable(boolean isLogEnable) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.setLogEnable(isLogEnable);
        }
    }

    /**
     * May be null. This is the only route to setPayEnabled, which the facade does not wrap.
     */
    public PayService getPayInterfaceImp() {
        return this.payInterfaceImp;
    }
}
