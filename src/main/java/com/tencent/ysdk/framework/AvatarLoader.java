/*
 * Records each user's avatar url in a private SharedPreferences file keyed by open id, and keeps
 * decoded pictures in a memory LRU cache keyed by url. loadAvatar(openId, ...) stores the url and
 * prefetches the picture. loadAvatar(ImageView) looks up the logged-in user's url and shows the
 * cached picture or downloads it first. Downloads run one at a time on a single daemon thread, and
 * every view update is posted to the main looper. clearCache empties both the cache and the stored
 * urls.
 */
package com.tencent.ysdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.user.UserApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps each user's avatar url (open id -> url) in SharedPreferences and the downloaded pictures
 * in a small memory cache. Pictures are fetched on a background thread and set on the main thread.
 */
public class AvatarLoader {
    private static final String TAG = "YSDK_AVATAR";
    private static final String PREF_NAME = "ysdk_avatar";
    /**
     * LruCache's default sizeOf counts each entry as 1, so this caps the number of pictures, not
     * bytes; past eight, the least recently used url is evicted.
     */
    private static final int CACHE_SIZE = 8; // pictures kept in memory
    private static final int TIMEOUT_MS = 10000;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AvatarLoader instance = null;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetches run one at a time in submission order, so a second fetch of the same url finds the
     * first one's picture already cached. The thread is a daemon so it does not keep the process
     * alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "YSDK_Avatar");
            t.setDaemon(true);
            return t;
        }
    });

    private AvatarLoader() {
    }

    public static AvatarLoader getInstance() {
        if (instance == null) {
            synchronized (AvatarLoader.class) {
                if (instance == null) {
                    instance = new AvatarLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the user's avatar url and fetches the picture into the cache.
     */
    public void loadAvatar(String openId, String nickName, String pictureUrl) {
        Logger.debug(TAG, "loadAvatar openId:" + openId + " nickName:" + nickName);
        if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(pictureUrl)) {
            return;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        // apply() writes to disk later, but SharedPreferences updates its in-memory copy at once,
        // so a following getAvatarUrl already sees this url.
        prefs.edit().putString(openId, pictureUrl).apply();
        // A prefetch only: with a null view the picture is cached and nothing is shown.
        if (cache.get(pictureUrl) == null) {
            fetch(pictureUrl, null);
        }
    }

    /**
     * @return the stored avatar url of this user, "" if none
     */
    public String getAvatarUrl(String openId) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null || StringUtils.isEmpty(openId)) {
            return "";
        }
        return prefs.getString(openId, "");
    }

    /**
     * Sets the logged-in user's avatar on the view, downloading it first when it is not cached.
     */
    public void loadAvatar(ImageView view) {
        if (view == null) {
            return;
        }
        String url = getAvatarUrl(UserApi.getInstance().getLoginRecord().open_id);
        if (StringUtils.isEmpty(url)) {
            Logger.debug(TAG, "no avatar url");
            return;
        }
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            show(view, bitmap);
        } else {
            fetch(url, view);
        }
    }

    /**
     * Drops the cached pictures and the stored urls (on logout).
     */
    public void clearCache() {
        cache.evictAll();
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Returns null until the framework has an app context, and each caller treats that as nothing
     * stored: loadAvatar returns early, getAvatarUrl gives "", and clearCache empties only the
     * memory cache.
     */
    private SharedPreferences getPrefs() {
        Context context = YSDKFramework.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void fetch(final String url, final ImageView view) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker because an earlier queued fetch may have filled it;
                // a failed download caches nothing, so the next call tries again.
                Bitmap bitmap = cache.get(url);
                if (bitmap == null) {
                    bitmap = download(url);
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(url, bitmap);
                }
                if (view != null) {
                    show(view, bitmap);
                }
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Only 200 counts; any other code, such as 204 or 404, gives null and nothing is
            // cached.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "avatar download failed, http " + conn.getResponseCode());
                return null;
            }
            in = conn.getInputStream();
            // decodeStream returns null for data that is not a decodable image, and that null is
            // passed back like a failed request.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Logger.warn(TAG, "avatar is not a picture: " + url);
            }
            return bitmap;
        } catch (Exception e) {
            Logger.warn(TAG, "avatar download failed: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * An ImageView may only be changed on the main thread, so the change is always posted, even
     * from the main thread, where it then happens after the current message.
     */
    private void show(final ImageView view, final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(bitmap);
            }
        });
    }
}
