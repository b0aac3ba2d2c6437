/*
 * Reads a version string from the name of the first root asset that starts with "yyblite_", taking
 * the text between the first and second underscore. Returns "0" when no such asset exists or the
 * listing fails.
 */
package com.tencent.ysdk.framework.web;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;

public class YybVersionReader {

    public static String getYybVersion() {
        AssetManager assets = YSDKFramework.getInstance().getAppContext().getAssets();
        try {
            String[] files = assets.list("");
            if(files != null && files.length > 0) {
                int count = files.length;

                for (int index = 0; index < count; ++index) {
                    String fileName = files[index];
                    if (!TextUtils.isEmpty(fileName) && fileName.startsWith("yyblite_")) {
                        String[] split = fileName.split("_");
                        // For example, "yyblite_5_a.apk" gives "5" and "yyblite_520.apk" gives
                        // "520.apk"; "yyblite_" splits into one part, so the whole name is
                        // returned.
                        return split.length > 1 ? split[1] : fileName;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("getYYBListVersion error:" + e.getMessage());
        }

        return "0";
    }
}
