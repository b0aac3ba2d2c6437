package com.tencent.ysdk.module.pay;

/**
 * Everything a goods purchase hands to Midas. tokenType 1: goodsTokenUrl is the order string from
 * the game server; tokenType 3: prodcutId is the string from getPayProductId.
 */
public class PayBuyGoodsPara {
    public String zoneId = "";
    public int tokenType = 0;
    public String goodsTokenUrl = "";
    public String prodcutId = "";
    public int mallType = 0;
    public boolean isCanChange = true;
    public byte[] resData = null;
    /** echoed back as PayRet.ysdkExtInfo */
    public String ysdkExt = "";
    public String reserv = "";
    public String unit = "";
    public boolean isShowNum = false;
    public String payChannel = "";
    /** drawable id of the game's logo, used when above 0 */
    public int gameLogo = 0;

    public PayBuyGoodsPara() {
    }
}
