/*
 * Describes the connection from the active network reported by the connectivity service, and the
 * SIM operator from the telephony service. getActiveNetwork is the shared lookup. getApn and
 * getNetworkType make the same checks for no connection and Wi-Fi, and getApn falls back to
 * getNetworkType, which queries the active network a second time. Nothing is cached; every call
 * reads the system again.
 */
package com.tencent.ysdk.libware.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network facts; "" when they cannot be read (no permission, no network). */
public class NetworkUtils {

    /**
     * Null when the service is missing or the call fails, e.g. without permission to read network
     * state; callers treat null as not connected.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** MCC+MNC of the SIM's operator (e.g. "46000"). */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null operator is turned into "".
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi" on Wi-Fi, else the mobile access point name (lower case), else the network type. */
    public static String getApn(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A missing network and a disconnected one both give "".
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Lowercased, so e.g. "CMNET" becomes "cmnet"; when no extra info is present, the type
        // name such as "4g" is used instead.
        String extra = info.getExtraInfo();
        if (extra != null && extra.length() > 0) {
            return extra.toLowerCase();
        }
        return getNetworkType(context);
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" or "" when not connected. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as ethernet, are reported as
        // "mobile".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Maps the mobile subtype to a generation, e.g. NETWORK_TYPE_HSPA gives "3g" and
        // NETWORK_TYPE_LTE gives "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, mobile service carried over Wi-Fi, is counted as "4g" here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Unknown subtypes, and any not listed above, fall back to "mobile".
            default:
                return "mobile";
        }
    }
}
