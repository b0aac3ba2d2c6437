package com.tencent.yybsdk.apkpatch.bsdiff;

import com.tencent.yybsdk.apkpatch.util.FileUtil;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bspatch of a BSDIFF40 patch (io.sigpipe.jbsdiff). The patch is applied in memory when made (a
 * corrupt patch throws there); writeTo then writes the new file in three parts, and after each
 * the listener hears how far it is (the whole patch has been read by then) and may stop the run.
 * BSDIFF40 carries no entry table, so deflateUpTo is never asked for.
 */
public class BsPatch {
    public final byte[] newBytes;
    public final int patchLength;

    public BsPatch(String oldPath, String patchPath) throws Exception {
        byte[] patch = FileUtil.readFile(patchPath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Patch.patch(FileUtil.readFile(oldPath), patch, out);
        this.newBytes = out.toByteArray();
        this.patchLength = patch.length;
    }

    /** true when the whole new file was written, false when the listener stopped the run. */
    public boolean writeTo(String outPath, BsPatchListener listener) throws IOException {
        int newsize = newBytes.length;
        int[] marks = {newsize / 3, (newsize / 3) * 2, newsize};
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            int written = 0;
            for (int mark : marks) {
                out.write(newBytes, written, mark - written);
                written = mark;
                if (!listener.onPatchProgress(written, newsize, patchLength, patchLength)) {
                    return false;
                }
            }
            return true;
        } finally {
            out.close();
        }
    }
}
