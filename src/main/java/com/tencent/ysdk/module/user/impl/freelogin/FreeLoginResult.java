package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.freelogin.model.FreeLoginResponse;

import org.json.JSONObject;

/**
 * A free-login record: the common login fields plus the token value, which FreeLoginUserModule
 * hands on as the type-6 token.
 */
public class FreeLoginResult extends UserLoginRet {
    public String tokenValue = "";

    public FreeLoginResult() {
        platform = ePlatform.FreeLogin.val();
    }

    /**
     * Fills the record from a successful reply. The user fields sit in "data" under the key names
     * of the guest login reply (openid, openkey, pf, pfKey, regChannel, first).
     */
    public void parseResponse(FreeLoginResponse response) {
        JSONObject data = response.data;
        ret = 0;
        flag = 0;
        msg = response.errmsg;
        if (data == null) {
            return;
        }
        open_id = data.optString("openid");
        tokenValue = data.optString("openkey");
        pf = data.optString("pf");
        pf_key = data.optString("pfKey");
        setRegChannel(data.optString("regChannel", DEFAULT_CHANNEL));
        setUserType(data.optInt("first", USER_TYPE_OLD));
    }
}
