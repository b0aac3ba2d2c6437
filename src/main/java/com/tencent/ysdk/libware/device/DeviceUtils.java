/*
 * Collects device and network facts as strings or ints for requests and reports. Most methods read
 * the platform anew on each call; getDeviceInfo only joins the results of other getters. The one
 * piece of state is the install id, cached in a static field after its first load from the app's
 * preferences, which is all init does; the other getters can be called in any order.
 */
package com.tencent.ysdk.libware.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.screen.ScreenUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts for request parameters and reports. Nothing here throws: a value that cannot be
 * read (no permission, no network) is "" or 0. IMEIs cannot be read by apps on current Android,
 * so they are "".
 */
public class DeviceUtils {

    private static final String TAG = "YSDK_DEVICE";
    private static final String PREFS = "ysdk_device";
    private static final String KEY_QIMEI = "qimei";

    /**
     * Volatile so the unlocked fast path sees an id written by another thread; null until the
     * first successful load.
     */
    private static volatile String qimei;

    /** Loads (or creates once) the device id kept for this install. */
    public static void init() {
        getQimei();
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getImei2(Context context) {
        return "";
    }

    public static String getQimei() {
        // Uses the framework's app context; if that is null, the answer is "" and nothing is
        // cached.
        return getQimei(YSDKFramework.getInstance().getAppContext());
    }

    /** A random 32-hex id made on first use and kept in the app's preferences. */
    public static String getQimei(Context context) {
        // Once cached, the id is returned without locking.
        if (qimei != null) {
            return qimei;
        }
        if (context == null) {
            // Nothing is cached here, so a later call with a context still loads the id.
            return "";
        }
        // The second null check inside the lock keeps two first callers from creating two
        // different ids.
        synchronized (DeviceUtils.class) {
            if (qimei == null) {
                try {
                    SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    String id = sp.getString(KEY_QIMEI, "");
                    if (id == null || id.length() == 0) {
                        // A UUID's 36 characters minus its four hyphens leave 32 hex digits; apply
                        // writes in the background while the id is cached in memory at once.
                        id = UUID.randomUUID().toString().replace("-", "");
                        sp.edit().putString(KEY_QIMEI, id).apply();
                    }
                    qimei = id;
                } catch (Exception e) {
                    Logger.error(TAG, "getQimei: " + e);
                    // Returns "" without caching, so a later call tries again.
                    return "";
                }
            }
            return qimei;
        }
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2); 0 when unknown. */
    public static int getOrientation(Context context) {
        try {
            // A null context throws here and gives 0.
            return context.getResources().getConfiguration().orientation;
        } catch (Exception e) {
            return 0;
        }
    }

    /** "width*height" in pixels. */
    public static String getResolution(Context context) {
        try {
            // E.g. a 1080 by 2340 screen gives "1080*2340"; any failure gives "".
            return ScreenUtils.getScreenWidth(context) + "*" + ScreenUtils.getScreenHeight(context);
        } catch (Exception e) {
            return "";
        }
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    public static String getIp(Context context) {
        try {
            // Interfaces are scanned in the order the system lists them and the first match wins,
            // so with two live interfaces the one listed first is reported.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte raw address selects IPv4; IPv6 addresses have 16 bytes and are
                    // skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getIp: " + e);
        }
        return "";
    }

    /** The wlan0 hardware address as "aa:bb:cc:dd:ee:ff"; "" when it cannot be read. */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            // No wlan0 interface, or no readable address, gives "".
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking with 0xff turns the signed byte into 0-255, so byte -1 prints "ff"
                // instead of the sign-extended "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "key=value" pairs joined with '&'. */
    public static String getDeviceInfo(Context context) {
        // No trailing '&' follows the last pair; when getResolution fails the string ends with
        // "resolution=".
        StringBuilder sb = new StringBuilder();
        sb.append("brand=").append(Build.BRAND).append('&');
        sb.append("model=").append(getDeviceModel()).append('&');
        sb.append("os=").append(getOsVersion()).append('&');
        sb.append("sdk=").append(getSdkVersion()).append('&');
        sb.append("resolution=").append(getResolution(context));
        return sb.toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** Surface.ROTATION_0..ROTATION_270 (0-3) of the default display. */
    public static int getRotation(Context context) {
        try {
            // A null context or a missing window service throws here and gives 0.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getRotation();
        } catch (Exception e) {
            return 0;
        }
    }
}
