/*
 * Stand-in for the XG (Tencent) push SDK (com.tencent.android.tpush). Written for YSDK's build
 * and tests; not the vendor's code.
 */
package com.tencent.android.tpush;

import java.io.Serializable;

/** Outcome of a device registration, handed to XGPushBaseReceiver.onRegisterResult. */
public class XGPushRegisterResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String token;
    private final String account;

    XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
    }
}
