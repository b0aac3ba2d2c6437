/*
 * Bootstraps hot patching at startup. init loads a bundled dex from assets, reads a JSON patch
 * list kept in private preferences, and then either loads the stock native library or hands off to
 * parsePatch and applyPatch, which keep one jar entry and one .so entry and then load, delete or
 * download each. Before loading, loadPatchJar and loadPatchSo compare the file's MD5 with the
 * RSA-decrypted signature, and an MD5 of that value plus getVersion with versionSignature; a
 * mismatch deletes the file and may queue a download. A skip flag persisted in the same
 * preferences carries a failure into the next init, which then loads only the default library.
 * Outcome codes collect in mResultMap.
 */
package com.tencent.ysdk.framework.hotfix.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.tencent.ysdk.framework.hotfix.PatchInfo;
import com.tencent.ysdk.framework.hotfix.util.AssetCopier;
import com.tencent.ysdk.framework.hotfix.util.RsaDecryptor;
import com.tencent.ysdk.libware.download.Downloader;
import com.tencent.ysdk.libware.hash.FileHashUtil;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton; init must run before the path getters, because they dereference
 * mContext.
 */
public class HotfixManager {
    private Context mContext = null;
    private SharedPreferences mPrefs = null;
    /**
     * Last entry whose name ends in "jar"; when null, applyPatch returns before the jar step.
     */
    private PatchInfo mJarPatch = null;
    /**
     * Set when a jar entry existed but failed verification, loading or hashing; getPatchState
     * reads it.
     */
    private boolean mJarLoadFailed = false;
    private PatchInfo mSoPatch = null;
    /**
     * Seeded from the persisted YSDK_PATCH_RESULT flag and set again by loadPatchSo when a .so
     * fails its version check or link; when true at init the patch list is not applied.
     */
    private boolean mShouldSkipLoadPatchSoNextTime = false;
    public static long myInitTime = 0;
    private static volatile HotfixManager mInstance = null;
    private boolean mLoadDefaultDexIsOK = false;
    /**
     * String status codes such as defaultDex, hasFix, skipFix, loadSo and loadJar; "1" marks
     * success and other digits name the failing branch.
     */
    private HashMap mResultMap = new HashMap();
    private boolean hasInited = false;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static HotfixManager getInstance() {
        if (mInstance == null) {
            synchronized (HotfixManager.class) {
                if (mInstance == null) {
                    mInstance = new HotfixManager();
                }
            }
        }
        return mInstance;
    }

    public Context getContext() {
        return this.mContext;
    }

    public void init(Context context) {
        Log.d("YSDK Fix", "init start");
        // A second call returns early, so a different context passed later is ignored.
        if (this.hasInited) {
            Log.e("YSDK Fix", "fix has been init");
            return;
        }
        this.hasInited = true;
        this.mContext = context;
        myInitTime = System.currentTimeMillis();
        // Logging is set up first because every later step logs; it reads assets through
        // getContext, so mContext must be assigned before this call.
        initLogConfig(this.mContext);
        this.mPrefs = context.getSharedPreferences("YSDK_PATCH", Context.MODE_PRIVATE);
        // On API 9 and below nothing is loaded, yet the skip flag is still rewritten after this
        // branch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            Logger.info("YSDK Fix", "SDK_INT is low:" + Build.VERSION.SDK_INT);
        } else {
            try {
                // The bundled dex is copied from assets into the private dex directory on each
                // init; whether it loads decides, below API 20, if the jar patch step runs.
                File localDex = new File(this.mContext.getDir("dex", Context.MODE_PRIVATE), "ysdk_hackdex.jar");
                AssetCopier.copyAsset(this.mContext, localDex, "ysdk_hackdex.jar");
                this.mLoadDefaultDexIsOK = DexLoader.loadDex(this.mContext, localDex.getAbsolutePath(), "com.tencent.ysdk.framework.hotfix.impl.Fix");
                this.mResultMap.put("defaultDex", this.mLoadDefaultDexIsOK ? "1" : "0");
                String patchInfoString = getPatchItem();
                // Without the key the flag keeps its false default.
                if (this.mPrefs.contains("YSDK_PATCH_RESULT")) {
                    this.mShouldSkipLoadPatchSoNextTime = this.mPrefs.getBoolean("YSDK_PATCH_RESULT", false);
                }
                Logger.debug("YSDK_DOCTOR", "mShouldSkipLoadPatchSoNextTime current value:" + this.mShouldSkipLoadPatchSoNextTime);
                if (StringUtils.isEmpty(patchInfoString)) {
                    this.mResultMap.put("hasFix", "0");
                    Logger.info("YSDK Fix", "patchInfo is null");
                    loadDefaultSo();
                } else {
                    this.mResultMap.put("hasFix", "1");
                    printPatchInfo();
                    // A failure recorded by the previous run takes precedence over the stored
                    // list, so only the default library loads.
                    if (this.mShouldSkipLoadPatchSoNextTime) {
                        Logger.info("YSDK_DOCTOR", "last patch is bas skipped");
                        loadDefaultSo();
                        this.mResultMap.put("skipFix", "1");
                    } else {
                        parsePatch(patchInfoString);
                        applyPatch();
                        this.mResultMap.put("skipFix", "0");
                    }
                }
            } catch (Exception e) {
                Logger.info("YSDK Fix", "init Exception");
                e.printStackTrace();
            }
        }
        // Persists the outcome for the next run: any nonzero state, such as 2 after a jar failure
        // or 4 after a .so link error, makes the next init skip the patch. A run that skipped
        // returns 4 here and writes true again, so in this code the flag stays set once written.
        setSkipPatchNextTime(getPatchState() > 0);
        testResult();
        Logger.info("YSDK Fix", "init end");
    }

    /**
     * Uses commit, not apply, so the flag is written synchronously before init returns; reopens
     * preferences if init never got that far.
     */
    protected void setSkipPatchNextTime(boolean shouldSkip) {
        Logger.debug("YSDK_DOCTOR", "setSkipPatchNextTime current value:" + shouldSkip);
        Logger.debug("YSDK_DOCTOR", "setSkipPatchNextTime origin value:" + this.mShouldSkipLoadPatchSoNextTime);
        if (null == this.mPrefs) {
            this.mPrefs = getContext().getSharedPreferences("YSDK_PATCH", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putBoolean("YSDK_PATCH_RESULT", shouldSkip);
        editor.commit();
    }

    /**
     * Priority order: the skip flag first (4), then a failed jar (2, or 3 together with needSO),
     * then needSO alone (1), otherwise 0.
     */
    public int getPatchState() {
        if (this.mShouldSkipLoadPatchSoNextTime) {
            return 4;
        }
        boolean needJar = null != this.mJarPatch && this.mJarLoadFailed;
        boolean needSO = null != this.mSoPatch && this.mShouldSkipLoadPatchSoNextTime;
        if (needJar) {
            return needSO ? 3 : 2;
        }
        if (needSO) {
            return 1;
        }
        return 0;
    }

    public static String getVersion() {
        return "1.6.0";
    }

    public static String getVersionTag() {
        return "Tag_YSDK_1.6.0.b-2d4b9f796a894897bb1dbacd897180fd_2d34055";
    }

    /**
     * Reflectively creates FixInfo and logs the string from testFix, showing which dex supplied
     * that class after patching; any failure is only logged.
     */
    private void testResult() {
        try {
            Logger.info("YSDK Fix", "testResult");
            Class clazz = Class.forName("com.tencent.ysdk.framework.hotfix.FixInfo");
            Object fixobj = clazz.newInstance();
            String dex = (String) clazz.getDeclaredMethod("testFix").invoke(fixobj);
            Logger.info("YSDK Fix", "YSDK DEX:" + dex);
            Logger.info("YSDK Fix", "YSDK Origion Version:" + getVersion());
            Logger.info("YSDK Fix", "YSDK Origion Tag:" + getVersionTag());
        } catch (Exception e) {
            Logger.info("YSDK Fix", "testResult Exception");
            e.printStackTrace();
        }
    }

    private boolean checkFileExist(String path) {
        Logger.info("YSDK Fix", "checkFileExist");
        File f = new File(path);
        if (f.exists()) {
            Logger.info("YSDK Fix", "File exists:" + f.getAbsolutePath());
            return true;
        }
        Logger.info("YSDK Fix", "File not found:" + path);
        return false;
    }

    /**
     * Catches Throwable because a missing or incompatible library raises UnsatisfiedLinkError,
     * which is an Error and not an Exception.
     */
    private void loadDefaultSo() {
        Logger.info("YSDK Fix", "loadDefaultSo");
        try {
            System.loadLibrary("YSDK");
            Logger.info("YSDK Fix", "YSDKSo module is OK");
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.info("YSDK Fix", "YSDKSo module is bad");
        }
    }

    /**
     * Verifies an existing .so in two steps, loads it or falls back to the default library, and
     * re-downloads when the file is absent or did not pass the MD5 check.
     */
    private void loadPatchSo() {
        boolean needDownloadAgain;
        Logger.info("YSDK Fix", "loadPatchSo");
        File f = new File(getSoPatchPath());
        if (f.exists()) {
            try {
                String localFileMd5 = FileHashUtil.fileMd5(f);
                // The signature decrypts to the expected MD5 hex string; the comparison ignores
                // case.
                String cloudFileMd5 = RsaDecryptor.decrypt(this.mSoPatch.signature);
                if (localFileMd5.equalsIgnoreCase(cloudFileMd5)) {
                    Logger.info("YSDK Fix", "file exist:" + this.mSoPatch.patchName);
                    // Ties the file to this build: MD5 of the cloud MD5 joined with getVersion, so
                    // a patch signed for another version string fails here.
                    String localFileSign = FileHashUtil.md5(cloudFileMd5 + getVersion());
                    if (localFileSign.equalsIgnoreCase(this.mSoPatch.versionSignature)) {
                        Logger.info("YSDK Fix", "file is ok, try to load");
                        System.load(f.getAbsolutePath());
                        this.mResultMap.put("loadSo", "1");
                        needDownloadAgain = false;
                    } else {
                        Logger.debug("YSDK Fix", "file is bad, version is not good");
                        needDownloadAgain = true;
                        f.delete();
                        loadDefaultSo();
                        // Flags the patch as bad, so getPatchState returns 4 and the next init
                        // skips it; no re-download follows for this case.
                        this.mShouldSkipLoadPatchSoNextTime = true;
                        this.mResultMap.put("loadSo", "2");
                    }
                } else {
                    Logger.debug("YSDK Fix", "file is bad, sig is bad");
                    f.delete();
                    loadDefaultSo();
                    needDownloadAgain = true;
                    this.mResultMap.put("loadSo", "3");
                }
            } catch (UnsatisfiedLinkError e) {
                Logger.info("YSDK Fix", "load so  is bad,so is not good");
                this.mShouldSkipLoadPatchSoNextTime = true;
                f.delete();
                loadDefaultSo();
                needDownloadAgain = false;
                e.printStackTrace();
                this.mResultMap.put("loadSo", "0");
            } catch (Exception e1) {
                e1.printStackTrace();
                loadDefaultSo();
                needDownloadAgain = true;
            }
        } else {
            needDownloadAgain = true;
            Logger.info("YSDK Fix", "File not found");
        }
        // Runs after every branch above that set the flag; errors here are only printed, so init
        // continues.
        if (needDownloadAgain) {
            try {
                String cloudSign = RsaDecryptor.decrypt(this.mSoPatch.signature);
                Downloader.getInstance().download(new URL(this.mSoPatch.url), getSoPatchPath(), cloudSign);
            } catch (Exception e12) {
                e12.printStackTrace();
            }
        }
    }

    public String getJarPatchPath() {
        // The jar lives in the app's private files directory, separate from the dex directory used
        // for the bundled dex.
        return this.mContext.getFilesDir().getAbsolutePath() + "/" + "ysdk_patchdex.jar";
    }

    public String getSoPatchPath() {
        // Builds the file name libYSDK.so, the same library name that loadDefaultSo passes to
        // System.loadLibrary.
        return this.mContext.getFilesDir().getAbsolutePath() + "/lib" + "YSDK" + ".so";
    }

    /**
     * Same two-step check as loadPatchSo, but it loads through DexLoader and records failures in
     * mJarLoadFailed.
     */
    private void loadPatchJar() {
        boolean needDownloadAgain;
        String localFileSign;
        Logger.info("YSDK Fix", "loadPatchJar");
        File f = new File(getJarPatchPath());
        try {
            if (f.exists()) {
                String localFileMd5 = FileHashUtil.fileMd5(f);
                String cloudFileMd5 = RsaDecryptor.decrypt(this.mJarPatch.signature);
                if (localFileMd5.equalsIgnoreCase(cloudFileMd5)) {
                    Logger.info("YSDK Fix", "file exist:" + this.mJarPatch.patchName);
                    localFileSign = FileHashUtil.md5(cloudFileMd5 + getVersion());
                    if (localFileSign.equalsIgnoreCase(this.mJarPatch.versionSignature)) {
                        Logger.info("YSDK Fix", "file is ok, try to load");
                        // Names FixInfo, the class that testResult later reads back to report the
                        // active dex.
                        boolean fixResult = DexLoader.loadDex(this.mContext, f.getAbsolutePath(), "com.tencent.ysdk.framework.hotfix.FixInfo");
                        if (fixResult) {
                            Logger.info("fixResult is ok");
                            this.mResultMap.put("loadJar", "1");
                            needDownloadAgain = false;
                        } else {
                            // A load failure deletes the file without re-downloading; the
                            // resulting state 2 makes the next init skip the patch.
                            this.mJarLoadFailed = true;
                            Logger.debug("fixResult is bad");
                            f.delete();
                            this.mResultMap.put("loadJar", "0");
                            needDownloadAgain = false;
                        }
                    } else {
                        this.mJarLoadFailed = true;
                        Logger.debug("YSDK Fix", "file is bad, version is not good");
                        Logger.debug("YSDK Fix", "vsig:" + localFileSign);
                        Logger.debug("YSDK Fix", "cloud vsig:" + this.mJarPatch.versionSignature);
                        f.delete();
                        this.mResultMap.put("loadJar", "2");
                        needDownloadAgain = false;
                    }
                } else {
                    // An MD5 mismatch deletes the file and queues a fresh download without marking
                    // the jar as failed, so this alone leaves getPatchState at 0.
                    Logger.info("YSDK Fix", "cloud md5 is bad,cloudFileMd5:" + cloudFileMd5 + ";fileMd5:" + localFileMd5);
                    f.delete();
                    this.mResultMap.put("loadJar", "3");
                    needDownloadAgain = true;
                }
            } else {
                Logger.info("YSDK Fix", "file not exist");
                needDownloadAgain = true;
            }
        } catch (Exception e) {
            // Any exception counts as a jar failure, removes a partial file and queues a download.
            e.printStackTrace();
            this.mJarLoadFailed = true;
            needDownloadAgain = true;
            if (f.exists()) {
                f.delete();
            }
            this.mResultMap.put("loadJar", "0");
        }
        if (needDownloadAgain) {
            try {
                Logger.info("YSDK Fix", "download new file ");
                String cloudSign = RsaDecryptor.decrypt(this.mJarPatch.signature);
                Downloader.getInstance().download(new URL(this.mJarPatch.url), getJarPatchPath(), cloudSign);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Handles the .so entry before the jar: type 1 or 3 loads an existing file or downloads it,
     * type 2 removes the local file, and any other type is recorded as badUpdateType.
     */
    private void applyPatch() {
        try {
            if (null != this.mSoPatch) {
                String SoPath = getSoPatchPath();
                if (1 == this.mSoPatch.type || 3 == this.mSoPatch.type) {
                    if (checkFileExist(SoPath)) {
                        loadPatchSo();
                    } else {
                        Logger.error("YSDK Fix", "file not exist");
                        // With no file present, the stock library still serves this run while the
                        // patch downloads for a later run.
                        loadDefaultSo();
                        String cloudSign = RsaDecryptor.decrypt(this.mSoPatch.signature);
                        Downloader.getInstance().download(new URL(this.mSoPatch.url), SoPath, cloudSign);
                    }
                } else if (2 == this.mSoPatch.type) {
                    // Removal only deletes the file; no library is loaded on this branch.
                    new File(SoPath).delete();
                } else {
                    Logger.error("YSDK Fix", "unknow file update type:" + this.mSoPatch.type);
                    this.mResultMap.put("loadFix", "badUpdateType:" + this.mSoPatch.type);
                }
            } else {
                Logger.info("YSDK Fix", "not so fix");
                loadDefaultSo();
            }
            Logger.info("YSDK Fix", "mLoadDefaultDexIsOK:" + this.mLoadDefaultDexIsOK);
            if (null == this.mJarPatch) {
                return;
            }
            // KITKAT_WATCH is API 20; below it the jar applies only if the bundled dex loaded in
            // init.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH || this.mLoadDefaultDexIsOK) {
                String JarPath = getJarPatchPath();
                if (1 == this.mJarPatch.type || 3 == this.mJarPatch.type) {
                    if (checkFileExist(JarPath)) {
                        loadPatchJar();
                    } else {
                        Logger.error("YSDK Fix", "file not exist");
                        String cloudSign = RsaDecryptor.decrypt(this.mJarPatch.signature);
                        Downloader.getInstance().download(new URL(this.mJarPatch.url), JarPath, cloudSign);
                    }
                } else if (2 == this.mJarPatch.type) {
                    new File(JarPath).delete();
                } else {
                    Logger.error("YSDK Fix", "unknow file update type" + this.mJarPatch.type);
                    this.mResultMap.put("loadFix", "badUpdateType:" + this.mJarPatch.type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when preferences are unset, the key is missing or reading throws, so callers only
     * need an emptiness check.
     */
    public String getPatchItem() {
        try {
            if (null != this.mPrefs && this.mPrefs.contains("YSDK_PATCH_ITEM")) {
                return this.mPrefs.getString("YSDK_PATCH_ITEM", "");
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void printPatchInfo() {
        Logger.info("YSDK Fix", " ===================print patch start ===================");
        String jsonString = getPatchItem();
        if (StringUtils.isEmpty(jsonString)) {
            Logger.info("YSDK Fix", "null");
        } else {
            Logger.info("YSDK Fix", jsonString);
        }
        Logger.info("YSDK Fix", " ===================print patch end ===================");
    }

    /**
     * Each array element becomes a PatchInfo, and its name suffix picks the slot, so a later entry
     * replaces an earlier one with the same suffix. For example, ["a.jar","b.so","c.txt"] yields
     * jar a, .so b and parsePatch=badFile. An exception partway through keeps the entries already
     * parsed.
     */
    private void parsePatch(String patchJsonItem) {
        try {
            Logger.info(patchJsonItem);
            JSONArray jsonArray = new JSONArray(patchJsonItem);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                PatchInfo patchInfo = new PatchInfo(obj);
                if (null != patchInfo && patchInfo.patchName.endsWith("jar")) {
                    this.mJarPatch = patchInfo;
                } else if (null != patchInfo && patchInfo.patchName.endsWith("so")) {
                    this.mSoPatch = patchInfo;
                } else {
                    Logger.error("YSDK Fix", "parsePatch bad file type");
                    this.mResultMap.put("parsePatch", "badFile");
                }
            }
        } catch (Exception e) {
            Logger.error("YSDK Fix", "parsePatch exception");
            e.printStackTrace();
            this.mResultMap.put("parsePatch", "exception");
        }
    }

    private void initLogConfig(Context context) {
        // Defaults are log level "1" and an empty app id when the asset or a key is missing.
        String logLevel = readConfigFromAssets("ysdkconf.ini", "YSDK_LOG_LEVEL", String.valueOf(1));
        String appId = readConfigFromAssets("ysdkconf.ini", "QQ_APP_ID", "");
        Logger.init(context, appId, logLevel);
    }

    /**
     * Returns defaultValue when there is no context, the asset cannot be opened, or the key is
     * missing or empty; otherwise it returns the value trimmed. The stream is closed in finally on
     * every path.
     */
    private String readConfigFromAssets(String fileName, String key, String defaultValue) {
        String value = defaultValue;
        if (getContext() == null) {
            Logger.error("YSDK Fix", "readConfigFromFile context is null");
            return value;
        }
        InputStream is = null;
        try {
            is = getContext().getResources().getAssets().open(fileName);
            Properties p = new Properties();
            p.load(is);
            value = p.getProperty(key, "");
            if (value == null || value.length() == 0) {
                Logger.info("YSDK Fix", "no key: " + key);
                return defaultValue;
            }
            return value.trim();
        } catch (IOException e) {
            e.printStackTrace();
            return defaultValue;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the field itself rather than a copy, so callers see later entries and can change the
     * map.
     */
    public HashMap getResultMap() {
        return this.mResultMap;
    }
}
