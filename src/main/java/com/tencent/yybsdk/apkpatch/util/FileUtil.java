/*
 * Helpers that delete a file or a whole folder tree depth first, and read a whole file into
 * memory.
 */
package com.tencent.yybsdk.apkpatch.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // listFiles gives null for a plain or missing file, which ends the recursion; children go
        // first because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        // The result covers only this top-level delete, so a child that failed to delete shows up
        // here as false.
        return file.delete();
    }

    public static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
