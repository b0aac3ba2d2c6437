/*
 * Stand-in for the WeChat OpenSDK's IDiffDevOAuth implementation. Written for YSDK's build and
 * tests; not the vendor's code. See DiffDevOAuthFactory for what it does.
 */
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays WeChat's QR sign-in without a phone. auth draws and saves a code image on the caller's
 * thread, then scanQrcode and confirmLogin advance the sign-in started last, and each event is
 * posted to the main thread. In the real SDK a code expires and the sign-in ends with a timeout;
 * here a sign-in never expires. It ends only through stopAuth, a newer auth or confirmLogin.
 */
final class DiffDevOAuthImpl implements IDiffDevOAuth {
    private static final String TAG = "WXDiffDevStub";
    private static final int CELLS = 21;
    private static final int CELL_PX = 6;
    private static final int MARGIN_CELLS = 2;

    /** The instance whose sign-in was started last and still runs. */
    private static DiffDevOAuthImpl current;

    private final List<OAuthListener> listeners = new CopyOnWriteArrayList<OAuthListener>();
    /** Content of the running sign-in's code; null when none runs. */
    private volatile String session;
    private boolean scanned;

    @Override
    public boolean auth(String appId, String scope, String nonceStr, String timeStamp,
            String signature, OAuthListener listener) {
        // Only appId and listener are checked here. scope, nonceStr, timeStamp and signature are
        // ignored, whereas the real SDK sends them to WeChat's server, which refuses a sign-in
        // whose signature does not match.
        if (TextUtils.isEmpty(appId) || listener == null) {
            return false;
        }
        final String started;
        synchronized (DiffDevOAuthImpl.class) {
            if (current != null) {
                current.session = null;
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            session = "wxdiffdev:" + appId + ":" + UUID.randomUUID();
            scanned = false;
            current = this;
            started = session;
        }
        final byte[] png = drawCode(started);
        final String path = save(png);
        post(new Runnable() {
            @Override
            public void run() {
                if (!started.equals(session)) {
                    return;
                }
                for (OAuthListener l : listeners) {
                    l.onAuthGotQrcode(path, png);
                }
            }
        });
        return true;
    }

    @Override
    public boolean stopAuth() {
        synchronized (DiffDevOAuthImpl.class) {
            boolean running = session != null;
            session = null;
            if (current == this) {
                current = null;
            }
            return running;
        }
    }

    @Override
    public void removeAllListeners() {
        listeners.clear();
    }

    static synchronized boolean scanCurrent() {
        final DiffDevOAuthImpl auth = current;
        if (auth == null || auth.session == null) {
            return false;
        }
        if (!auth.scanned) {
            auth.scanned = true;
            post(new Runnable() {
                @Override
                public void run() {
                    for (OAuthListener l : auth.listeners) {
                        l.onQrcodeScanned();
                    }
                }
            });
        }
        return true;
    }

    static synchronized boolean confirmCurrent(final String authCode) {
        if (!scanCurrent()) {
            return false;
        }
        final DiffDevOAuthImpl auth = current;
        auth.session = null;
        current = null;
        post(new Runnable() {
            @Override
            public void run() {
                for (OAuthListener l : auth.listeners) {
                    l.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, authCode);
                }
            }
        });
        return true;
    }

    /** A CELLS x CELLS grid, dark where a bit of SHA-256(content + "#" + n) is set, as PNG. */
    private static byte[] drawCode(String content) {
        boolean[] cells = new boolean[CELLS * CELLS];
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            int i = 0;
            for (int n = 0; i < cells.length; n++) {
                byte[] digest = sha.digest((content + "#" + n).getBytes(Charset.forName("UTF-8")));
                for (int b = 0; b < digest.length * 8 && i < cells.length; b++, i++) {
                    cells[i] = ((digest[b / 8] >> (b % 8)) & 1) != 0;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        int side = (CELLS + 2 * MARGIN_CELLS) * CELL_PX;
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int cx = x / CELL_PX - MARGIN_CELLS;
                int cy = y / CELL_PX - MARGIN_CELLS;
                boolean dark = cx >= 0 && cy >= 0 && cx < CELLS && cy < CELLS
                        && cells[cy * CELLS + cx];
                pixels[y * side + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** Writes the image to java.io.tmpdir; null when it cannot be written. */
    private static String save(byte[] png) {
        File file = new File(System.getProperty("java.io.tmpdir"), "wx_diffdev_qrcode.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(png);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "QR image not saved: " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
