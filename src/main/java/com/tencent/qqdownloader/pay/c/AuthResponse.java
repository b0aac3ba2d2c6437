package com.tencent.qqdownloader.pay.c;

import com.tencent.qqdownloader.pay.utils.Base64Utils;
import com.tencent.qqdownloader.pay.utils.CryptoUtils;

import org.json.JSONObject;

/**
 * The licence server's answer {ret, msg, sign}. It passes only with ret 0 and a sign equal to
 * Base64(CryptoUtils.encrypt(nonce + "&" + ret, authKey)), which ties it to the nonce of this
 * request and to the app's key.
 */
public class AuthResponse {
    /** ret 0 whose sign does not match. */
    public static final int ERR_SIGN = -53;

    private final int ret;
    private final boolean signOk;

    public AuthResponse(JSONObject reply, String nonce, String authKey) {
        this.ret = reply.optInt("ret", -1);
        boolean ok = false;
        try {
            String expected = Base64Utils.encode(CryptoUtils.encrypt(nonce + "&" + ret, authKey));
            ok = expected.equals(reply.optString("sign", null));
        } catch (Exception e) {
            ok = false;
        }
        this.signOk = ok;
    }

    public boolean isSuccess() {
        return ret == 0 && signOk;
    }

    public int getErrorCode() {
        if (ret != 0) {
            return ret;
        }
        return signOk ? 0 : ERR_SIGN;
    }
}
