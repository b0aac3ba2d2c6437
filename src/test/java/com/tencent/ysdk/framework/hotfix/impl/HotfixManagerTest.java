package com.tencent.ysdk.framework.hotfix.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.tencent.ysdk.libware.hash.FileHashUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Properties;
import java.util.Scanner;

import javax.crypto.Cipher;

/**
 * HotfixManager.init with a patch list saved as PatchManager saves it: each file's md5 must match
 * the RSA "sig" (test key pair: ysdk_pubkey.pem in the test assets, the private key in the test
 * resources) and "vsig". The good jar passes both and goes to the dex loader (no dex runtime on
 * the JVM, so "0"; "1" on a device); the .so whose bytes were changed after signing is refused
 * ("3") and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class HotfixManagerTest {

    @Test
    public void signedPatchPassesTheChecksAndTamperedPatchIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A start-up in an earlier test leaves an initialised manager behind: start a fresh one.
        Field instance = HotfixManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        File jar = write(new File(context.getFilesDir(), "ysdk_patchdex.jar"), "patch jar");
        File so = new File(context.getFilesDir(), "libYSDK.so");
        JSONArray patches = new JSONArray()
                .put(item(context, "ysdk_patchdex.jar", FileHashUtil.fileMd5(jar)))
                .put(item(context, "libYSDK.so", FileHashUtil.fileMd5(write(so, "patch so"))));
        write(so, "patch so, changed");
        context.getSharedPreferences("YSDK_PATCH", 0).edit().putString("YSDK_PATCH_ITEM", patches.toString()).commit();

        HotfixManager.getInstance().init(context);

        String loadJar = (String) HotfixManager.getInstance().getResultMap().get("loadJar");
        assertTrue("jar verified, result " + loadJar, "0".equals(loadJar) || "1".equals(loadJar));
        assertEquals("3", HotfixManager.getInstance().getResultMap().get("loadSo"));
        assertFalse(so.exists());
    }

    @Test
    public void patchWhoseSignatureCannotBeReadLeavesTheDefaultLibraryLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field instance = HotfixManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        write(new File(context.getFilesDir(), "libYSDK.so"), "patch so");
        // A "sig" that is not Base64 makes the check throw.
        JSONObject so = item(context, "libYSDK.so", "").put("sig", "not Base64!");
        context.getSharedPreferences("YSDK_PATCH", 0).edit().putString("YSDK_PATCH_ITEM", new JSONArray().put(so).toString()).commit();

        HotfixManager.getInstance().init(context);

        // The JVM loads no native library; the manager must still have tried the default one.
        boolean triedDefault = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK Fix")) {
            triedDefault |= "loadDefaultSo".equals(item.msg);
        }
        assertTrue(triedDefault);
    }

    private static JSONObject item(Context context, String name, String md5) throws Exception {
        // The jar is not downloaded; the refused .so's re-download finds no server at YSDK_URL.
        Properties conf = new Properties();
        conf.load(context.getAssets().open("ysdkconf.ini"));
        return new JSONObject().put("name", name).put("type", 1).put("url", conf.getProperty("YSDK_URL") + "/patch/" + name)
                .put("sig", sign(md5)).put("vsig", FileHashUtil.md5(md5 + HotfixManager.getVersion()));
    }

    private static String sign(String md5) throws Exception {
        InputStream in = HotfixManagerTest.class.getResourceAsStream("/ysdk_test_privkey.pem");
        String pem = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("-----[A-Z ]+-----|\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(md5.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static File write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }
}
