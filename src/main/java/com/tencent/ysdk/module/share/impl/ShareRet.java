package com.tencent.ysdk.module.share.impl;

/**
 * Result of one share attempt, handed to ShareCallBack and serialized to the web page by
 * ShareJSBManager. Codes fall in ranges: 7000 is success, 7001 to 7006 are WeChat errors, 8001 and
 * 8002 are QQ errors, 8003 and 8004 are BBS errors.
 */
public class ShareRet 
{
	public int retCode;
	public String extInfo;
	public String retMsg;
	
	public ShareType shareType;
	
	public static int SUCCESS = 7000;
	
	public static int ERR_WX_ERR_USER_CANCEL = 7001; //用户点击取消并返回
	public static int ERR_WX_ERR_AUTH_DENIED = 7002; //授权失败
	public static int ERR_WX_ERR_SENT_FAILED = 7003; //发送失败
	public static int ERR_WX_ERR_UNSUPPORT = 7004; //微信不支持
	public static int ERR_WX_ERR_ERR_COMM = 7005; //一般错误
	public static int ERR_WX_ERR_UNKNOWN = 7006; //未知原因 

	public static int ERR_QQ_ERR_USER_CANCEL = 8001; //用户点击取消并返回
	public static int ERR_QQ_ERR_COMM = 8002; //一般错误

    public static int ERR_BBS_USER_CANCEL = 8003; //用户点击取消并返回
    public static int ERR_BBS_ERR_COMM = 8004; //一般错误

    public boolean isFromCap;

    public String url;
	
	/**
	 * The constant names leave the process through name(): as the shareType field sent to the page
	 * and as the shareChannel stat value. Renaming a constant changes both.
	 */
	public enum ShareType {
        WXFriend_Screen_Capture,//"微信朋友截屏",
        WXTimeLine_Screen_Capture,//"朋友圈截屏",
        QQFriend_Screen_Capture,//"QQ 朋友截屏",
        QZone_Screen_Capture,//"QQ 空间截屏",
        WXFriend,//"微信朋友分享",
        WXTimeLine,//"朋友圈分享",
        QQFriend,//"QQ 朋友分享",
        QZone,//"QQ 空间分享",
        BBS,//"手 QBBS 论坛",
        WXFriendURL,//"微信朋友链接分享",
        WXTimeLineURL,//"朋友圈链接分享",
        QQFriendURL,//"QQ 朋友链接分享",
        QZoneURL,//"QQ 空间链接分享",
	}

	@Override
	public String toString() {
		return "ShareRet{" + "retCode=" + retCode + ", retMsg='" + retMsg
				+ '\'' + ", shareType=" + shareType + ", isFromCap="
				+ isFromCap + ", extInfo='" + extInfo + '\'' + '}';
	}
}
