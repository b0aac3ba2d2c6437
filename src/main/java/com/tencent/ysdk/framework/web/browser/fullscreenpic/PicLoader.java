/*
 * Downloads one page's picture on whatever thread runs it, then posts to the main thread to update
 * that page's views. The adapter supplies the URL by position; the three views are held only to be
 * changed after the download. A failed download, or data that BitmapFactory cannot decode, leaves
 * the bitmap null, and null selects the error branch.
 */
package com.tencent.ysdk.framework.web.browser.fullscreenpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.libware.log.Logger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches the picture of one page on its own thread and decodes it. On the UI thread the picture
 * then goes into the page's image and the loading text is hidden; when it cannot be had, the
 * error icon is shown instead.
 */
public class PicLoader implements Runnable {
    /**
     * Used for both the connect and the read timeout, so a stalled server fails the load after
     * 15000 ms of waiting in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private final PicAdapterPresenter.PicPagerAdapter adapter;
    private final int position;
    private final ImageView image;
    private final ImageView errorIcon;
    private final TextView loadingText;

    public PicLoader(PicAdapterPresenter.PicPagerAdapter adapter, int position, ImageView image,
                     ImageView errorIcon, TextView loadingText) {
        this.adapter = adapter;
        this.position = position;
        this.image = image;
        this.errorIcon = errorIcon;
        this.loadingText = loadingText;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        // The URL is read when the task runs, not when it is built.
        String url = adapter.getPicUrl(position);
        InputStream is = null;
        try {
            // Any failure here (bad URL, timeout, I/O) is logged and leaves bitmap null;
            // decodeStream also answers null for undecodable data.
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Logger.error(PicConstants.TAG, "load pic fail: " + url + " " + e);
        } finally {
            // The stream is null when the failure came before getInputStream.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Copied to a final local so the anonymous Runnable can capture it.
        final Bitmap result = bitmap;
        // Views may only be changed on the main thread, so the update is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The loading text is hidden in both outcomes.
                loadingText.setVisibility(View.GONE);
                if (result != null) {
                    image.setImageBitmap(result);
                    errorIcon.setVisibility(View.GONE);
                } else {
                    errorIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
