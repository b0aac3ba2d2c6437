/*
 * Fetches the BBS logo for the current QQ app id on the background thread that
 * SharePanelView.loadIcon starts. It caches the decoded bitmap in the panel and posts the icon
 * change to the button's UI thread. Any failure is printed and leaves the button's layout icon in
 * place.
 */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.screen.ScreenUtils;

import java.io.InputStream;
import java.net.URL;

class LogoLoader implements Runnable {
    final SharePanelView panel;

    LogoLoader(SharePanelView panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("https://icons.example/iconshare/query_icon_logo/?appid=" + YSDKFramework.getInstance().getQqAppId());
            InputStream is = url.openStream();
            final Bitmap resultBitmap = BitmapFactory.decodeStream(is);
            is.close();
            // decodeStream returns null for data it cannot decode, so only a real image is cached.
            // Once panel.bbsLogo is set, loadIcon reuses it and skips the network.
            if (resultBitmap != null) {
                panel.bbsLogo = resultBitmap;
                // View changes must happen on the UI thread, so the update is posted to the button
                // instead of being done here.
                panel.bbsButton.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable bbs = new BitmapDrawable(panel.bbsLogo);
                        // This is the same 54 dp square as in scaleIcons. setCompoundDrawables
                        // uses the bounds already set on the drawable, so they must be set first.
                        int iconSize = ScreenUtils.dpToPx(panel.bbsButton.getContext(), 54f);
                        bbs.setBounds(new Rect(0, 0, iconSize, iconSize));
                        panel.bbsButton.setCompoundDrawables(null, bbs, null, null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
