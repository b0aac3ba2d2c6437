/*
 * Exposes the pay module through a lazily created singleton that forwards each call to the module
 * registered as pay. The module is looked up only once, when the first getInstance call builds the
 * instance. If that module is missing or does not implement PayService, every forwarding method
 * does nothing and getPayProductId returns an empty string.
 */
package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;

@YSDKSupportVersion("1.1.1")
public class PayApi {
    /**
     * volatile, so a thread that skips the lock sees the fully set-up instance, which is written
     * only after the module lookup.
     */
    private static volatile PayApi instance = null;
    private PayService payInterfaceImp = null;

    private PayApi() {
    }

    public static PayApi getInstance() {
        if (instance == null) {
            synchronized (PayApi.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // still build only one instance.
                if (instance == null) {
                    PayApi tmp = new PayApi();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        BaseModule payModule = moduleManager.getModule("pay");
                        // A module under pay that is not a PayService is ignored, just as if it
                        // were absent.
                        if (payModule != null && (payModule instanceof PayService)) {
                            tmp.payInterfaceImp = (PayService) payModule;
                            Logger.debug("YSDK_DOCTOR", "PayApi");
                        }
                    }
                    // Published only after payInterfaceImp is set, so no caller sees the instance
                    // before its module is attached. Because this runs once, a module registered
                    // later is never picked up.
                    instance = tmp;
                }
            }
        }
        return instance;
    }

    public void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                         String ysdkExtInfo, PayListener listener) {
        // Without a module the call returns silently, and the listener gets no callback.
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.recharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
        }
    }

    public void bugGoods(String zoneId, String url, boolean isCanChange, byte[] resData,
                         String ysdkExtInfo, PayListener listener) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.bugGoods(zoneId, url, isCanChange, resData, ysdkExtInfo, listener);
        }
    }

    public void buyGoods(String zoneId, PayItem item, String payKey, byte[] resData, boolean isCanChange,
                         String appMetadata, String ysdkExtInfo, PayListener callback) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.buyGoods(zoneId, item, payKey, resData, isCanChange, appMetadata, ysdkExtInfo, callback);
        }
    }

    public void buyGoods(PayBuyGoodsPara payPara, PayListener callback) {
        if (this.payInterfaceImp != null) {
            this.payInterfaceImp.buyGoods(payPara, callback);
        }
    }

    public String getPayProductId(boolean isCanChange, PayItem payItem, String payKey, String appMetadata) {
        if (this.payInterfaceImp != null) {
            return this.payInterfaceImp.getPayProductId(isCanChange, payItem, payKey, appMetadata);
        }
        // Empty string when no pay module was found.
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
