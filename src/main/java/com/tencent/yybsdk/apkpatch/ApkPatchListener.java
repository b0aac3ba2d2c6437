package com.tencent.yybsdk.apkpatch;

/** States: 4 paused, 6 cancelled, 7 done, 8 failed (respCode and desc say why). */
public interface ApkPatchListener {
    void onApkPatchState(ApkPatchTask task, int state, int respCode, String desc);

    void onApkPatchProgress(ApkPatchTask task, int currentLen, int totalLen);
}
