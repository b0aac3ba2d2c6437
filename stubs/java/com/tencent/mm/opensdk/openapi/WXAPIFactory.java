/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). Written for
 * YSDK's build and tests; not the vendor's code. Makes the IWXAPI stand-in (see IWXAPI).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImpl(context.getApplicationContext(), appId);
    }
}
