package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;

/**
 * Contract of the module registered as "pay". PayApi forwards its calls here, except setPayEnabled,
 * which callers reach through getPayInterfaceImp.
 */
public interface PayService {
    void setEnv(String env);

    void setLogEnable(boolean isLogEnable);

    void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener);

    void bugGoods(String zoneId, String url, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener);

    void buyGoods(String zoneId, PayItem item, String payKey, byte[] resData, boolean isCanChange, String appMetadata, String ysdkExtInfo, PayListener callback);

    void buyGoods(PayBuyGoodsPara payPara, PayListener callback);

    String getPayProductId(boolean isCanChange, PayItem payItem, String payKey, String appMetadata);

    void setPayEnabled(boolean enable, MsgBoxInfo msgBoxInfo);
}
