/*
 * Static helpers for DAO subclasses that fill ContentValues and read Cursor columns, either as
 * plain values or through a shared DataCrypto. The cipher is built on first use from a key that
 * KeyHelper derives from the device IMEI, and is cached in the static crypto field for later
 * calls. Writes store the plain value when encryption fails or yields nothing. Reads return the
 * stored text when decryption fails, so a column may hold either form.
 */
package com.tencent.ysdk.framework.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.crypto.DataCrypto;
import com.tencent.ysdk.crypto.KeyHelper;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.util.StringUtils;

/**
 *  提供加解密数据库的基本方法
 *
 */
public abstract class BaseDao {
    /**
     * 加解密工具
     */
    protected static DataCrypto crypto;

    /**
     * 将明文存入
     *
     * @param values 要存放数据的contentvalue
     * @param key    要存放数据的列的key
     * @param value  要存放的数据
     */
    protected static void putPlain(ContentValues values, String key, String value) {
        // Null and empty strings are both stored as "", so the column is never left null by this
        // helper.
        if (StringUtils.isEmpty(value)) {
            values.put(key, "");
        } else {
            values.put(key, value);
        }
    }

    protected static void putInt(ContentValues values, String key, int value) {
        values.put(key, value);
    }

    protected static void putLong(ContentValues values, String key, long value) {
        values.put(key, value);
    }

    /**
     * 存入加密后的密文（先对value加密），key为列名
     *
     * @param values 要存放数据的contentvalue
     * @param key    要存放数据的列的key
     * @param value  要加密的数据
     */
    protected static void putEncrypted(ContentValues values, String key, String value) {
        if (StringUtils.isEmpty(value)) {
            values.put(key, "");
        } else {
            try {
                // Encodes with the platform default charset, which new String in
                // getDecryptedString also uses.
                String str = getCrypto().encrypt(value.getBytes());
                if (!StringUtils.isEmpty(str)) {
                    values.put(key, str);
                } else {
                    values.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                values.put(key, value);
            }
        }
    }

    /**
     * 取出key指定列的内容
     *
     * @param cursor cursor
     * @param key    列名
     * @return 返回列的内容；
     */
    protected static String getString(Cursor cursor, String key) {
        return cursor.getString(cursor.getColumnIndex(key));
    }

    /**
     * 取出key指定列的内容
     *
     * @param cursor cursor
     * @param key    列名
     * @return 返回列的内容；
     */
    protected static long getLong(Cursor cursor, String key) {
        return cursor.getLong(cursor.getColumnIndex(key));
    }

    /**
     * 取出key指定列的内容并解密
     *
     * @param cursor cursor
     * @param key    列名
     * @return 返回解密后的结果；
     */
    protected static String getDecryptedString(Cursor cursor, String key) {
        String encoded = cursor.getString(cursor.getColumnIndex(key));
        if (!StringUtils.isEmpty(encoded)) {
            try {
                byte[] ret = getCrypto().decrypt(encoded);
                // A null decrypt result is treated as unencrypted text, and the stored text is
                // returned as-is.
                if (ret == null) {
                    return encoded;
                }
                return new String(ret);
            } catch (Exception e) {
                e.printStackTrace();
                return encoded;
            }
        }
        return encoded;
    }

    /**
     * 获取密钥，密钥采用的是手机的imei作为密钥生成算法的种子；
     *
     * @return 生成的密钥，失败时为空数组
     */
    protected static byte[] getKey() {
        String imei;
        try {
            // Any failure getting the IMEI falls back to an empty seed instead of aborting.
            imei = DeviceUtils.getImei(YSDKFramework.getInstance().getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        // Left as an empty array when key generation throws.
        byte[] key = new byte[0];
        try {
            key = KeyHelper.generateKey(imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 获取加解密工具
     *
     * @return 如果生成成功返回工具，否则返回null
     */
    protected static DataCrypto getCrypto() {
        try {
            // Built once and reused; if the constructor throws, crypto stays null and the next
            // call tries again.
            if (crypto == null) {
                crypto = new DataCrypto(getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crypto;
    }
}
