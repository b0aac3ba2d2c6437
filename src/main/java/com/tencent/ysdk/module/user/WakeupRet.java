package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;

/**
 * Result of a wake-up: the game was started by QQ or WX. flag keeps the BaseRet default
 * (eFlag.Error) until a platform module or UserModule sets it.
 */
public class WakeupRet extends BaseRet {
    public int platform = ePlatform.None.val();
    public String open_id = "";
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    /**
     * The launch intent's extras as key/value pairs.
     */
    public HashMap<String, String> ext_info = new HashMap<String, String>();

    public WakeupRet() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WakeupRet : \n");
        sb.append(super.toString());
        sb.append("platform : " + platform + "\n");
        sb.append("open_id : " + open_id + "\n");
        sb.append("media_tag_name : " + media_tag_name + "\n");
        sb.append("message_ext : " + message_ext + "\n");
        sb.append("country : " + country + "\n");
        sb.append("lang : " + lang + "\n");
        sb.append("ext_info : " + ext_info + "\n");
        return sb.toString();
    }
}
