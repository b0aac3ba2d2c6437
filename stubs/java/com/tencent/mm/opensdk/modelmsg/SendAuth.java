/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.SendAuth). Written for YSDK's
 * build and tests; not the vendor's code. Req asks the WeChat app to sign the user in
 * ("wx_command_type" 1).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {
    public static final int COMMAND_TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_command_type", COMMAND_TYPE);
            bundle.putString("wx_scope", scope);
            bundle.putString("wx_state", state);
        }
    }
}
