/*
 * Sends image and web page shares through the IWXAPI given to the constructor. Image shares decode
 * the file, shrink a copy by a whole-number factor for the thumbnail, and send the full bitmap
 * with it. Web page shares send a link with the caller's thumbnail bytes. Friend methods use scene
 * 0 and Timeline methods scene 1, the session and timeline scenes of SendMessageToWX.Req.
 */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXShareSender 
{
	private IWXAPI api;
	
	public WXShareSender(IWXAPI api)
	{
		this.api = api;
	}
	
	public void shareImageToWXFriend(File file,String title, String description)
	{
		//创建WXImageObject
		Bitmap bmp = decodeBitmap(file);
		// A missing, unreadable or undecodable file gives no bitmap, and nothing is sent.
		if (bmp == null)
			return;
		float scale;
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		int scaleThumbWidth = 150;
		// Dividing the longer side by 150 is integer division done before widening to float, so
		// scale is a whole number. A 1080 x 1920 image gives 1920 / 150 = 12 and a 90 x 160
		// thumbnail, while any longer side under 300 gives 0 or 1 and keeps the full size.
		if(w > h)
			scale = w / scaleThumbWidth;
		else
			scale = h / scaleThumbWidth;
		//原始图像过高或者过宽时进行高度缩放,减少发送资源消耗
		if(scale > 1){
			w = (int) (w / scale);
			h = (int) (h / scale);	
		}
		
		//分享原图
		WXImageObject imgObj = new WXImageObject(bmp);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
	
		//标题和内容
		msg.title = title;
		msg.description = description;
		// The scaled copy must be made before bmp is recycled on the next line; toThumbBytes
		// recycles the copy itself.
		msg.thumbData = toThumbBytes(Bitmap.createScaledBitmap(bmp, w, h, true));
		bmp.recycle();
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with its send time in milliseconds.
		req.transaction = "WXShare" + System.currentTimeMillis();
		req.message = msg;
		req.scene = 0;
		
		api.sendReq(req);
	}
	
	public void shareWebpageToWXFriend(byte[] buffer,String url, String title, String description)
	{
		//创建WXWebpageObject,并设置跳转的URL
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		//标题和内容
		msg.title = title;
		msg.description = description;
		// The caller's buffer becomes the thumbnail as given, with no scaling or compression here.
		msg.thumbData = buffer;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis();
		req.message = msg;
		req.scene = 0;
		
		api.sendReq(req);
	}
	
	
	public void shareImageToWXTimeline(File file,String title, String description)
	{
		//创建WXImageObject
		Bitmap bmp = decodeBitmap(file);
		if (bmp == null)
			return;
		float scale;
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		int scaleThumbWidth = 150;
		if(w > h)
			scale = w / scaleThumbWidth;
		else
			scale = h / scaleThumbWidth;
		//原始图像过高或者过宽时进行高度缩放,减少发送资源消耗
		if(scale > 1){
			w = (int) (w / scale);
			h = (int) (h / scale);	
		}
		
		//分享原图
		WXImageObject imgObj = new WXImageObject(bmp);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		//标题和内容
		msg.title = title;
		msg.description = description;
		
		msg.thumbData = toThumbBytes(Bitmap.createScaledBitmap(bmp, w, h, true));	
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis();
		req.message = msg;
		req.scene = 1;
		
		api.sendReq(req);
	}
	
	public void shareWebpageToWXTimeline(byte[] buffer,String url, String title, String description)
	{
		//创建WXWebpageObject,并设置跳转的URL
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		//标题和内容
		msg.title = title;
		msg.description = description;
		msg.thumbData = buffer;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis();
		req.message = msg;
		req.scene = 1;
		
		api.sendReq(req);
	}
	
	
	
	//将Bitmap转换成byte[],并清除Bitmap的内存占用
		private byte[] toThumbBytes(Bitmap bmpObj){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. The bitmap is recycled
			// as soon as its bytes are written, so the caller must not use it afterwards.
			bmpObj.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bmpObj.recycle();
			
			byte[] b = baos.toByteArray();
			try {
				baos.close();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
	
	private Bitmap decodeBitmap(File file){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}	
}
