/*
 * Applies patch instructions delivered as a JSON array. Text equal to the patch item HotfixManager
 * already holds is skipped, while new text is saved to private preferences, parsed into PatchInfo
 * items and acted on one by one. Type 1 downloads a file unless a copy with the right MD5 is
 * present, type 2 deletes the file, and type 3 repeats type 1. The target file for each item is
 * chosen by its jar or so suffix through HotfixManager.
 */
package com.tencent.ysdk.module.cloud.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.hotfix.PatchInfo;
import com.tencent.ysdk.framework.hotfix.impl.HotfixManager;
import com.tencent.ysdk.framework.hotfix.util.RsaDecryptor;
import com.tencent.ysdk.libware.download.Downloader;
import com.tencent.ysdk.libware.hash.FileHashUtil;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchManager {
	private SharedPreferences prefs = null;
	/**
	 * Filled by parsePatch and read by applyNewPatchItems; nothing clears it.
	 */
	private ArrayList<PatchInfo> patchItems = new ArrayList<PatchInfo>();

	public PatchManager() {
		prefs = YSDKFramework.getInstance().getAppContext().getSharedPreferences("YSDK_PATCH",Context.MODE_PRIVATE);
	}

	public void applyPatch(String patchConfig) {
		if (!StringUtils.isEmpty(patchConfig)) {
			Logger.info(patchConfig);
			if (isOldPatch(patchConfig)) {
				Logger.info("YSDK Patch", "this patch is an old patch");
			} else {
				Logger.info("YSDK Patch", "this patch is a new patch");
				//保存patchitem,收到新patchitem时清除result
				savePatchItem(patchConfig);
				parsePatch(patchConfig);
				applyNewPatchItems();
			}
		} else {
			Logger.info("YSDK Patch", "patchConfig is null");
		}
	}

	private boolean isOldPatch(String patch) {
		String localPatch = HotfixManager.getInstance().getPatchItem();
		// With no local item, every patch counts as new.
		if (StringUtils.isEmpty(localPatch)) {
			Logger.info("YSDK Patch", "localPatch is null");
			return false;
		}
		return localPatch.equals(patch);
	}

	private void parsePatch(String patchJson) {
		try {
			Logger.info(patchJson);
			JSONArray patchTasks = new JSONArray(patchJson);
	        for (int i = 0; i < patchTasks.length(); i++) {
	            JSONObject item = patchTasks.getJSONObject(i);
	            PatchInfo info = new PatchInfo(item);
	            patchItems.add(info);
	        }
		} catch (Exception e) {
			Logger.warn("YSDK Patch", "parsePatch exception");
			e.printStackTrace();
		}
	}

	private void applyNewPatchItems() {
		Logger.info("YSDK Patch", "parseCloudNewPatchItem");
		if (null != patchItems && patchItems.size() > 0) {
			for (int i = 0; i < patchItems.size(); i++) {
				PatchInfo pi = patchItems.get(i);
				Logger.info("YSDK Patch", "parseCloudNewPatchItem：" + pi.patchName);
				// Types other than 1, 2 and 3 are skipped without a log.
				switch (pi.type) {
				case 1:
					addNormalPatchItem(pi);
					break;
				case 2:
					removePatchItem(pi);
					break;
				case 3:
					retryPatchItem(pi);
					break;
				}
			}
		}
	}

	private boolean fileExists(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			Logger.warn("YSDK Patch", "filePath is bad");
			return false;
		}

		try {
			File f = new File(filePath);
			if (f.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private String resolvePatchPath(PatchInfo item) {
		if (null == item || StringUtils.isEmpty(item.patchName)) {
			Logger.warn("YSDK Patch", "item bad");
			return "";
		}
		// Only the suffix decides the target: a name ending in "jar" or "so" is replaced by the
		// path HotfixManager gives for that kind, e.g. "fix.jar" becomes getJarPatchPath(). The
		// item's patchName is overwritten with that path, and other suffixes yield an empty
		// string.
		if (item.patchName.endsWith("jar")) {
			item.patchName = HotfixManager.getInstance().getJarPatchPath();
		} else if (item.patchName.endsWith("so")) {
			item.patchName = HotfixManager.getInstance().getSoPatchPath();
		} else {
			Logger.warn("YSDK Patch", "bad file type");
			return "";
		}

		return item.patchName;
	}

	private void addNormalPatchItem(PatchInfo item) {
		Logger.info("YSDK Patch", "addNormalPatchItem");

		String storeFileName = resolvePatchPath(item);
		if (StringUtils.isEmpty(storeFileName)) {
			Logger.warn("YSDK Patch", "filePath is bad");
			return;
		}
		String expectedMd5;
		if (fileExists(storeFileName)) { // 已下载
			Logger.warn("YSDK Patch", "file exist");
			File f = new File(storeFileName);
			String storeHash = FileHashUtil.fileMd5(f);
			// The expected MD5 is decrypted from the item's signature; a stored file whose hash
			// matches is kept and not downloaded again.
			expectedMd5 = RsaDecryptor.decrypt(item.signature);
			if (storeHash.equals(expectedMd5)) {
				Logger.warn("YSDK Patch", "file is right");
				return;
			} else {
				Logger.warn("YSDK Patch", "file is bad");
				// A mismatching file is deleted before the download is queued, so the bad copy is
				// not left in place.
				f.delete();
			}
		} else {
			expectedMd5 = RsaDecryptor.decrypt(item.signature);
		}
		try {
			Logger.warn("YSDK Patch", "add to download queue");
			// The expected MD5 goes to the downloader with the URL; a malformed URL throws here
			// and is only printed, leaving nothing queued.
			Downloader.getInstance().download(new URL(item.url), storeFileName, expectedMd5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removePatchItem(PatchInfo item) {
		String storeFileName = resolvePatchPath(item);
		if (StringUtils.isEmpty(storeFileName)) {
			Logger.warn("YSDK Patch", "filePath is bad");
			return;
		}

		// A missing file is not an error: removal simply does nothing.
		if (fileExists(storeFileName)) { // 已下载
			try {
				File f = new File(storeFileName);
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void retryPatchItem(PatchInfo item) {
		addNormalPatchItem(item);
	}

	private void savePatchItem(String patchItem) {
		if (StringUtils.isEmpty(patchItem)) return;
		try {
			// Stores the raw text and drops the old result in one commit, which writes
			// synchronously.
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("YSDK_PATCH_ITEM", patchItem);
			prefsEditor.remove("YSDK_PATCH_RESULT");
			prefsEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
