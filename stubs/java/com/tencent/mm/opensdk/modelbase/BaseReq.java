/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseReq). Written for YSDK's
 * build and tests; not the vendor's code. A request IWXAPI.sendReq hands to the WeChat app; each
 * kind writes itself as the intent extras listed in IWXAPI.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** Writes this request as "wx_" extras: "wx_transaction" here, the rest in each kind. */
    public void toBundle(Bundle bundle) {
        bundle.putString("wx_transaction", transaction);
    }
}
