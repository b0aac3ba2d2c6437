package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;

/**
 * Contract of the module registered as "pay". PayApi forwards its calls here, except setPayEnabled,
 * which callers reach through getPayInterfaceImp.
 */
public interface PayService {
    void setEnv(String env);

    void setLogEnable(boolean isLogEnable);

    void recharge(String sessionId, String sessionType, boolean isCanChange, byte[] cancelChangeModel, String offerId, PayListener listener);

    void bugGoods(String sessionId, String sessionType, boolean isCanChange, byte[] cancelChangeModel, String pf, PayListener listener);

    void buyGoods(String extrasParams, PayItem item, String pf, byte[] pfKey, boolean isCanChange, String openId, String payToken, PayListener callback);

    void buyGoods(PayBuyGoodsPara payPara, PayListener callback);

    String getPayProductId(boolean isCanChange, PayItem payItem, String openId, String payToken);

    void setPayEnabled(boolean enable, MsgBoxInfo msgBoxInfo);
}
