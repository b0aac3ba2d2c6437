package com.tencent.ysdk.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

/**
 * A user's profile as the QQ and WX modules read it from the server or their DB. openId, nickName
 * and pictureMiddle come from PersonInfo.
 */
public class UserInfo extends PersonInfo {
    public String userId = "";
    public String gender = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public String pictureUrl = "";
    public String pictureSmall = "";
    public String pictureLarge = "";

    public UserInfo() {
    }

    /**
     * Keeps the url and derives the three sizes from it. An avatar url that ends in "/<size>" gets
     * the platform's sizes in place of that number (QQ 40/100/140, WX 46/96/132); any other url is
     * used as it is for all three.
     */
    public void setPictureUrl(ePlatform platform, String url) {
        pictureUrl = (url == null) ? "" : url;
        pictureSmall = pictureUrl;
        pictureMiddle = pictureUrl;
        pictureLarge = pictureUrl;
        int slash = pictureUrl.lastIndexOf('/');
        if (slash < 0 || !pictureUrl.substring(slash + 1).matches("\\d+")) {
            return;
        }
        String base = pictureUrl.substring(0, slash + 1);
        if (platform == ePlatform.QQ) {
            pictureSmall = base + "40";
            pictureMiddle = base + "100";
            pictureLarge = base + "140";
        } else if (platform == ePlatform.WX) {
            pictureSmall = base + "46";
            pictureMiddle = base + "96";
            pictureLarge = base + "132";
        }
    }

    @Override
    public String toString() {
        return "openId=" + openId + "&userId=" + userId + "&nickName=" + nickName + "&gender=" + gender
                + "&pictureUrl=" + pictureUrl + "&pictureSmall=" + pictureSmall + "&pictureMiddle=" + pictureMiddle
                + "&pictureLarge=" + pictureLarge + "&country=" + country + "&province=" + province + "&city=" + city;
    }
}
