/*
 * Static helpers used by the SDK: an empty-string test, the module name built from SCInterface's
 * version, and lookups of the package version name, the current process name and an MD5 of the
 * app's first signing certificate, plus a copy of an asset into app storage. The version,
 * certificate and asset helpers catch their own failures and return null or "" with a log line or
 * stack trace instead of throwing.
 */
package com.tencent.safecloud.device.openlib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.tencent.safecloud.device.SCInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckUtils {
    /**
     * 检测字符串是否为空
     *
     * @param tmp 待检测的字符串
     * @return 是否为空
     */
    public static boolean isNullStr(String tmp) {
        // Only null and "" count as empty; a whitespace-only string such as " " does not.
        return null == tmp || "".equals(tmp);

    }

    /**
     * 获取moduleName, 比如：safecloud_model_2_4_2。
     *
     * @return 返回模块的名称
     */

    public static String getModelName() {
        // Example: version "2.4.2" gives "safecloud_model_2_4_2".
        return "safecloud_model_" + SCInterface.instance.getSDKVersion().replace(".", "_");
    }


    /**
     * 获取包名和版本名
     *
     * @param context 上下文
     * @return 返回 包名_版本名，失败返回null
     */
    public static String getVersionName(Context context) {
        String versionName = null;

        try {
            String pName = context.getPackageName();
            // Example: package "com.example.app" with version name "1.0" gives
            // "com.example.app_1.0"; any exception leaves the result null.
            versionName = pName + "_"
                    + context.getPackageManager().getPackageInfo(pName, 0).versionName;
        } catch (Exception e) {
            LogUtil.e("package name" + ErrorManager.catchMsg(e), e);
        }

        return versionName;
    }

    /**
     * 获取进程名
     *
     * @param context 上下文
     * @return 返回进程名
     */
    public static String getProcessName(Context context) {
        // Stays "" when no running process matches the current pid.
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }

        return processName;
    }

    /**
     * 获取APP签名，做签名校验。
     *
     * @param context context 上下文
     * @return 返回APP签名
     */
    public static String getAppCert(Context context) {

        PackageInfo packageInfo = null;
        String pName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String result = "";
        try {
            packageInfo = pm.getPackageInfo(pName,
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; an empty signature array throws into the catch,
            // leaving "".
            byte[] bts = packageInfo.signatures[0].toByteArray();
            result = CheckUtils.getMD5(bts);
        } catch (Exception e) {
            LogUtil.e("verify cert:" + ErrorManager.catchMsg(e), e);
        }
        return result;
    }

    public static String getAssetFile(Context context, String filePathName,
                                      String toPath) {
        // A null or empty target falls back to the app's files directory.
        if (toPath == null || toPath.equals("")) {
            toPath = context.getFilesDir().toString();
        }
        // Example: toPath null and asset "core.bin" give filesDir + "/core.bin"; an asset name
        // containing folders needs those folders to exist, or opening the output stream fails.
        toPath += File.separator + filePathName;
        File desFile = new File(toPath);
        InputStream is = null;
        FileOutputStream out = null;
        FileChannel fc = null;

        try {

            if (desFile.exists()) {
                // The old file is removed first so the copy starts from a fresh file.
                desFile.delete();
            }
            int len = 0;
            is = context.getResources().getAssets()
                    .open(filePathName, AssetManager.ACCESS_RANDOM);
            out = new FileOutputStream(desFile);
            fc = out.getChannel();

            byte[] buffer = new byte[8192];
            while ((len = is.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Forces the written bytes to storage before the path is returned, so whoever opens
            // the file next sees the full content.
            fc.force(true);
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
            // Any IO failure gives the caller null, and a partly written file may stay at the
            // target.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return toPath;
    }


    private static String getMD5(byte[] source) {
        if (source == null) {
            return "";
        }

        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(source);
            // BigInteger to Hex String
            BigInteger bi = new BigInteger(1, md.digest());
            md5 = bi.toString(16).toLowerCase();
            // toString(16) drops leading zeros; a digest starting with byte 0x0a gives 31 digits,
            // and one "0" is added to reach 32.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("md5 error！" + ErrorManager.catchMsg(e), e);
        }
        // Stays "" if MD5 is unavailable.
        return md5;
    }
}
