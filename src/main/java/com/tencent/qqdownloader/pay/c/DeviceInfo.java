/*
 * Reads one device field per getter, on each call. The IMEI, IMSI, MAC and Android id getters
 * catch any exception and map null to "" through nz, so a denied permission or a missing service
 * yields "". Model, SDK level and screen size come straight from Build and the display metrics,
 * without a catch. generatePseudoId needs no context and depends only on build constants.
 */
package com.tencent.qqdownloader.pay.c;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device fields sent with the licence request. Values the system will not give (no permission,
 * no service) are "", never null.
 */
public class DeviceInfo {
    /**
     * Kept as given; only getMac switches to the application context.
     */
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public String getImei() {
        try {
            return nz(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getImsi() {
        try {
            return nz(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getMac() {
        try {
            // The Wi-Fi service is taken from the application context rather than from the context
            // passed in.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return nz(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroidId() {
        try {
            return nz(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public String getModule() {
        return nz(Build.MODEL);
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Pixel size from the current display metrics; height and width follow the current
     * orientation.
     */
    public int getDeviceHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public int getDeviceWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** An id from the build fields: the same for every install on one device model and build. */
    public static String generatePseudoId() {
        // Concatenation order matters: reordering the fields changes every id produced.
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL
                + Build.PRODUCT + Build.FINGERPRINT;
        // nameUUIDFromBytes makes a name-based (MD5) UUID, so identical field strings always give
        // the same id; getBytes uses the platform default charset.
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
