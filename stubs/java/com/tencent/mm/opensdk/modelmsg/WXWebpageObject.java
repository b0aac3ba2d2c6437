/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.WXWebpageObject). Written for
 * YSDK's build and tests; not the vendor's code. A link to share; extras "wx_media_type" =
 * "webpage", "wx_webpage_url".
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("wx_media_type", "webpage");
        bundle.putString("wx_webpage_url", webpageUrl);
    }
}
