/*
 * Holds one patch job's three file paths and a PatchSession created from its id; the id is read
 * back through the session, and toString lists the id and paths for logs.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.model.PatchSession;

/** One patch: the old file, the bsdiff patch file and the new file to write. */
public class ApkPatchTask {
    public final PatchSession session;
    public final String oldFilePath;
    public final String patchFilePath;
    public final String newFilePath;

    /**
     * Paths are kept exactly as given; nothing here checks that the files exist.
     */
    public ApkPatchTask(String patchId, String oldFilePath, String patchFilePath, String newFilePath) {
        this.session = new PatchSession(patchId);
        this.oldFilePath = oldFilePath;
        this.patchFilePath = patchFilePath;
        this.newFilePath = newFilePath;
    }

    public String getPatchId() {
        return session.getPatchId();
    }

    @Override
    public String toString() {
        return "ApkPatchTask{id=" + getPatchId() + ", old=" + oldFilePath + ", patch=" + patchFilePath
                + ", new=" + newFilePath + "}";
    }
}
