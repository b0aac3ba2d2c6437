/*
 * Stand-in for the Midas pay SDK's request base (com.tencent.midas.api.request.APMidasBaseRequest).
 * Written for YSDK's build and tests; not the vendor's code. Only the members YSDK fills and reads:
 * the order and login fields of a pay request. mpInfo and extendInfo are never null.
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String saveValue = "";
    public boolean isCanChange = true;
    public String resId = "";
    public byte[] resData = null;
    public String acctType = "";
    public String reserv = "";
    public String remark = "";
    public int mallType = 0;
    public String h5Url = "";
    /** Drawable id of the game's logo; 0 for none. */
    public int gameLogo = 0;
    public MPInfo mpInfo = new MPInfo();
    public ExtendInfo extendInfo = new ExtendInfo();

    /** Pay channel and discount of the order. */
    public static class MPInfo {
        public String payChannel = "";
        public String discountType = "";
        public String discountUrl = "";
        public String drmInfo = "";
        public String discoutId = "";
        public String extras = "";
    }

    /** How the pay screen shows the goods. */
    public static class ExtendInfo {
        public String unit = "";
        public boolean isShowNum = false;
        public boolean isShowListOtherNum = false;
    }
}
