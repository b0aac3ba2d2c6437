/*
 * Each of the four methods fills a fresh Bundle on the calling thread and hands it to the QQ SDK
 * from a ThreadManager task, together with the shared listener. The QQ methods pass imageUrl as
 * one string and add the app name. The QZone methods pass it as a one-element string list and set
 * no app name.
 */
package com.tencent.ysdk.module.share.impl;

import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.apk.ApkUtils;
import com.tencent.ysdk.libware.thread.ThreadManager;

import java.util.ArrayList;

/**
 * Builds a share Bundle for the QQ SDK and posts the SDK call through ThreadManager.
 */
public class QQShareSender 
{
	private Tencent tencent;
	/**
	 * Receives the results of every share this sender starts, since all four methods pass the same
	 * instance.
	 */
	private ShareModule.QqListener listener;
	
	public QQShareSender(Tencent tencent, ShareModule.QqListener listener)
	{
		this.tencent = tencent;
		this.listener = listener;
	}
	
	public void shareImageToQQ(String imageUrl, String title, String summery)
	{
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summery);
		params.putString("imageUrl", imageUrl);
		// The target is the image URL itself, so opening the shared item leads to the image.
		params.putString("targetUrl", imageUrl);
		params.putString("appName", ApkUtils.getAppName(YSDKFramework.getInstance().getAppContext()));
		
		ThreadManager.getInstance().execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The activity is looked up when the task runs, not when the Bundle was built, so
				// the share opens from whichever activity is current at that point.
				tencent.shareToQQ(YSDKFramework.getInstance().getCurrentActivity(), params, listener);						
			}
		});
	}
	
	public void shareUrlToQQ(String imageUrl, String targetUrl, String title, String summery)
	{
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summery);
		params.putString("imageUrl", imageUrl);
		params.putString("targetUrl", targetUrl);
		params.putString("appName", ApkUtils.getAppName(YSDKFramework.getInstance().getAppContext()));
		
		ThreadManager.getInstance().execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				tencent.shareToQQ(YSDKFramework.getInstance().getCurrentActivity(), params, listener);						
			}
		});
	}
	
	public void shareImageToQZone(String url, String title, String summery)
	{
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
	
		params.putString("title", title);
		params.putString("summary", summery);
		// The one URL serves both as the link target and as the only entry of the image list built
		// below.
		params.putString("targetUrl", url);

		ArrayList<String> imgArray = new ArrayList<String>();
		imgArray.add(url);
		
		// These QZone calls take imageUrl as a string list; a list holding one URL shares one
		// image.
		params.putStringArrayList("imageUrl", imgArray);
		
		ThreadManager.getInstance().execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				tencent.shareToQzone(YSDKFramework.getInstance().getCurrentActivity(), params, listener);						
			}
		});
	}
	
	public void shareUrlToQZone(String imageUrl, String targetUrl, String title, String summery)
	{
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summery);

		params.putString("targetUrl", targetUrl);
		ArrayList<String> imgArray = new ArrayList<String>();
		imgArray.add(imageUrl);
		
		params.putStringArrayList("imageUrl", imgArray);
		
		ThreadManager.getInstance().execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				tencent.shareToQzone(YSDKFramework.getInstance().getCurrentActivity(), params, listener);						
			}
		});
	}
	
	
}
