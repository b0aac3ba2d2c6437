/*
 * Loads ad images off the main thread using two caches. One is an in-memory map from URL to a
 * SoftReference of the Bitmap; the other is a set of files in the app cache directory named by a
 * hash of the URL. load starts an AsyncTask whose background step tries memory, then disk, then
 * the network through getCachedFile. Its post step sets the bitmap on the ImageView and calls the
 * callback. Files that fail to download or decode are deleted, so the next load downloads them
 * again.
 */
package com.tencent.ysdk.module.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.hash.FileHashUtil;
import com.tencent.ysdk.libware.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
    /**
     * Static and shared by every load; soft references let the garbage collector reclaim bitmaps
     * under memory pressure, after which the file is decoded again.
     */
    private static ConcurrentHashMap imageCache = new ConcurrentHashMap();

    /**
     * Returns the cache file for the URL, downloading it first when absent; returns null when the
     * file cannot be created or the download fails.
     */
    private static File getCachedFile(String url) {
        String hashCode = FileHashUtil.hash(url);
        File cacheDir = YSDKFramework.getInstance().getAppContext().getCacheDir();

        File file = new File(cacheDir.toString(), hashCode);

        // An existing file is returned without any check; a bad one is caught later when decoding
        // fails.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            InputStream is = null;
            OutputStream fos = null;
            try {
                URLConnection conn = new URL(url).openConnection();
                is = conn.getInputStream();

                // Copies the response in 1024-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                fos = new FileOutputStream(file);

                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                // an incomplete file would otherwise be served from the cache next time
                file.delete();
            }
            return null;
        } else {
            return file;

        }
    }

    private static Bitmap loadBitmap(String url) {

        // Both a missing entry and a cleared reference fall through to the disk and network path.
        SoftReference softReference = (SoftReference) imageCache.get(url);
        Bitmap bitmap = null;
        if (null != softReference) {
            bitmap = (Bitmap) softReference.get();
        }

        if (bitmap == null) {
            bitmap = decodeCachedFile(getCachedFile(url));
            // A file that fails to decode is not stored in memory, and decodeCachedFile deletes
            // it, so the next load downloads it again.
            if (bitmap != null) {
                imageCache.put(url, new SoftReference(bitmap));
            }
        }
        return bitmap;
    }


    private static Bitmap decodeCachedFile(File file) {
        // A null file means the file could not be created or downloaded.
        if (file == null)
            return null;

        Bitmap bitmap = decodeBitmap(file);
        // an empty or cut-short cache file is no image: drop it so it is downloaded again
        if (bitmap == null)
            file.delete();
        return bitmap;
    }

    public interface LoadCallback {
        public void onLoadSuccess();

        public void onLoadFailure();
    }

    public static void load(final String url, final ImageView imageView, final LoadCallback callback) {
        // A null or empty URL fails at once on the caller's thread, without starting a task.
        if (TextUtils.isEmpty(url)) {
            Logger.debug("Image url is empty");
            if (callback != null)
                callback.onLoadFailure();
            return;
        }
        new AsyncTask() {

            @Override
            protected void onPostExecute(Object o) {

                super.onPostExecute(o);
                try {
                    // A null result, or any result that is not a Bitmap, takes the failure branch.
                    if (o != null && o instanceof Bitmap) {

                        // onPostExecute runs on the UI thread, so the ImageView can be updated
                        // here.
                        imageView.setImageBitmap((Bitmap) o);

                        if (callback != null)
                            callback.onLoadSuccess();
                    } else {
                        if (callback != null)
                            callback.onLoadFailure();
                        Logger.error("Image can`t be load");
                        Logger.error("Url:" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadBitmap(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onLoadFailure();
                }
                return bitmap;
            }
        }.execute();
    }

    private static Bitmap decodeBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Requests a full decode rather than bounds only; decodeFile returns null for a file it
        // cannot decode, and decodeCachedFile relies on that.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

}
