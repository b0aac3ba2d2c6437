package com.tencent.yybsdk.apkpatch.bsdiff;

public interface BsPatchListener {
    /** percentage: new-file bytes written so far; offset: patch bytes read. false stops the run. */
    boolean onPatchProgress(int percentage, int newsize, int patchlen, int offset);

    /** Entries up to index of the raw output are complete and may be deflated. */
    void deflateUpTo(int index);
}
