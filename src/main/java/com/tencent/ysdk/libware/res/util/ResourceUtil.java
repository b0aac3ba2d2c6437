/*
 * Maps a resource name and type to its integer id in the app's own package, using the context held
 * by YSDKFramework; each public getter fixes the type. A result of 0 means there is no such
 * resource or no context yet, and it is always logged as an error.
 */
package com.tencent.ysdk.libware.res.util;

import android.content.Context;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;

/** Resource ids looked up by name in the app's package; 0 when not found. */
public class ResourceUtil {

    private static final String TAG = "YSDK_RES";

    private static int getIdentifier(String name, String type) {
        Context context = YSDKFramework.getInstance().getAppContext();
        // A null name is reported with the same no-context message; either case returns 0 without
        // a lookup.
        if (context == null || name == null) {
            Logger.error(TAG, "no context for resource " + type + "/" + name);
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Logger.error(TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getArrayId(String name) {
        return getIdentifier(name, "array");
    }
}
