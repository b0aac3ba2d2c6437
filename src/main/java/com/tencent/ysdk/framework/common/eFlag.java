/*
 * Integer codes for result flags, grouped by range: 0 and -1 are generic, the 1000s are QQ_, the
 * 2000s WX_, and the 3000s guest, login, relation and wakeup outcomes. The 4000s cover payment and
 * the 5000s sandbox. Each code carries a YSDKDescription annotation with guidance text, and the
 * guest code also carries a YSDKSupportVersion annotation.
 */
package com.tencent.ysdk.framework.common;

import com.tencent.ysdk.framework.verification.YSDKDescription;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;

public class eFlag {
	// 默认
	public static final int Succ = 0;
	/**
	 * BaseRet uses this as the default for both flag and errorCode, so an untouched result reads
	 * as an error.
	 */
	public static final int Error = -1;

	/**
	 * The QQ_ codes occupy 1001 to 1005.
	 */
	@YSDKDescription("手Q返回用户取消 引导用户重新授权或者分享")
	/*手Q返回用户取消 引导用户重新授权或者分享*/
	public static final int QQ_UserCancel = 1001;
	
	@YSDKDescription("手Q返回登陆失败 引导用户重新授权")
	/*手Q返回登陆失败 引导用户重新授权*/
	public static final int QQ_LoginFail = 1002;
	
	/**
	 * 手Q提示登录时网路异常 引导用户检查网络后重试
	 */
	@YSDKDescription("手Q提示登录时网路异常 引导用户检查网络后重试")
	public static final int QQ_NetworkErr = 1003;
	
	@YSDKDescription("用户手机没有安装手Q 引导用户安装手Q后重试")
	/*用户手机没有安装手Q 引导用户安装手Q后重试*/
	public static final int QQ_NotInstall = 1004;
	
	@YSDKDescription("用户手机手Q版本太低 引导用户升级手Q后重试")
	/*用户手机手Q版本太低 引导用户升级手Q后重试*/
	public static final int QQ_NotSupportApi = 1005;
	
	/*微信不存在 安装微信*/
	@YSDKDescription("用户手机没有安装微信 引导用户安装微信后重试")
	public static final int WX_NotInstall = 2000;
	
	/*微信版本不对 去升级 提示相关操作 */
	@YSDKDescription("用户手机微信版本太低 引导用户升级微信后重试")
	public static final int WX_NotSupportApi = 2001;
	
	/*用户取消授权*/
	@YSDKDescription("用户取消授权 引导用户重新授权或者分享")
	public static final int WX_UserCancel = 2002;

	/*用户拒绝了微信授权*/
	@YSDKDescription("用户拒绝授权 引导用户重新授权")
	public static final int WX_UserDeny = 2003;

	/**
	 * The WX_ codes span 2000 to 2004.
	 */
	@YSDKDescription("微信返回登陆失败 引导用户重新授权")
	/*微信返回登陆失败 引导用户重新授权*/
	public static final int WX_LoginFail = 2004;

	@YSDKSupportVersion("1.2.3")
	@YSDKDescription("游客登录失败 引导用户再次尝试")
	public static final int GUEST_LoginFail = 3000;

	/**
	 * Login_ codes span 3100 to 3104 within the 3000s, next to guest at 3000, relation at 3201 and
	 * wakeup at 3301 to 3303.
	 */
	@YSDKDescription("本地票据不可用 引导用户重新授权")
	/*本地票据不可用 重新授权*/
	public static final int Login_TokenInvalid = 3100;

	@YSDKDescription("用户账号没有实名认证 引导用户重新授权并认证权")
	/*用户账号没有实名认证 重新授权*/
	public static final int Login_NotRegisterRealName = 3101;

	/**
	 * Its description says this code may be handled as success even though it is non-zero.
	 */
	@YSDKDescription("YSDK 自动登录中 无需关注,可以按照成功处理")
	/*YSDK 自动登录中 无需关注,可以按照成功处理*/
	public static final int Login_CheckingToken = 3102;

	@YSDKDescription("用户需要实名认证，游戏方取消超时验证逻辑，无需通知用户")
	/*用户需要实名认证，游戏方取消超时验证逻辑，无需通知用户*/
	public static final int Login_NeedRegisterRealName = 3103;

	@YSDKDescription("YSDK 免登录信息校验失败 ")
	/*YSDK 免登录信息校验失败*/
	public static final int Login_Free_Login_Auth_Failed = 3104;

	@YSDKDescription("没有查询到信息 再次调用接口重试")
	/*没有查询到信息 再次调用接口重试*/
	public static final int Relation_RelationNoPerson = 3201;

	/* 拉起游戏时无登陆态 需要显示登录按钮*/
	@YSDKDescription("应用被拉起时无登陆态 显示登录按钮,引导用户授权")
	public static final int Wakeup_NeedUserLogin = 3301;

	@YSDKDescription("YSDK自动登录中 游戏无需关注（登陆结束结果会通过LoginNotify回调）")
	/*登陆流程进行中，登陆结束自动回调*/
	public static final int Wakeup_YSDKLogining = 3302;

	/* 拉起游戏时存在异账号 游戏需要弹框让用户选择登入游戏的账号*/
	@YSDKDescription("拉起游戏时存在异账号 游戏需要弹框让用户选择登入游戏的账号")
	public static final int Wakeup_NeedUserSelectAccount = 3303;

	/**
	 * Pay_ codes are 4001 and 4002.
	 */
	@YSDKDescription("用户取消支付 引导用户重试")
	/*用户取消支付*/
	public static final int Pay_User_Cancle = 4001;
	
	@YSDKDescription("支付参数错误  检查参数以后.引导用户重试")
	// 支付参数错误
	public static final int Pay_Param_Error = 4002;

	/**
	 * Sandbox_ codes are 5001 and 5002.
	 */
	@YSDKDescription("没有获取到应用宝登录态")
	public static final int Sandbox_User_No_Login = 5001;

	@YSDKDescription("暂不支持的登录类型")
	public static final int Sandbox_User_No_Support = 5002;
}
