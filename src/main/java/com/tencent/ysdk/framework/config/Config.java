package com.tencent.ysdk.framework.config;

import android.content.Context;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The game's settings from assets/ysdkconf.ini (java.util.Properties format), read once by
 * init() through the framework's app context. Before init, or without the file, every read
 * returns its default.
 */
public class Config {
    private static final String TAG = "YSDK_CONFIG";
    private static final String FILE_NAME = "ysdkconf.ini";

    private static volatile Properties props = new Properties();

    public static void init() {
        Properties loaded = new Properties();
        InputStream is = null;
        try {
            Context context = YSDKFramework.getInstance().getAppContext();
            is = context.getResources().getAssets().open(FILE_NAME);
            loaded.load(is);
        } catch (Exception e) {
            Logger.error(TAG, "read " + FILE_NAME + " failed: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        props = loaded;
    }

    /**
     * The trimmed value, or def when the key is absent or empty.
     */
    public static String readConfig(String key, String def) {
        String value = props.getProperty(key);
        if (value == null || value.trim().length() == 0) {
            return def;
        }
        return value.trim();
    }

    /**
     * The value as an int, or def when it is absent or not a number.
     */
    public static int readConfig(String key, int def) {
        String value = readConfig(key, null);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, key + " is not a number: " + value);
            return def;
        }
    }

    /**
     * true/1 switch on, false/0 switch off (case ignored); anything else gives def.
     */
    public static boolean isSwitchEnabled(String key, boolean def) {
        String value = readConfig(key, null);
        if (value == null) {
            return def;
        }
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return def;
    }

    public static void printAllConfig() {
        Properties current = props;
        for (String key : new TreeSet<String>(current.stringPropertyNames())) {
            Logger.info(TAG, key + "=" + current.getProperty(key));
        }
    }
}
