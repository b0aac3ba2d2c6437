package com.tencent.yybsdk.apkpatch;

import android.content.Context;

import com.tencent.yybsdk.apkpatch.util.FileUtil;

import java.io.File;

/** Each added patch id gets a work folder under files/apkpatch; removing the patch deletes it. */
class PatchFileManager {
    private File root;

    void init(Context context) {
        root = new File(context.getFilesDir(), "apkpatch");
        root.mkdirs();
    }

    void addPatch(String patchId) {
        new File(root, patchId).mkdirs();
    }

    void removePatch(String patchId) {
        FileUtil.deleteFile(new File(root, patchId).getPath());
    }
}
