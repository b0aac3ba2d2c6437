/*
 * Holds the image, title and description for a BBS post page and hands itself to the H5 page that
 * openBbsPage loads. The getters return null until openBbsPage has run.
 */
package com.tencent.ysdk.module.share.impl;

import com.tencent.ysdk.module.icon.impl.IconWindowManager;

import java.io.File;

public class ShareImageParams
 {
	private ShareModule.BbsCallback callback;
	private File imageFile;
	private String title;
	private String description;
	
	public ShareImageParams(ShareModule.BbsCallback callback) {
		this.callback = callback;
	}
	
	public ShareModule.BbsCallback getCallback() {
		return callback;
	}
	
	public File getImageFile() {
		return imageFile;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void openBbsPage(File imageFile, String title,String description,String url) 
	{
		this.imageFile = imageFile;
		this.title = title;
		this.description = description;
		// The fields are set first, so they are already filled when the page receives these
		// params.
		IconWindowManager.getInstance().loadH5Url(url).setShareParams(this);
	}	
}
