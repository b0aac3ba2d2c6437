package com.tencent.safecloud.device.openlib;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loader of the SDK's core. The core ships encrypted as the asset moduleName and is decoded with
 * coreKey by the SDK's native library; neither that library nor the core is part of this tree
 * and no decoder is written here. So t1 only answers why the core cannot be loaded (an
 * ErrorManager code, recorded there too) and mDexClassLoader stays null.
 */
public class NativeHelper {
    public ClassLoader mDexClassLoader = null;

    public int t1(String moduleName, String coreKey, String dataDir, AssetManager assets, ClassLoader parent) {
        InputStream in = null;
        try {
            in = assets.open(moduleName);
        } catch (IOException e) {
            ErrorManager.addError(ErrorManager.eError.ERROR_T1_1, new String[]{"no module " + moduleName});
            return Integer.parseInt(ErrorManager.eError.ERROR_T1_1.code());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        ErrorManager.addError(ErrorManager.eError.ERROR_LOAD_SO, new String[]{"no native loader for " + moduleName});
        return Integer.parseInt(ErrorManager.eError.ERROR_LOAD_SO.code());
    }
}
