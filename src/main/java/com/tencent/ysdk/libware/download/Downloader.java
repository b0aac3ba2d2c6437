/*
 * Fetches a URL to a local file on one background thread, so queued downloads run one after
 * another in the order they were submitted. download only queues the work and returns at once.
 * fetch streams the body into a sibling ".tmp" file, checks its MD5 when an expected one is given,
 * and only then replaces the target. A broken or rejected download therefore never leaves a
 * partial file at localPath. Outcomes are reported only through Logger.
 */
package com.tencent.ysdk.libware.download;

import com.tencent.ysdk.libware.hash.FileHashUtil;
import com.tencent.ysdk.libware.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one at a time on a background thread. A file whose MD5 differs from the
 * expected one (when one is given) is deleted.
 */
public class Downloader {

    private static final String TAG = "YSDK_DOWNLOAD";
    private static final int TIMEOUT_MS = 30000;

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the constructed
     * object visible to threads that skip the lock.
     */
    private static volatile Downloader instance;

    /**
     * A single worker thread, so two downloads to the same path never write the same temp file at
     * once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    private Downloader() {
    }

    public void download(final URL url, final String localPath, final String expectedMd5) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url, localPath, expectedMd5);
            }
        });
    }

    private void fetch(URL url, String localPath, String expectedMd5) {
        File target = new File(localPath);
        File temp = new File(localPath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            Logger.info(TAG, "download " + url + " -> " + localPath);
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, such as 404 or 304, ends here before the temp file is
            // created.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "download failed, http status " + status + ": " + url);
                return;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before hashing so every byte is on disk; out is set to null so that finally
            // does not close it a second time.
            out.close();
            out = null;
            // A null or empty expectedMd5 skips the check. fileMd5 returns "" when the file cannot
            // be read, which never matches a non-empty hash, so such a file is deleted too.
            if (expectedMd5 != null && expectedMd5.length() > 0) {
                String md5 = FileHashUtil.fileMd5(temp);
                if (!md5.equalsIgnoreCase(expectedMd5)) {
                    Logger.error(TAG, "md5 mismatch, file deleted: " + localPath + " md5=" + md5);
                    temp.delete();
                    return;
                }
            }
            // The old target is removed first because renameTo can fail on some platforms when the
            // destination exists; from here until the rename, no file sits at localPath.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                Logger.error(TAG, "cannot move download to " + localPath);
                temp.delete();
                return;
            }
            Logger.info(TAG, "download done: " + localPath);
        } catch (Exception e) {
            Logger.error(TAG, "download failed: " + url + " " + e);
            temp.delete();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
