/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.WXMediaMessage). Written for
 * YSDK's build and tests; not the vendor's code. The message a SendMessageToWX.Req carries:
 * extras "wx_title", "wx_description", "wx_thumb_data" (byte[]) plus its media object's.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void toBundle(Bundle bundle) {
        bundle.putString("wx_title", title);
        bundle.putString("wx_description", description);
        bundle.putByteArray("wx_thumb_data", thumbData);
        if (mediaObject != null) {
            mediaObject.toBundle(bundle);
        }
    }

    /** What a message carries (image, web page); writes "wx_media_type" and its own extras. */
    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
