package com.tencent.ysdk.framework.hotfix.impl;

import android.content.Context;

import com.tencent.ysdk.libware.log.Logger;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads a patch dex or jar and checks that a class from it can be found. Returns false where no dex
 * can be loaded (a missing file, a file that is no dex, or a runtime without dex support).
 */
class DexLoader {

    static boolean loadDex(Context context, String dexPath, String probeClassName) {
        try {
            if (!new File(dexPath).exists()) {
                return false;
            }
            File optimizedDir = context.getDir("dex_opt", 0);
            DexClassLoader loader = new DexClassLoader(dexPath, optimizedDir.getAbsolutePath(), null,
                    context.getClassLoader());
            Class<?> probe = loader.loadClass(probeClassName);
            return probe.getClassLoader() == loader;
        } catch (Throwable e) {
            Logger.error("YSDK Fix", "loadDex failed: " + e);
            return false;
        }
    }
}
