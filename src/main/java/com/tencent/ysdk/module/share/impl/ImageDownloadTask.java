/*
 * Downloads the share image on a worker thread, reports how the download went, and then on the UI
 * thread hands the file to the BBS page or to a WX image share, chosen by owner.shareType. Both
 * owner and result must be set before the task runs.
 */
package com.tencent.ysdk.module.share.impl;

import android.os.AsyncTask;

import com.tencent.ysdk.module.share.request.ShareIconResult;

import java.io.File;
import java.io.IOException;

class ImageDownloadTask extends AsyncTask {

	final ShareIconResult result;
	final ShareModule.ShareImageCallback owner;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's writes
	 * visible to the UI-thread callback.
	 */
	File imageFile;

	ImageDownloadTask(ShareModule.ShareImageCallback owner, ShareIconResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		try {
			imageFile = this.owner.outer.downLoadIcon(result.imgUrl);
			// Success is reported whenever downLoadIcon returns without an IOException, before the
			// file is checked.
			owner.outer.reportShareApi(0,
					"0",
					"",
					"requestWX_Download_Image");
		} catch (IOException e) {
			e.printStackTrace();
			owner.outer.reportShareApi(-1,
					"-1",
					"downloadImageError",
					"requestWX_Download_Image");
		}
		owner.tempFile.deleteOnExit();
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		super.onPostExecute(o);
		// A null or missing file ends the task with no share and no further report. Share types
		// other than these three are also ignored.
		if (imageFile != null && imageFile.exists()) {
			if (this.owner.shareType == ShareRet.ShareType.BBS) {
				this.owner.outer.bbsShareHelper.openBbsPage(imageFile, this.owner.title, this.owner.description,
						"http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
			} else if (this.owner.shareType == ShareRet.ShareType.WXFriend) {
				this.owner.outer.wxShareHelper.shareImageToWXFriend(imageFile, this.owner.title, this.owner.description);
			} else if (this.owner.shareType == ShareRet.ShareType.WXTimeLine) {
				this.owner.outer.wxShareHelper.shareImageToWXTimeline(imageFile, this.owner.title, this.owner.description);
			}
		}
	}

}
