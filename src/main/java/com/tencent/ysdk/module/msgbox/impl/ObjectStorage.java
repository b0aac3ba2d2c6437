package com.tencent.ysdk.module.msgbox.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects across runs: each is written with Java serialization, Base64-encoded,
 * into the app's SharedPreferences under its key.
 */
public class ObjectStorage {
    private static final String TAG = "YSDK MSGBOX";
    private static final String PREFS_NAME = "YSDK_MSGBOX_STORAGE";

    /**
     * The object saved under key, or null when there is none or it cannot be read back.
     */
    public static Object load(String key) {
        String stored = prefs().getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "load " + key + " failed: " + e);
            return null;
        }
    }

    /**
     * Saves value (which must be Serializable) under key, replacing what was there.
     */
    public static void save(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject((Serializable) value);
            out.close();
            prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            Logger.error(TAG, "save " + key + " failed: " + e);
        }
    }

    private static SharedPreferences prefs() {
        return YSDKFramework.getInstance().getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
