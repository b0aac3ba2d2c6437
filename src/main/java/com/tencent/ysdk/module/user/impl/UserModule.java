/*
 * Routes login, wakeup and relation results from the QQ, WX, guest and free-login backends to the
 * game. Each backend reports through its own inner listener, which maps the raw flag to a shared
 * eFlag value and may update loginPlatform and the auto-login task before calling a dispatch
 * method. Dispatch posts a Message to NotifyHandler on the framework's UI-thread looper, which
 * calls the game's UserListener or, when none is set, the native static listener. handleIntent
 * records the wakeup platform and a wakeupLoginType, and onResume and switchUser use them to
 * choose between a launch-record login, a local-record login or nothing. init must run before any
 * dispatch, since it creates the handler.
 */
package com.tencent.ysdk.module.user.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.AvatarLoader;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.thread.ThreadManager;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.sandbox.SandboxConfig;
import com.tencent.ysdk.module.sandbox.pipe.PipeConnector;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserInterface;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserNativeListener;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginManager;
import com.tencent.ysdk.module.user.impl.guest.GuestUserFacade;
import com.tencent.ysdk.module.user.impl.qq.QQUserFacade;
import com.tencent.ysdk.module.user.impl.wx.WXUserManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handle user related events
 *
 */
public class UserModule extends BaseModule implements UserInterface {
	public static final String LOG_TAG = "YSDK UserModule";
	/**
	 * Set through setUserListener; while null, notifications go to the static UserNativeListener
	 * methods instead.
	 */
	private UserListener userListener = null;
	/**
	 * Created in init on the THREAD_UI looper; every dispatch method sends through it, so none of
	 * them may run before init.
	 */
	private Handler handler = null;

	/**
	 * Chooses which backend getLoginRecord and loginWithLocalRecord consult and whose free-login
	 * record reLogin checks; with None those paths produce a failure carrying Login_TokenInvalid.
	 */
	private ePlatform loginPlatform = ePlatform.None;//login session
	/**
	 * Taken from the platform of a non-null WakeupRet in handleIntent; reLogin and
	 * resolveWakeupFlag use it to pick whose launch record to read.
	 */
	private ePlatform wakeupPlatform = ePlatform.None;//wake session
	/**
	 * Stays null until handleIntent or getStartPlatform first runs, and is never reassigned once
	 * set, so it keeps the first launch's value.
	 */
	private ePlatform startPlatform = null;//start platform, set by the first handleIntent
	/**
	 * Read by onResume: 103002 runs reLogin, 103004 runs a local-record login after a long enough
	 * pause, and any other value does nothing. The initial 103001 therefore makes a resume before
	 * any handleIntent a no-op.
	 */
	private int wakeupLoginType = 103001;

	public UserModule() {
		this.name = "user";
	}

	@Override
	public void init() {
		super.init();

		Logger.debug(LOG_TAG, "UserModule init start");
		// Handler messages are processed on this looper's thread, whatever thread a backend calls
		// back on.
		Looper looper = YSDKFramework.getInstance().getThreadLooper(ThreadManager.THREAD_UI);// The handle of message queue 
		handler = new NotifyHandler(looper);

		// Listeners are registered before the stored records are read, so callbacks raised during
		// init are routed too.
		QQUserFacade.getInstance().setUserListener(new QqListener());// Register QQ  users callback
		WXUserManager.getInstance().setUserListener(new WxListener());// Register WX  users callback

		GuestUserFacade.getInstance().setUserListener(new GuestListener());//Register Guest  users callback
		FreeLoginManager.getInstance().setLoginListener(new FreeLoginListener()); //Register FreeLogin  users callback


		// Restores the last session, where a ret of 0 means a usable record. If only one platform
		// has one, it wins. If both do, the later update_timestamp wins and a tie goes to WX. If
		// neither does, loginPlatform stays None. Guest records are not consulted here.
		UserLoginRet qqLoginRet = QQUserFacade.getInstance().getLoginRet(); //QQ  local Record
		UserLoginRet wxLoginRet = WXUserManager.getInstance().getLoginRet(); //Wx  local Record

		if (qqLoginRet.ret == 0 && wxLoginRet.ret != 0) {
			loginPlatform = ePlatform.QQ;
		} else if (qqLoginRet.ret != 0 && wxLoginRet.ret == 0) {
			loginPlatform = ePlatform.WX;
		} else if (qqLoginRet.ret == 0 && wxLoginRet.ret == 0) {
			if (qqLoginRet.update_timestamp > wxLoginRet.update_timestamp) { //ensure last session
				loginPlatform = ePlatform.QQ;
			} else {
				loginPlatform = ePlatform.WX;
			}
		}

		Logger.debug(LOG_TAG, "UserModule init end：" + loginPlatform.platformStr());

	}

	/**
	 * Runs on the handler's looper thread. VerificationManager is told first, then the game
	 * listener or the native fallback; an UnsatisfiedLinkError from the native call is caught and
	 * logged, so a missing native implementation does not end message handling.
	 */
	private void notifyLoginAsync(UserLoginRet ret) {
		Logger.debug(LOG_TAG, "notifyLoginAsync start " + ret.toString());
		Logger.debug("YSDK_DOCTOR", "OK-notifyGameLoginAsync");
		VerificationManager.onLoginNotified();

		if (userListener != null) {
			userListener.OnLoginNotify(ret);
			Logger.debug(LOG_TAG, "mUserListener.OnLoginNotify");
		} else {
			try {
				UserNativeListener.OnLoginNotify(ret);
				Logger.debug(LOG_TAG, "UserNativeListener.OnLoginNotify");
			} catch (UnsatisfiedLinkError e) {
				Logger.error("YSDK_DOCTOR", "ERROR-UserListener not set");
			}
		}

		Logger.debug(LOG_TAG, "notifyLoginAsync finished");
	}

	/**
	 * Same delivery order as notifyLoginAsync, applied to wakeup results.
	 */
	private void notifyWakeupAsync(WakeupRet ret) {
		Logger.debug(LOG_TAG, "notifyWakeupAsync start " + ret.toString());

		VerificationManager.onWakeupNotified();

		Logger.debug("YSDK_DOCTOR", "OK-notifyWakeupAsync");
		if (userListener != null) {
			userListener.OnWakeupNotify(ret);
			Logger.debug(LOG_TAG, "mUserListener.OnWakeupNotify");
		} else {
			try {
				UserNativeListener.OnWakeupNotify(ret);
				Logger.debug(LOG_TAG, "mUserListener.OnWakeupNotify");
			} catch (UnsatisfiedLinkError e) {
				Logger.error("YSDK_DOCTOR", "ERROR-UserListener not set");
			}
		}
		Logger.debug(LOG_TAG, "notifyWakeupAsync finished");
	}

	/**
	 * Same delivery order as notifyLoginAsync, applied to relation results.
	 */
	private void notifyRelationAsync(UserRelationRet ret) {
		Logger.debug("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
		Logger.debug(LOG_TAG, "notifyRelationAsync start " + ret.flag);

		VerificationManager.onRelationNotified();

		if (userListener != null) {
			userListener.OnRelationNotify(ret);
			Logger.debug(LOG_TAG, "mUserListener.OnRelationNotify");
		} else {
			try {
				UserNativeListener.OnRelationNotify(ret);
				Logger.debug(LOG_TAG, "UserNativeListener.OnRelationNotify");
			} catch (UnsatisfiedLinkError e) {
				Logger.error("YSDK_DOCTOR", "ERROR-UserListener not set");
			}
		}

		Logger.debug(LOG_TAG, "notifyRelationAsync finished");
	}

	/**
	 * Common exit for every login result. A null result is replaced by an Error result with ret 1,
	 * and loginPlatform is left alone. Otherwise loginPlatform is set from ret.platform, even when
	 * the result is a failure.
	 */
	private void dispatchLoginRet(UserLoginRet ret) {
		if (null == ret) {
			ret = new UserLoginRet();
			ret.ret = 1;
			ret.flag = eFlag.Error;
			ret.msg = "notify game login ret is null";
		} else {
			loginPlatform = ePlatform.getEnum(ret.platform);
		}

		/**
		 post result to the notify handler
		 **/
		Message msgNotify = new Message();
		msgNotify.what = NotifyHandler.NOTIFY_LOGIN;
		msgNotify.obj = ret;
		// The game callback runs whenever the looper handles this message, whereas the inner
		// listeners below run before this method returns, on the calling thread.
		handler.sendMessage(msgNotify);

		notifyInnerLoginListeners(ret);

	}

	/**
	 * The raw wakeup flag is rewritten through mapWakeupFlag before posting; a null result is
	 * posted unchanged.
	 */
	private void dispatchWakeupRet(WakeupRet ret) {

		if (null != ret) {
			ret.flag = mapWakeupFlag(ret.flag);
		}
		/**
		 post result to the notify handler
		 **/
		Message msgNotify = new Message();
		msgNotify.what = NotifyHandler.NOTIFY_WAKEUP;
		msgNotify.obj = ret;
		handler.sendMessage(msgNotify);

	}

	private void dispatchRelationRet(UserRelationRet ret) {
		/**
		 post result to the notify handler
		 **/
		Message msgNotify = new Message();
		msgNotify.what = NotifyHandler.NOTIFY_RELATION;
		msgNotify.obj = ret;
		handler.sendMessage(msgNotify);

		// When the query succeeded (ret 0) and info_type is 1, the first person's avatar is
		// loaded. Any exception from reading that person or loading the avatar is printed and
		// swallowed, and the notification has already been posted.
		if (0 == ret.ret &&
				1 == ret.info_type) {
			try {
				PersonInfo person = (PersonInfo) ret.persons.firstElement();
				AvatarLoader.getInstance().loadAvatar(person.openId, person.nickName, person.pictureMiddle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Normalises a QQ backend flag. Success, cancel, not-installed, unsupported-API and the two
	 * real-name flags pass through. Login_TokenInvalid, 101001 and 101002 become
	 * Login_TokenInvalid, and anything else becomes QQ_LoginFail. For example, 101002 yields
	 * Login_TokenInvalid. The initial value is always overwritten by the switch.
	 */
	private int mapQqFlag(int srcFlag) {
		int desFlag = eFlag.Login_TokenInvalid;
		switch (srcFlag) {
			case eFlag.Succ:
			case eFlag.QQ_UserCancel:
			case eFlag.QQ_NotInstall:
			case eFlag.QQ_NotSupportApi:
			case eFlag.Login_NotRegisterRealName:
			case eFlag.Login_NeedRegisterRealName:
				desFlag = srcFlag;
				break;
			case eFlag.Login_TokenInvalid:
			case 101001:
			case 101002:
				desFlag = eFlag.Login_TokenInvalid;
				break;
			default:
				desFlag = eFlag.QQ_LoginFail;
				break;
		}
		return desFlag;
	}

	/**
	 * 102001 and 102002 count as success alongside Succ, and 102003 becomes Login_TokenInvalid.
	 * WX-specific failures and the real-name flags pass through, and any other value becomes
	 * WX_LoginFail.
	 */
	private int mapWxFlag(int srcFlag) {
		int desFlag = eFlag.Login_TokenInvalid;
		switch (srcFlag) {
			case eFlag.Succ:
			case 102001:
			case 102002:
				desFlag = eFlag.Succ;
				break;
			case eFlag.WX_NotInstall:
			case eFlag.WX_NotSupportApi:
			case eFlag.WX_UserCancel:
			case eFlag.WX_UserDeny:
			case eFlag.Login_NotRegisterRealName:
			case eFlag.Login_NeedRegisterRealName:
				desFlag = srcFlag;
				break;
			case eFlag.Login_TokenInvalid:
			case 102003:
				desFlag = eFlag.Login_TokenInvalid;
				break;
			default:
				desFlag = eFlag.WX_LoginFail;
				break;
		}
		return desFlag;
	}

	/**
	 * Only Succ and Login_TokenInvalid survive; every other guest flag becomes GUEST_LoginFail.
	 */
	private int mapGuestFlag(int src) {
		int des = eFlag.Login_TokenInvalid;
		switch (src) {
			case eFlag.Succ:
				des = eFlag.Succ;
				break;
			case eFlag.Login_TokenInvalid:
				des = eFlag.Login_TokenInvalid;
				break;
			default:
				des = eFlag.GUEST_LoginFail;
				break;
		}
		return des;
	}

	/**
	 * Same shape as the guest mapping, but the fallback is Login_Free_Login_Auth_Failed.
	 */
	private int mapFreeLoginFlag(int src) {
		int des = eFlag.Login_Free_Login_Auth_Failed;
		switch (src) {
			case eFlag.Succ:
				des = eFlag.Succ;
				break;
			case eFlag.Login_TokenInvalid:
				des = eFlag.Login_TokenInvalid;
				break;
			default:
				des = eFlag.Login_Free_Login_Auth_Failed;
				break;
		}
		return des;
	}

	/**
	 * Only Succ and Relation_RelationNoPerson are kept; every other relation flag becomes Error.
	 */
	private int mapRelationFlag(int src) {
		Logger.print("mapRelationRetFlag:" + src);
		int des = eFlag.Error;
		switch (src) {
			case eFlag.Succ:
			case eFlag.Relation_RelationNoPerson:
				des = src;
				break;
			default:
				des = eFlag.Error;
		}
		Logger.print("mapRelationRetFlag:" + des);
		return des;
	}


	/**
	 * Turns the codes produced by resolveWakeupFlag or a backend into eFlag values. 103001 and
	 * unknown codes become Wakeup_NeedUserLogin, 103002 and 103004 become Wakeup_YSDKLogining, and
	 * 103003 becomes Wakeup_NeedUserSelectAccount.
	 */
	private int mapWakeupFlag(int src) {
		Logger.print("mapWakeupRetFlag:" + src);
		int des = eFlag.Wakeup_NeedUserLogin;
		switch (src) {
			case 103001:
				des = eFlag.Wakeup_NeedUserLogin;
				break;
			case 103002:
			case 103004:
				des = eFlag.Wakeup_YSDKLogining;
				break;
			case 103003:
				des = eFlag.Wakeup_NeedUserSelectAccount;
				break;
			default:
				des = eFlag.Wakeup_NeedUserLogin;
				break;
		}
		Logger.print("mapWakeupRetFlag:" + des);
		return des;

	}


	/**
	 * The sandbox checks come first; each one ends the call with a failure sent through
	 * dispatchLoginRet, and no backend is contacted. Otherwise a platform with a free-login record
	 * goes to FreeLoginManager, and QQ, WX or Guest goes to its own backend. loginPlatform is set
	 * before the asynchronous result arrives, and dispatchLoginRet sets it again from the result.
	 */
	@Override
	public void login(ePlatform platform) {

		if (platform.val() == ePlatform.WX.val() && SandboxConfig.isReady()) {
			//wx login is not supported in sandbox
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("packageName", SandboxConfig.getOpenId());
			PipeConnector.getInstance().sendEvent(303, map);
			notifyWxSandboxUnsupported();
			return;
		}

		// In a sandbox, QQ login is allowed only through an existing free-login record. Without
		// one, event 401 is sent and Sandbox_User_No_Login is reported.
		if (platform.val() == ePlatform.QQ.val() && SandboxConfig.isReady() && !FreeLoginManager.getInstance()
				.isPlatformLogin(platform.val())) {
			//no free login record available in sandbox
			PipeConnector.getInstance().sendEvent(401, null);
			notifySandboxLoginMissing();
			return;
		}

		if (FreeLoginManager.getInstance().isPlatformLogin(platform.val())) {

			FreeLoginManager.getInstance().login(platform);

			loginPlatform = platform;
		} else if (platform == ePlatform.QQ) {
			QQUserFacade.getInstance().login();
			loginPlatform = ePlatform.QQ;
		} else if (platform == ePlatform.WX) {

			WXUserManager.getInstance().login();

			loginPlatform = ePlatform.WX;
		} else if (platform == ePlatform.Guest) {
			GuestUserFacade.getInstance().login();
			loginPlatform = ePlatform.Guest;
		} else {
			// An unsupported platform such as None only logs, and no result is dispatched, so the
			// game gets no callback for this call.
			Logger.debug(LOG_TAG, "bad platform id");
		}

		return;
	}

	private void notifyWxSandboxUnsupported() {
		UserLoginRet ret = new UserLoginRet();
		ret.ret = 1;
		ret.flag = eFlag.Sandbox_User_No_Support;
		ret.msg = "wx login is not support in sandbox";
		dispatchLoginRet(ret);
	}

	private void notifySandboxLoginMissing() {
		UserLoginRet ret = new UserLoginRet();
		ret.ret = 1;
		ret.flag = eFlag.Sandbox_User_No_Login;
		ret.msg = "sandbox login info not found";
		dispatchLoginRet(ret);
	}

	@Override
	public void autoLogin() {

		// When the YSDK_AUTO_LOGIN_SWITCH config switch is enabled, retries the session restored
		// by init or set by the last login, with isAutoLogin true passed on to the backend.
		if (Config.isSwitchEnabled("YSDK_AUTO_LOGIN_SWITCH", true)) {
			loginWithLocalRecord(true);
		} else {
			Logger.debug(LOG_TAG, "ysdk auto login has been closed!");
		}
	}

	/**
	 * Logs out of every backend, then tells only the inner listeners, using a LOGIN_TYPE_LOGOUT
	 * result. The game listener is not notified and loginPlatform is not changed, so
	 * getLoginRecord still asks the last platform's backend.
	 */
	@Override
	public void logout() {
		Logger.debug(LOG_TAG, "logout");

		WXUserManager.getInstance().logout();
		QQUserFacade.getInstance().logout();
		GuestUserFacade.getInstance().logout();
		FreeLoginManager.getInstance().logout();

		UserLoginRet ret = new UserLoginRet();
		ret.setLoginType(UserLoginRet.LOGIN_TYPE_LOGOUT);
		ret.ret = 1;
		ret.flag = eFlag.Login_TokenInvalid;
		ret.msg = "user logout";
		notifyInnerLoginListeners(ret);
	}

	/**
	 * Calls each listener in UserApi's inner list, in iteration order, on the caller's thread; a
	 * null or empty list does nothing.
	 */
	private void notifyInnerLoginListeners(UserLoginRet loginRet) {
		if (null != UserApi.getInnerLoginListener() && UserApi.getInnerLoginListener().size() > 0) {

			Iterator<UserLoginListener> it = UserApi.getInnerLoginListener().iterator();
			while (it.hasNext()) {
				UserLoginListener listener = it.next();
				if (YSDKFramework.getInstance().isDebugEnabled()) {
					Logger.debug(LOG_TAG, listener.getClass().toString());
				}

				listener.OnLoginNotify(loginRet);

			}

		}

	}

	/**
	 * Free login takes precedence when it has a record for loginPlatform; otherwise the backend
	 * for loginPlatform supplies the record. The flag of the returned record is replaced by its
	 * mapped value, so callers see the same eFlag values as the login callbacks. With no platform,
	 * a new failure record with ret 1 and Login_TokenInvalid is returned.
	 */
	@Override
	public UserLoginRet getLoginRecord() {
		UserLoginRet loginRet;

		if (FreeLoginManager.getInstance().isPlatformLogin(loginPlatform.val())) {
			loginRet = FreeLoginManager.getInstance().getLoginRecord();

			loginRet.flag = mapFreeLoginFlag(loginRet.flag);
			return loginRet;
		}

		if (loginPlatform == ePlatform.QQ) {
			loginRet = QQUserFacade.getInstance().getLoginRet();
			loginRet.flag = mapQqFlag(loginRet.flag);
		} else if (loginPlatform == ePlatform.WX) {
			loginRet = WXUserManager.getInstance().getLoginRet();
			loginRet.flag = mapWxFlag(loginRet.flag);
		} else if (loginPlatform == ePlatform.Guest) {
			loginRet = GuestUserFacade.getInstance().getLoginRecord();
			loginRet.flag = mapGuestFlag(loginRet.flag);
		} else {
			Logger.debug(LOG_TAG, "login platform is null");
			loginRet = new UserLoginRet();
			loginRet.ret = 1;
			loginRet.flag = eFlag.Login_TokenInvalid;
		}
		return loginRet;
	}

	/**
	 * YSDK callback when use login /logout,whether failed or succeed
	 */
	@Override
	public void setUserListener(UserListener userListener) {
		Logger.debug("YSDK_DOCTOR", "OK-setUserListener");
		this.userListener = userListener;
	}

	@Override
	public String getRegisterChannelId() {
		// Follows the same platform precedence as getLoginRecord.
		return this.getLoginRecord().getRegChannel();
	}

	/**
	 * Compares the stored record of the login platform with the launch record of the wakeup
	 * platform by open_id, where a null record or an empty open_id counts as invalid. No session
	 * on either side gives 103001. Two valid, different open_ids give 103003. Equal open_ids, or
	 * only a valid launch record, give 103002. Only a valid local record gives 103004, and neither
	 * gives 103001. A Guest login has no local record here.
	 */
	private int resolveWakeupFlag() {

		if (loginPlatform == ePlatform.None && wakeupPlatform == ePlatform.None) {//without any session
			return 103001;
		}

		UserLoginRet localRet = null;
		UserLoginRet launchRet = null;

		if (loginPlatform == ePlatform.QQ) {
			localRet = QQUserFacade.getInstance().getLoginRet();
		} else if (loginPlatform == ePlatform.WX) {
			localRet = WXUserManager.getInstance().getLoginRet();
		}


		if (wakeupPlatform == ePlatform.QQ) {
			launchRet = QQUserFacade.getInstance().getLastLoginRet();
		} else if (wakeupPlatform == ePlatform.WX) {
			launchRet = WXUserManager.getInstance().getLastLoginRet();
		}

		if (localRet != null) {
			Logger.debug(LOG_TAG, "localRet :" + localRet.toString());
		}
		if (launchRet != null) {
			Logger.debug(LOG_TAG, "launchRet :" + launchRet.toString());
		}

		boolean isLocalValid = localRet != null && !StringUtils.isEmpty(localRet.open_id);
		boolean isLaunchValid = launchRet != null && !StringUtils.isEmpty(launchRet.open_id);
		boolean isSameUser = isLocalValid && isLaunchValid && localRet.open_id.equals(launchRet.open_id);
		Logger.debug(LOG_TAG, "localVaild:" + isLocalValid + ";launchVaild:" + isLaunchValid + ";sameUser:" + isSameUser);
		if (isLocalValid) {
			if (isLaunchValid) {
				if (!isSameUser) {//different user
					return 103003;
				}
				return 103002;
			}
			//Local valid and Launch invalid(native run the game)
			return 103004;
		}

		//Local invalid
		if (isLaunchValid) {
			//Launch valid
			return 103002;
		}//Launch invalid
		else {
			return 103001;
		}

	}

	/**
	 * handles a launch intent that may carry wakeup login info from QQ or WX
	 */
	@Override
	public void handleIntent(Intent intent) {
		Logger.debug("YSDK_DOCTOR", "handleIntent");
		WakeupRet ret;
		// An intent without extras counts as a local start: startPlatform becomes None only if it
		// is still unset, and the next onResume may do a local-record login.
		if (null != intent && null != intent.getExtras()) {
			Logger.logIntent("YSDK_DOCTOR", intent);
		} else {
			Logger.debug(LOG_TAG, "not start from special platform, local login");
			if (null == startPlatform) {
				startPlatform = ePlatform.None;
			}
			wakeupLoginType = 103004;
			return;
		}

		/**
		 * start from qq
		 */
		ret = QQUserFacade.getInstance().handleWakeup(intent);

		if (null == ret) {
			Logger.debug(LOG_TAG, "qq login handle intent is null");
			ret = WXUserManager.getInstance().handleWakeup(intent);
		}

		// Neither backend recognised the intent, so it is handled like a local start and no wakeup
		// is dispatched.
		if (null == ret) {
			Logger.error(LOG_TAG, "wx handleIntent ret is null");
			if (null == startPlatform) {
				startPlatform = ePlatform.None;
			}

			wakeupLoginType = 103004;



		} else {
			Logger.debug(LOG_TAG, ret.toString());
			wakeupPlatform = ePlatform.getEnum(ret.platform);

			if (null == startPlatform) {
				startPlatform = wakeupPlatform; //whether first wake
			}


			// A backend flag of 103004 or 103002 is kept; any other flag is replaced by
			// resolveWakeupFlag. Example: with a QQ session for one open_id and a WX launch for
			// another, 103003 is stored and dispatched as Wakeup_NeedUserSelectAccount, and the
			// next onResume does nothing.
			if (103004 == ret.flag || 103002 == ret.flag) {
				wakeupLoginType = ret.flag;//wake status cancel or same
			} else {
				wakeupLoginType = resolveWakeupFlag();
				ret.flag = wakeupLoginType;
			}

			// dispatchWakeupRet overwrites ret.flag with the eFlag value, so wakeupLoginType has
			// to be taken before this call to keep the raw code.
			dispatchWakeupRet(ret);

			Logger.debug(LOG_TAG, "mWakeUpLoginType:" + wakeupLoginType);
		}

	}

	@Override
	public ePlatform getLoginPlatform() {
		return this.loginPlatform;
	}

	@Override
	public ePlatform getStartPlatform() {
		// Never returns null. Once this fixes an unset value to None, handleIntent will no longer
		// copy a wakeup platform into it.
		if (null == startPlatform) {
			this.startPlatform = ePlatform.None;
		}
		return this.startPlatform;
	}

	/**
	 * Uses the same precedence as getLoginRecord: free login first, then the loginPlatform
	 * backend. Guest only logs and dispatches nothing, while None dispatches a failure so the game
	 * still gets a callback.
	 */
	private void loginWithLocalRecord(boolean isAutoLogin) {
		Logger.error("YSDK_DOCTOR", "loginWithLocalRecord is auto：" + isAutoLogin);

		if (FreeLoginManager.getInstance().isPlatformLogin(loginPlatform.val())) {
			FreeLoginManager.getInstance().loginWithLocalRecord(isAutoLogin);
		} else if (loginPlatform == ePlatform.QQ) {
			QQUserFacade.getInstance().loginWithLocalRecord(isAutoLogin);
		} else if (loginPlatform == ePlatform.WX) {
			WXUserManager.getInstance().loginWithLocalRecord(isAutoLogin);
		} else if (loginPlatform == ePlatform.Guest) {
			Logger.debug("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");
		} else {//login with none platform
			UserLoginRet ret = new UserLoginRet();
			ret.ret = 1;
			ret.flag = eFlag.Login_TokenInvalid;
			ret.msg = "loginWithLocalRecord use bad login platform ";
			dispatchLoginRet(ret);
		}
	}

	private void reLogin() {

		// Free login is tried first, then a QQ or WX wake logs in with its launch record. Any other
		// case reports failure with flag 3100.
		if (FreeLoginManager.getInstance().isPlatformLogin(loginPlatform.val())) {
			// The free-login check uses loginPlatform while the QQ and WX branches use
			// wakeupPlatform, so a free-login session wins over a launch record from either
			// platform.
			FreeLoginManager.getInstance().loginWithLaunchRecord();

		} else if (wakeupPlatform == ePlatform.QQ) {
			QQUserFacade.getInstance().loginWithLaunchRecord();
		} else if (wakeupPlatform == ePlatform.WX) {
			/** wake by wx */
			WXUserManager.getInstance().loginWithLaunchRecord();
		} else {
			/** wake by other ways */
			UserLoginRet ret = new UserLoginRet();
			ret.ret = 1;
			ret.flag = eFlag.Login_TokenInvalid;
			// Unlike the other failure results built in this class, this one carries no msg.
			dispatchLoginRet(ret);

		}
	}

	/**
	 * handle the login event after back
	 */
	@Override
	public void onResume(Activity act) {
		// Acts on the wakeup state left by handleIntent or switchUser once, then resets it.
		Logger.debug("YSDK_DOCTOR", "onResume:" + wakeupLoginType);

		long cur = System.currentTimeMillis() / 1000;
		long last = YSDKFramework.getInstance().getLastPauseTime();

		// There is no default case: 103001 and 103003 fall through with no action.
		switch (wakeupLoginType) {
			case 103002:
				reLogin();
				break;
			case 103004:
				// A local-record login runs when no pause has been recorded (0) or more than 60
				// passed between the pause and now, with cur in seconds. Example: with last 1000
				// and cur 1045 the gap is 45, so the login is skipped.
				if (last == 0 || cur - last > 60) {
					loginWithLocalRecord(false);
				} else {
					Logger.print("go back is so quick");
				}
				break;

		}

		// After this reset, a later resume without a new intent takes the 103004 branch.
		wakeupLoginType = 103004;
	}

	@Override
	public void onPause(Activity act) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (YSDKFramework.getInstance().isTestMode()) {
			Logger.logIntent("YSDK_DOCTOR", intent);
		}
		// Both the QQ and the free-login managers receive every result; their boolean returns are
		// only logged, so one handling it does not keep the other from seeing it.
		boolean ret = QQUserFacade.getInstance().onActivityResult(requestCode, resultCode, intent);
		Logger.debug("YSDK_DOCTOR", "QQLogin onActivityResult:" + ret);
		ret = FreeLoginManager.getInstance().onActivityResult(requestCode, resultCode, intent);
		Logger.debug("YSDK_DOCTOR", "QQLogin onActivityResult:" + ret);
	}

	@Override
	public boolean switchUser(boolean needLogout) {//whether needLogout user login before callback login result.
		// needLogout true goes through reLogin (free login or the wakeup platform's launch
		// record); false retries the current session's stored record. The method always returns
		// true, and the reset below keeps the next onResume from running reLogin again.
		if (needLogout) {
			reLogin();
		} else {
			loginWithLocalRecord(false);
		}

		this.wakeupLoginType = 103004;
		return true;
	}

	/**
	 * query user info of the given platform
	 * @param accountType the packaging QQ, WX
	 * @param relationListener callback of get relationship between user account.
	 */
	@Override
	public void queryUserInfo(ePlatform accountType, UserRelationListener relationListener) {

		Logger.debug(LOG_TAG, "queryUserInfo");

		// Only QQ and WX are served; for any other platform the listener is never called.
		if (accountType == ePlatform.QQ) {
			QQUserFacade.getInstance().queryUserInfo(relationListener);
		} else if (accountType == ePlatform.WX) {
			WXUserManager.getInstance().queryUserInfo(relationListener);
		}
	}

	@Override
	public Object getPlatformObject(ePlatform platform) {
		Logger.debug(LOG_TAG, "getPlatformObject:" + platform.pfStr());

		// Returns the QQ or WX backend's API object; any other platform gets null after a log
		// line.
		if (platform == ePlatform.QQ) {
			return QQUserFacade.getInstance().getTencent();
		} else if (platform == ePlatform.WX) {
			return WXUserManager.getInstance().getWXApi();
		} else {
			Logger.debug(LOG_TAG, "bad request platformid ");
		}

		return null;
	}

	/**
	 * Turns posted Messages back into notify calls on the looper given in init. The what codes
	 * must match those set by the dispatch methods, and unknown codes are ignored.
	 */
	private class NotifyHandler extends Handler {
		public static final int NOTIFY_LOGIN = 1;
		public static final int NOTIFY_WAKEUP = 2;
		public static final int NOTIFY_RELATION = 3;

		public NotifyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NOTIFY_LOGIN: {
					UserLoginRet ret = (UserLoginRet) msg.obj;
					notifyLoginAsync(ret);
				}
				break;

				case NOTIFY_WAKEUP: {
					WakeupRet wakeup = (WakeupRet) msg.obj;
					notifyWakeupAsync(wakeup);
				}
				break;

				case NOTIFY_RELATION: {
					UserRelationRet ret = (UserRelationRet) msg.obj;
					notifyRelationAsync(ret);
				}
				break;
			}

		}

	}

	/**
	 * call back of QQ moudle
	 */
	private class QqListener implements UserListener {

		/**
		 * Maps the flag first, so both the switch and the game see normalised values. Success
		 * makes QQ the loginPlatform and registers AutoLoginTask, while any failure unregisters
		 * YSDKAutoLogin. dispatchLoginRet runs last, after this bookkeeping.
		 */
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			ret.flag = mapQqFlag(ret.flag);
			switch (ret.flag) {
				case eFlag.Succ:
					loginPlatform = ePlatform.QQ;

					ModuleRegistry.getInstance().register(new AutoLoginTask());
					break;
				default:
					ModuleRegistry.getInstance().unregister("YSDKAutoLogin");
					break;

			}
			dispatchLoginRet(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			dispatchWakeupRet(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			// Relation flags are narrowed here before dispatch, whereas wakeup flags are mapped
			// inside dispatchWakeupRet.
			ret.flag = mapRelationFlag(ret.flag);
			dispatchRelationRet(ret);
		}
	}

	/**
	 * call back of WX moudle
	 */
	private class WxListener implements UserListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			// Same flow as the QQ listener but uses mapWxFlag, so 102001 and 102002 also count as
			// success and make WX the loginPlatform.
			ret.flag = mapWxFlag(ret.flag);
			switch (ret.flag) {
				case eFlag.Succ:
					loginPlatform = ePlatform.WX; //save current login pf

					ModuleRegistry.getInstance().register(new AutoLoginTask());
					break;
				default:
					ModuleRegistry.getInstance().unregister("YSDKAutoLogin");
					break;

			}
			dispatchLoginRet(ret);

		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			dispatchWakeupRet(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			ret.flag = mapRelationFlag(ret.flag);
			dispatchRelationRet(ret);
		}
	}

	/**
	 * Guest logins never register the auto-login task: YSDKAutoLogin is unregistered on success
	 * and on failure alike, and only success makes Guest the loginPlatform.
	 */
	private class GuestListener implements UserListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			ret.flag = mapGuestFlag(ret.flag);
			switch (ret.flag) {
				case eFlag.Succ:
					loginPlatform = ePlatform.Guest;
					break;
				default:
					break;

			}
			ModuleRegistry.getInstance().unregister("YSDKAutoLogin");
			dispatchLoginRet(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			dispatchWakeupRet(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			ret.flag = mapRelationFlag(ret.flag);
			dispatchRelationRet(ret);
		}
	}

	private class FreeLoginListener implements UserListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			// This listener never registers the auto-login task, and loginPlatform changes only
			// through dispatchLoginRet, which takes it from ret.platform.
			ret.flag = mapFreeLoginFlag(ret.flag);
			ModuleRegistry.getInstance().unregister("YSDKAutoLogin");
			dispatchLoginRet(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			dispatchWakeupRet(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			ret.flag = mapRelationFlag(ret.flag);
			dispatchRelationRet(ret);
		}
	}

}
