/*
 * Installs an APK bundled in the app's assets. installApk first checks that external-storage write
 * permission is already granted. It then copies the named asset to the external storage root and
 * starts an install intent for that copy. The copy step signals failure only by leaving no file
 * behind, so installApk tests whether the file exists instead of expecting an exception. On
 * Android N and later the file is passed as a content URI from YYBInstallFileProvider, whose
 * authority is the package name plus ".installfileprovider"; older versions get a plain file URI.
 */
package com.tencent.ysdk.framework.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.tencent.ysdk.libware.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ApkInstaller {

    /**
     * Only checks WRITE_EXTERNAL_STORAGE and never requests it, so the caller must have obtained
     * the permission beforehand or installApk returns false.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logger.log("获取文件读写权限Fail");
            return false;
        }
        Logger.log("获取文件读写权限Success");
        return true;
    }

    /**
     * Writes the asset of that name to the storage root, replacing a file of the same name. On a
     * copy error the partly written file is deleted, so the returned file does not exist.
     */
    private static File copyAssetToStorage(Context context, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
        InputStream is = null;
        FileOutputStream os = null;
        if (file.exists()) {
            // Clears any earlier copy of the same name before the new bytes are written.
            file.delete();
        }
        try {
            is = context.getAssets().open(fileName);
            os = new FileOutputStream(file);
            file.createNewFile();
            int count = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean installApk(Activity activity, String fileName) {
        Intent intent;
        if (!checkStoragePermission(activity)) {
            return false;
        } else {
            File file = copyAssetToStorage(activity, fileName);
            // Existence is the only success signal from the copy, because the copy deletes its
            // file on any error.
            if (file != null && file.exists()) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 a file URI cannot be handed to another app, so a content URI
                    // from the provider is used and the installer gets read access through the
                    // grant flag below.
                    uri = YYBInstallFileProvider.getUriForFile(activity, activity.getApplication().getPackageName() + ".installfileprovider", file);
                    intent.setAction("android.intent.action.INSTALL_PACKAGE");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                    intent.setAction(Intent.ACTION_VIEW);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");

                activity.startActivity(intent);

                return true;
            } else {
                return false;
            }
        }
    }

}
