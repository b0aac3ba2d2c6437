/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.diffdev.IDiffDevOAuth). Written for
 * YSDK's build and tests; not the vendor's code. QR-code sign-in on another device; see
 * DiffDevOAuthFactory for how the stand-in plays the phone that scans the code.
 */
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    /** Starts a sign-in and draws its QR code; false without an app id or a listener. */
    boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature,
            OAuthListener listener);

    /** Ends the running sign-in without telling the listeners; false when none was running. */
    boolean stopAuth();

    void removeAllListeners();
}
