/*
 * Sends share statistics events. The two protected reporters differ only in event name, and both
 * go through report, which records the channel, URL and raw error code and message with the
 * logged-in user's platform and open id. isUrlShare tells which results come from link shares.
 */
package com.tencent.ysdk.module.share.impl;

import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

public class ShareStatReporter {

	protected static void reportChannelClick(int retcode, String url, ShareRet.ShareType shareType, String trueCode, String trueMsg){
		report("YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK", retcode, url, shareType, trueCode, trueMsg);
	}

	protected static void reportShareStatus(int retcode, String url, ShareRet.ShareType shareType, String trueCode, String trueMsg){
		report("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS", retcode, url, shareType, trueCode, trueMsg);
	}

	protected static boolean isUrlShare(ShareRet ret){
		if(ret == null){
			return false;
		}
		// True only for the four link-share types; null and every other type give false.
		return ret.shareType == ShareRet.ShareType.WXTimeLineURL || ret.shareType == ShareRet.ShareType.WXFriendURL || ret.shareType == ShareRet.ShareType.QQFriendURL || ret.shareType == ShareRet.ShareType.QZoneURL;
	}

	private static void report(String type, int retcode, String url, ShareRet.ShareType shareType, String trueCode, String trueMsg){
		
		HashMap paramsMap = new HashMap(); 

		paramsMap.put("shareChannel", shareType.name());
		paramsMap.put("shareURL", url);
		paramsMap.put("errCode", trueCode);
		paramsMap.put("errMsg", trueMsg);

		// A login record is needed here, since its platform and open id identify the user on each
		// event.
		UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();

		StatReporter.reportEvent(type, retcode, "", userLoginRet.platform, userLoginRet.open_id, paramsMap, System.currentTimeMillis(), true);

	}

}
