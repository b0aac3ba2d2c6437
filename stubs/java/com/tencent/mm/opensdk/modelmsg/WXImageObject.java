/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.WXImageObject). Written for
 * YSDK's build and tests; not the vendor's code. Copies the bitmap as PNG bytes when built (the
 * caller may recycle it right after); extras "wx_media_type" = "image", "wx_image_data" (byte[]).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("wx_media_type", "image");
        bundle.putByteArray("wx_image_data", imageData);
    }
}
