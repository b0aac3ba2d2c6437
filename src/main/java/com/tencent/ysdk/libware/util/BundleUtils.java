package com.tencent.ysdk.libware.util;

import android.os.Bundle;

import java.util.HashMap;

public class BundleUtils {

    /** Every entry of the bundle as text; an empty map for null. */
    public static HashMap<String, String> toExtInfo(Bundle bundle) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.put(key, value == null ? "" : String.valueOf(value));
        }
        return map;
    }
}
