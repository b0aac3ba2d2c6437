package com.tencent.qqdownloader.pay.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.qqdownloader.pay.c.DeviceInfo;
import com.tencent.qqdownloader.pay.utils.PayLog;

import java.util.UUID;

/**
 * The library's per-app store (token, account id, guid) and its lookups. The licence server's URL
 * is the application's meta-data YSDK_AUTH_URL, read beside YSDK_AUTH_KEY; the store keeps the
 * application context it was last used with to read it.
 */
public class PayAccountStore {
    private static final String PREFS = "qqdownloader_pay_auth";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCOUNT_OF = "account_of_";
    private static final String KEY_GUID = "guid";
    private static final String META_AUTH_URL = "YSDK_AUTH_URL";

    private static volatile Context appContext;

    private static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** null when the package is not installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void saveToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).commit();
    }

    public static String getStoredToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    /** The id is also recorded as the account of the token stored now (saveToken comes first). */
    public static void saveAccountId(Context context, String accountId) {
        prefs(context).edit().putString(KEY_ACCOUNT_ID, accountId)
                .putString(KEY_ACCOUNT_OF + getStoredToken(context), accountId).commit();
    }

    public static String getStoredAccountId(Context context) {
        return prefs(context).getString(KEY_ACCOUNT_ID, "");
    }

    public static String getAccountIdFor(Context context, String token) {
        return prefs(context).getString(KEY_ACCOUNT_OF + token, "");
    }

    public static void setDebugMode(boolean debug) {
        PayLog.enabled = debug;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The licence server's URL ("" before the store has seen a context or without the setting). */
    public static String getAppKey() {
        Context context = appContext;
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String url = info.metaData == null ? null : info.metaData.getString(META_AUTH_URL);
            return url == null ? "" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo(context);
    }

    /** A random id made on first use and kept for this install. */
    public static synchronized String getGuid(Context context) {
        String guid = prefs(context).getString(KEY_GUID, "");
        if (guid.length() == 0) {
            guid = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_GUID, guid).commit();
        }
        return guid;
    }
}
