package com.tencent.ysdk.module.icon.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.icon.IconInterface;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconInterface;

/**
 * Red points of the menu entries (float menu rows and immersive tags). The server marks an entry
 * red with an id and a last_ts; once the user opens it, that (id, last_ts) is kept as read in
 * SharedPreferences, so the point stays off across runs until the server sends a new last_ts.
 */
public class IconStateHelper {
    public static final String TAG = "YSDK_ICON_RED_POINT";

    private static final String PREF_NAME = "ysdk_icon_red_point";

    /**
     * @return false for an entry without a red point id; otherwise true until this id has been
     * read at this lastTs
     */
    public static boolean isRedPointShowing(String id, String lastTs) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return true;
        }
        String readTs = prefs.getString(id, null);
        return readTs == null || !readTs.equals(lastTs == null ? "" : lastTs);
    }

    /**
     * Keeps (id, lastTs) as read and tells the icon and immersive icon modules that the point is off.
     */
    public static void clearRedPoint(String id, String lastTs) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        Logger.debug(TAG, "clearRedPoint id:" + id + " lastTs:" + lastTs);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(id, lastTs == null ? "" : lastTs).apply();
        }

        BaseModule icon = ModuleManager.getInstance().getModule("icon");
        if (icon instanceof IconInterface) {
            ((IconInterface) icon).notifyStateChange(id, false);
        }
        BaseModule immersiveIcon = ModuleManager.getInstance().getModule("immersiveIcon");
        if (immersiveIcon instanceof ImmersiveIconInterface) {
            ((ImmersiveIconInterface) immersiveIcon).notifyStateChange(id, false);
        }
    }

    private static SharedPreferences getPrefs() {
        Context context = YSDKFramework.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
