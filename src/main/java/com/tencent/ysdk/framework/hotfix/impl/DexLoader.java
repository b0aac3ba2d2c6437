package com.tencent.ysdk.framework.hotfix.impl;

import android.content.Context;

import com.tencent.ysdk.libware.log.Logger;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

/**
 * Puts a patch dex or jar in front of the app class loader's own dex elements, so that its classes are
 * found before the app's. Returns false where no dex can be loaded (a missing file, a file that holds no
 * dex or not the probe class, or a class loader that is no BaseDexClassLoader).
 */
class DexLoader {

    static boolean loadDex(Context context, String dexPath, String probeClassName) {
        try {
            ClassLoader appLoader = context.getClassLoader();
            if (!new File(dexPath).exists() || !(appLoader instanceof BaseDexClassLoader)) {
                return false;
            }
            File optimizedDir = context.getDir("dex_opt", Context.MODE_PRIVATE);
            DexClassLoader loader = new DexClassLoader(dexPath, optimizedDir.getAbsolutePath(), null,
                    appLoader.getParent());
            if (loader.loadClass(probeClassName).getClassLoader() != loader) {
                return false;
            }
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object appPathList = pathListField.get(appLoader);
            Field elementsField = appPathList.getClass().getDeclaredField("dexElements");
            elementsField.setAccessible(true);
            Object patchElements = elementsField.get(pathListField.get(loader));
            Object appElements = elementsField.get(appPathList);
            int patchCount = Array.getLength(patchElements);
            int appCount = Array.getLength(appElements);
            Object joined = Array.newInstance(appElements.getClass().getComponentType(), patchCount + appCount);
            System.arraycopy(patchElements, 0, joined, 0, patchCount);
            System.arraycopy(appElements, 0, joined, patchCount, appCount);
            elementsField.set(appPathList, joined);
            return true;
        } catch (Throwable e) {
            Logger.error("YSDK Fix", "loadDex failed: " + e);
            return false;
        }
    }
}
