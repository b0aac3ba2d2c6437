/*
 * Enumerates platforms, each with a numeric id and two strings, platformStr and pfStr. The private
 * constructor derives both strings from the id through a switch over the PLATFORM_ID_ constants.
 * The two getEnum overloads map back from an id or from a pf string and return None for anything
 * unrecognised. getEnum(String) recognises only pf strings, so passing a platformStr such as "qq"
 * yields None.
 */
package com.tencent.ysdk.framework.common;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;

public enum ePlatform
{
	// 平台为空
	None(0),
	
	// 手机QQ
	QQ(1),
	
	// 微信
	WX(2),
	
	// QZone
	QZone(3),
	
	// MyApp
	MyApp(4),
	
	// QQ浏览器
	QQBrowser(5),
	
	// 3366平台
	Game3366(6),

	// 游客登录
	@YSDKSupportVersion("1.2.3")
	Guest(7),
	
	// 免登录态
	@YSDKSupportVersion("1.3.3")
	FreeLogin(8),
	;
	
	public static final int PLATFORM_ID_NONE = 0;
	public static final int PLATFORM_ID_QQ = 1;
	public static final int PLATFORM_ID_WX = 2;
	public static final int PLATFORM_ID_QZONE = 3;
	public static final int PLATFORM_ID_MYAPP = 4;
	public static final int PLATFORM_ID_QQBROWER = 5;
	public static final int PLATFORM_ID_3366 = 6;
	public static final int PLATFORM_ID_GUEST = 7;
	public static final int PLATFORM_ID_FREE_LOGIN = 8;

	public static final String PF_STR_NONE = "desktop_m";
	public static final String PF_STR_WX = "wechat";
	public static final String PF_STR_QQ = "qq_m";
	public static final String PF_STR_QZONE = "qzone_m";
	public static final String PF_STR_QQHALL = "mobile";
	public static final String PF_STR_MYAPP = "myapp_m";
	public static final String PF_STR_QQBROWSER = "qqbrowser_m";
	public static final String PF_STR_3366 = "3366_m";
	@YSDKSupportVersion("1.2.3")
	public static final String PF_STR_GUEST = "guest";
	@YSDKSupportVersion("1.3.3")
	public static final String PF_STR_FREE_LOGIN = "freelogin";


	public static final String PLATFORM_STR_NONE = "desktop";
	public static final String PLATFORM_STR_WX = "wx";
	public static final String PLATFORM_STR_QQ = "qq";
	public static final String PLATFORM_STR_QZONE = "qzone";
	public static final String PLATFORM_STR_QQHALL = "mobile";
	public static final String PLATFORM_STR_MYAPP = "myapp";
	public static final String PLATFORM_STR_QQBROWSER = "qqbrowser";
	public static final String PLATFORM_STR_3366 = "3366";
	@YSDKSupportVersion("1.2.3")
	public static final String PLATFORM_STR_GUEST = "guest";
	@YSDKSupportVersion("1.3.3")
	public static final String PLATFORM_STR_FREE_LOGIN = "freelogin";

	public static ePlatform getEnum(int val)
	{
		// Case labels can use the PLATFORM_ID_ fields because they are compile-time constants; ids
		// outside 0 to 8 fall through to None.
		switch (val)
		{
			case PLATFORM_ID_NONE: { return None; }
			case PLATFORM_ID_QQ: { return QQ; }
			case PLATFORM_ID_WX: { return WX; }
			case PLATFORM_ID_QZONE: { return QZone; }
			case PLATFORM_ID_MYAPP: { return MyApp; }
			case PLATFORM_ID_QQBROWER: { return QQBrowser; }
			case PLATFORM_ID_3366: { return Game3366; }
			case PLATFORM_ID_GUEST: { return Guest; }
			case PLATFORM_ID_FREE_LOGIN: { return FreeLogin; }
		}
		return None;
	}

	public static ePlatform getEnum(String platformStr)
	{
		if (StringUtils.isEmpty(platformStr))
		{
			return None;
		}
		
		// Only PF_STR_ values match, e.g. "qq_m" gives QQ, while "qq" reaches the warning below
		// and gives None.
		if (platformStr.equals(PF_STR_QQ))
		{
			return QQ;
		}
		if (platformStr.equals(PF_STR_WX))
		{
			return WX;
		}
		if (platformStr.equals(PF_STR_MYAPP))
		{
			return MyApp;
		}
		if (platformStr.equals(PF_STR_QZONE))
		{
			return QZone;
		}
		if (platformStr.equals(PF_STR_QQBROWSER))
		{
			return QQBrowser;
		}
		if (platformStr.equals(PF_STR_3366))
		{
			return Game3366;
		}
		if (platformStr.equals(PF_STR_GUEST))
		{
			return Guest;
		}
		if (platformStr.equals(PF_STR_FREE_LOGIN))
		{
			return FreeLogin;
		}

		Logger.warn( "Bad platformStr:" + platformStr);
		return ePlatform.None;
	}

	public int val()
	{
		return value;
	}
	
	public String platformStr()
	{
		return platformStr;
	}
	
	public String pfStr()
	{
		return pfStr;
	}

	/**
	 * The constructor runs while the enum constants are being created, before ordinary static
	 * initialisation. It can read the ID and string fields only because they are compile-time
	 * constants that the compiler inlines.
	 */
	private ePlatform(int value)
	{
		this.value = value;

		// For example QQ(1) gets platformStr "qq" and pfStr "qq_m", and None(0) gets "desktop" and
		// "desktop_m".
		switch (this.value)
		{
		case PLATFORM_ID_NONE:
			this.platformStr = PLATFORM_STR_NONE;
			this.pfStr = PF_STR_NONE;
			break;
		case PLATFORM_ID_QQ:
			this.platformStr = PLATFORM_STR_QQ;
			this.pfStr = PF_STR_QQ;
			break;
		case PLATFORM_ID_WX:
			this.platformStr = PLATFORM_STR_WX;
			this.pfStr = PF_STR_WX;
			break;
		case PLATFORM_ID_QZONE:
			this.platformStr = PLATFORM_STR_QZONE;
			this.pfStr = PF_STR_QZONE;
			break;
		case PLATFORM_ID_MYAPP:
			this.platformStr = PLATFORM_STR_MYAPP;
			this.pfStr = PF_STR_MYAPP;
			break;
		case PLATFORM_ID_QQBROWER:
			this.platformStr = PLATFORM_STR_QQBROWSER;
			this.pfStr = PF_STR_QQBROWSER;
			break;
		case PLATFORM_ID_3366:
			this.platformStr = PLATFORM_STR_3366;
			this.pfStr = PF_STR_3366;
			break;
		case PLATFORM_ID_GUEST:
			this.platformStr = PLATFORM_STR_GUEST;
			this.pfStr = PF_STR_GUEST;
			break;
		case PLATFORM_ID_FREE_LOGIN:
			this.platformStr = PLATFORM_STR_FREE_LOGIN;
			this.pfStr = PF_STR_FREE_LOGIN;
			break;

		default:
			this.platformStr = PLATFORM_STR_NONE;
			this.pfStr = PF_STR_NONE;
			break;
		}
	}

	/**
	 * Field initialisers run before the constructor body, so the switch overwrites these defaults
	 * for every constant.
	 */
	private int value = 0;
	private String platformStr = "";
	private String pfStr = "";
}
