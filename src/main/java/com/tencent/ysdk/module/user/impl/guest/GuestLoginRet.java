package com.tencent.ysdk.module.user.impl.guest;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.guest.http.GuestLoginResponse;

/**
 * A guest login record: the common login fields plus the guest token, which GuestUserModule hands
 * on as the type-5 (guest pay) token.
 */
public class GuestLoginRet extends UserLoginRet {
    public String guestToken = "";

    public GuestLoginRet() {
        platform = ePlatform.Guest.val();
    }

    /**
     * Fills the record from a successful guest_verify_login reply.
     */
    public void fromResponse(GuestLoginResponse response) {
        ret = 0;
        flag = 0;
        msg = response.msg;
        errorCode = response.errorCode;
        platform = ePlatform.Guest.val();
        open_id = response.openId;
        guestToken = response.openKey;
        pf = response.pf;
        pf_key = response.pfKey;
        setRegChannel(response.regChannel);
        setUserType(response.firstLogin);
    }
}
