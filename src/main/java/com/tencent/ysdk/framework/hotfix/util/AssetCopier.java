/*
 * Copies one packaged asset into a file and returns true only when the whole copy finished and
 * both streams closed without an IOException.
 */
package com.tencent.ysdk.framework.hotfix.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AssetCopier {

    public static boolean copyAsset(Context context, File output, String assetName) {
        boolean result = false;

        BufferedInputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(context.getAssets().open(assetName));
            out = new BufferedOutputStream(new FileOutputStream(output));

            byte[] buffer = new byte[2048];
            // Reads up to 2048 bytes at a time, and read returns -1 at the end of the stream,
            // which ends the loop.
            for (int n; (n = in.read(buffer, 0, 2048)) > 0; ) {
                out.write(buffer, 0, n);
            }

            out.close();
            in.close();

            result = true;

        } catch (IOException e) {
            // On failure, each stream that was opened is closed and false is returned, while
            // whatever was already written stays in the output file.
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return result;
    }
}
