/*
 * Implements QQ user login: it starts interactive logins through the QQ SDK, restores logins from
 * a stored record or from a launch intent, checks each token set with a server request, and
 * reports outcomes to statistics and to the registered UserListener. login, loginWithLocalRecord,
 * loginWithLaunchRecord and queryUserInfo only post messages, so the work runs later on framework
 * looper threads. Interactive login runs on the looper-0 handler; local, auto and launch logins
 * and user info queries run on the looper-1 handler. The cached loginRet and launchLoginRet are
 * shared by those threads, the SDK callbacks and logout. A login result passes from an SDK
 * callback to QQVerifyLoginRequest and LoginTokenCallback, then through an optional anti-addiction
 * or real-name step, and ends in saveLoginRet, setSessionToken, notifyLogin and reportLogin. init
 * must run before anything else, because it builds the SDK object and both handlers.
 */
package com.tencent.ysdk.module.user.impl.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.BundleUtils;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.realName.RealNameApi;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.UserInfo;
import com.tencent.ysdk.module.user.impl.UserModuleApi;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.module.user.impl.qq.network.QQUserInfoRequest;
import com.tencent.ysdk.module.user.impl.qq.network.QQUserInfoResponse;
import com.tencent.ysdk.module.user.impl.qq.network.QQVerifyLoginRequest;
import com.tencent.ysdk.module.user.impl.qq.network.QQVerifyLoginResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login type numbers are shared by every path: 0 is interactive login (also used for activity
 * results), 1 is local record login, 2 is auto login and 3 is launch login. They travel in
 * LoginContext.loginType and select the event names in reportLogin.
 */
public class QQUserModule
		extends BaseModule
		implements UserModuleApi
{
	// log tag
	public static final String LOG_TAG = "YSDK_USER_QQ";

	// tencent sdk api
	private Tencent sdk = null;

	// application context
	private Context appContext = null;

	// worker thread handlers
	private Handler loginHandler = null;
	/**
	 * Runs on framework looper 1 and handles messages 2 (local or auto record login), 3 (launch
	 * record login) and 4 (user info query). loginHandler runs on looper 0 and handles only
	 * message 1, the interactive login.
	 */
	private Handler recordHandler = null;

	// ysdk listener
	private UserListener userListener = null;

	// login ret
	private QQUserLoginRet loginRet = null;

	// qq launch login ret
	private QQUserLoginRet launchLoginRet = null;

	public QQUserModule()
	{
		this.name = "user_qq";
	}

	@Override
	public void init()
	{
		Logger.info(LOG_TAG, "QQUserModule init start");

		appContext = YSDKFramework.getInstance().getAppContext();
		// When the app id is empty, sdk stays null. doLogin then fails with QQ_NotSupportApi, and
		// setSessionToken and logout skip their SDK calls.
		String appId = YSDKFramework.getInstance().getQqAppId();
		if (!StringUtils.isEmpty(appId))
		{
			// Called before the SDK instance is created, so the verification hook sees init even
			// if createInstance does not complete.
			VerificationManager.onQqLoginInit();

			// init sdk
			sdk = Tencent.createInstance(appId, appContext);
		}
		else
		{
			Logger.error("appid or appkey may be null");
		}

		Logger.info(LOG_TAG, "OpenSDK: " + "3.3.3.lite");
		Logger.info(LOG_TAG, "QQClient: "
				+ YSDKFramework.getInstance().getPlatformAppVersion(ePlatform.QQ));

		// init threads
		Looper commonLooper = YSDKFramework.getInstance().getThreadLooper(0);
		// Both handlers are created only here. Any API call that posts a message before init has
		// run finds a null handler.
		this.loginHandler = new LoginHandler(commonLooper);
		Looper sessionLooper = YSDKFramework.getInstance().getThreadLooper(1);
		this.recordHandler = new ActionHandler(sessionLooper);

		// 预取本地记录
		loginRet = this.getLoginRet();

		// 更新Session
		if (loginRet != null)
		{
			// Pushes the stored openid and token into the SDK so that SDK calls carry the previous
			// session without a new interactive login.
			setSessionToken(loginRet.open_id, loginRet.accessToken,
					loginRet.accessTokenExpire);
		}

		Logger.info(LOG_TAG, "QQUserModule init end");
	}

	// 自身检测
	@Override
	protected void selfCheck()
	{
		QQManifestChecker.checkManifest();
	}

	private class LoginHandler
			extends Handler
	{
		public LoginHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Only message 1 is acted on. Other codes posted to this handler are ignored.
			switch (msg.what)
			{
				case 1:
					{
						QQUserModule.this.doLogin();
						break;
					}
				default:
					{
						break;
					}
			}
		}
	}

	private class ActionHandler
			extends Handler
	{
		public ActionHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:
					{
						// msg.obj is the autoboxed flag from loginWithLocalRecord. A missing or
						// non-Boolean value falls back to a plain local login and is not treated
						// as auto.
						if (msg.obj != null && msg.obj instanceof Boolean)
						{
							boolean isAuto = (Boolean) msg.obj;
							if (isAuto)
							{
								Logger.debug(LOG_TAG, "localLoginAsync is auto!!!");
								QQUserModule.this.autoLoginAsync();
							}
							else
							{
								Logger.debug(LOG_TAG, "localLoginAsync is not auto!!!");
								QQUserModule.this.localLoginAsync();
							}

						}
						else
						{
							Logger.debug(LOG_TAG, "localLoginAsync is not auto!!!");
							QQUserModule.this.localLoginAsync();
						}
						break;
					}
				case 3:
					{
						QQUserModule.this.launchLoginAsync();
						break;
					}

				case 4:
					{
						// msg.obj is the caller's listener from queryUserInfo. A null listener is
						// passed through, so the result later goes to the module-wide
						// userListener.
						if (msg.obj != null && msg.obj instanceof UserRelationListener)
						{
							QQUserModule.this
									.queryUserInfoAsync((UserRelationListener) msg.obj);
						}
						else
						{
							Logger.debug(LOG_TAG, "queryUserInfoAsync listener is null");
							QQUserModule.this
									.queryUserInfoAsync(null);
						}
						break;
					}
				default:
					{
						break;
					}
			}
		}
	}

	// ==============================================
	// module api
	// ===============================================
	@Override
	public void login()
	{
		Logger.info("YSDK_DOCTOR", "QQ OK-login");
		Message msg = new Message();
		msg.what = 1;
		// Posting instead of calling doLogin directly means login returns at once, and the SDK
		// login starts on the looper-0 thread.
		loginHandler.sendMessage(msg);
	}

	@Override
	public void loginWithLocalRecord(boolean isAuto)
	{
		Logger.info("YSDK_DOCTOR", "QQ OK-loginWithLocalRecord");
		Message msg = new Message();
		msg.what = 2;
		// The boolean is boxed to a Boolean so that ActionHandler can recover it with an
		// instanceof check.
		msg.obj = isAuto;
		recordHandler.sendMessage(msg);
    }

	@Override
	public void loginWithLaunchRecord()
	{
		Logger.info("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");
		Message msg = new Message();
		msg.what = 3;
		recordHandler.sendMessage(msg);
	}

	@Override
	public synchronized void logout()
	{
		Logger.info("YSDK_DOCTOR", "QQ OK-logout");

		// 清除缓存
		loginRet = null;
		launchLoginRet = null;
		// 删除缓存记录
		QQUserTableModel.clearUserLoginRet();

		// The SDK is told to log out only when it holds a valid session. Local state is cleared in
		// every case.
		if (sdk != null && sdk.isSessionValid())
		{
			sdk.logout(appContext);
		}
	}

	@Override
	public void setLoginListener(UserListener userListener)
	{
		Logger.info("YSDK_DOCTOR", "QQ OK-setUserListener");
		this.userListener = userListener;
	}

	@Override
	public UserLoginRet getLaunchRecord()
	{
		// Filled only by parseWakeupIntent and reset by logout, so this returns null until a
		// recognised wakeup intent has been handled.
		return launchLoginRet;
	}

	@Override
	public void queryUserInfo(UserRelationListener relationListener)
	{
		Logger.info(LOG_TAG, "QQ OK-queryUserInfo");
		// obtainMessage(4) binds the message to recordHandler. The listener rides in obj and may
		// be null.
		Message msg = this.recordHandler.obtainMessage(4);
		msg.obj = relationListener;
		this.recordHandler.sendMessage(msg);
	}

	@Override
	public UserLoginRet getLoginRecord()
	{
		Logger.info(LOG_TAG, "QQ OK-getLoginRecord");
		// getLoginRet restamps ret and flag from the token expiry times, so the record returned
		// here reflects whether the tokens are still usable now.
		QQUserLoginRet loginRet = this.getLoginRet();
		return toUserLoginRet(loginRet);
	}

	@Override
	public WakeupRet handleIntent(Intent data)
	{
		Logger.info("YSDK_DOCTOR", "QQ handleIntent");
        // A null return means the intent was not recognised as a QQ wakeup; this includes intents
        // with no extras.
        if (data==null || data.getExtras()==null) {
            return null;
        }

		Bundle bundle = data.getExtras();
		// The platform marker is read from "platformId" first, with "platform" as the fallback
		// key.
		String platformId = bundle.getString("platformId");

		if (StringUtils.isEmpty(platformId))
		{
			platformId = bundle.getString("platform");
		}

		// A wakeup is accepted either when the platform value is "qq_m" or when the extras carry a
		// non-empty "current_uin".
		if ("qq_m".equals(platformId))
		{
			return this.parseWakeupIntent(data);
		}

		String currentUin = bundle.getString("current_uin");
		if (!StringUtils.isEmpty(currentUin))
		{
			return this.parseWakeupIntent(data);
		}
		return null;
	}

	@Override
	public Object getPlatformObject()
	{
		return sdk;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.info(LOG_TAG,"onActivityResult requestCode:" + requestCode);
		Logger.info(LOG_TAG,"onActivityResult resultCode:" + resultCode);
		// Only these two request codes are consumed. Their result is handed to a fresh
		// QQLoginCallback with loginType 0, so it follows the interactive login path, and true
		// tells the caller the result was handled.
		if (requestCode == 11101 || requestCode == 10102)
		{
			LoginContext loginContext = new LoginContext();
			loginContext.timestamp = System.currentTimeMillis();
			loginContext.loginType = 0;
			QQLoginCallback loginCallback = new QQLoginCallback(loginContext);
			Tencent.onActivityResultData(requestCode, resultCode, data, loginCallback);
			return true;
		}
		return false;
	}

	// ==============================================
	// user login record
	// ===============================================
	private QQUserLoginRet readLoginRetFromDb()
	{
        Logger.info(LOG_TAG, "read Last QQUserLoginRet Form DB");

		// Returns the latest stored user record. This is the source used when the in-memory cache
		// is empty.
		return QQUserTableModel.queryLatestUser();
	}

	private void saveLoginRet(QQUserLoginRet loginRet)
	{
        Logger.info(LOG_TAG, "save QQUserLoginRet To DB");

		// Updating the cache before the database write means the next getLoginRet returns this
		// record without a database read.
		this.loginRet = loginRet;
		QQUserTableModel.saveUser(loginRet);
	}

	/**
	 * Lazily loads the cached record, then rewrites ret and flag on every call from the current
	 * time. The access token counts as expiring 24 hours early and the pay token 12 hours early.
	 */
	private synchronized QQUserLoginRet getLoginRet()
	{
		Logger.info(LOG_TAG, "getQQUserLoginRet");
		if (null == this.loginRet)
		{
			this.loginRet = readLoginRetFromDb();
		}

		long curTime = System.currentTimeMillis() / 1000;
		// Example: with now = 1,000,000 s and accessTokenExpire = 1,050,000, the threshold is
		// 1,050,000 − 86,400 = 963,600. Since now is above it, ret becomes 1 with flag 101001. The
		// pay token check uses 43,200 s the same way and sets flag 101002.
		if (curTime > this.loginRet.accessTokenExpire - 24 * 60 * 60)
		{
			this.loginRet.ret = 1;
			this.loginRet.flag = 101001;
		}
		else if (curTime > this.loginRet.payTokenExpire - 12 * 60 * 60)
		{
			this.loginRet.ret = 1;
			this.loginRet.flag = 101002;
		}
		else
		{
			// Both tokens are outside their margins, so the record is marked usable. Callers test
			// ret == 0 to decide whether to verify it.
			this.loginRet.ret = 0;
			this.loginRet.flag = 0;
		}
        Logger.info(LOG_TAG, "getQQUserLoginRet：" + this.loginRet.flag);

		return this.loginRet;
	}

	private UserLoginRet toUserLoginRet(QQUserLoginRet qqLoginRet)
	{
		Logger.info(LOG_TAG, "QQUserLoginRet2UserLoginRet");
		// platform is set to 1 even when qqLoginRet is null. In that case the token list gets no
		// entries.
		UserLoginRet userLoginRet = new UserLoginRet(qqLoginRet);
		userLoginRet.platform = 1;

		if (qqLoginRet != null)
		{
			UserToken accessToken = new UserToken();
			// Type 1 carries the access token and type 2 the pay token, each with the absolute
			// expiry in seconds taken from the record.
			accessToken.type = 1;
			accessToken.value = qqLoginRet.accessToken;
			accessToken.expiration = qqLoginRet.accessTokenExpire;
			userLoginRet.token.add(accessToken);

			UserToken payToken = new UserToken();
			payToken.type = 2;
			payToken.value = qqLoginRet.payToken;
			payToken.expiration = qqLoginRet.payTokenExpire;
			userLoginRet.token.add(payToken);
		}
		return userLoginRet;
	}

	private void doLogin()
	{
		VerificationManager.onQqLoginStart();

		Activity context = YSDKFramework.getInstance().getCurrentActivity();
		// Both the SDK object and a foreground activity are needed, because the SDK login screen
		// is started from that activity. The old session is cleared first so that stale
		// credentials are not left in the SDK.
		if (this.sdk != null && context != null)
		{
			// clear old session param
			setSessionToken("", "", 0);

			Logger.debug(LOG_TAG, context.toString());
			LoginContext loginContext = new LoginContext();
			loginContext.timestamp = System.currentTimeMillis();
			loginContext.loginType = 0;
			QQLoginCallback loginCallback = new QQLoginCallback(loginContext);
			// The "all" scope and a loginType 0 context are passed. The outcome arrives later in
			// QQLoginCallback, which either verifies the new tokens or reports failure.
			this.sdk.login(context, "all", loginCallback);
		}
		else
		{
			// notify and report
			QQUserLoginRet resultRet = new QQUserLoginRet();
			resultRet.platform = 1;
			resultRet.ret = 1;
			// Without an SDK object or an activity, the caller is told at once with
			// QQ_NotSupportApi. The event is recorded as an interactive login (ticket 0).
			resultRet.flag = eFlag.QQ_NotSupportApi;
			resultRet.msg = "qq sdk init failed";
			notifyLogin(resultRet, 0);
			this.reportLogin(0, resultRet, null, System.currentTimeMillis());
		}
	}

	private void autoLoginAsync()
	{
		Logger.log("autoLoginAsync");
		QQUserLoginRet localRet = this.getLoginRet();
		// ret is 0 only when getLoginRet found both tokens outside their expiry margins. Otherwise
		// no server request is made.
		if ((localRet != null) && (localRet.ret == 0))
		{
			LoginContext loginContext = new LoginContext();
			loginContext.loginRet = localRet;
			loginContext.timestamp = System.currentTimeMillis();
			// Type 2 marks auto login. LoginTokenCallback uses it to skip the anti-addiction check
			// and to ignore some token errors silently.
			loginContext.loginType = 2;
			LoginTokenCallback tokenCallback = new LoginTokenCallback(loginContext);
			QQVerifyLoginRequest verifyLoginRequest = new QQVerifyLoginRequest(
					loginContext.loginType, localRet, tokenCallback);
            verifyLoginRequest.antiAddictionSwitch = 0; // 登录的自动防沉迷开关（关自动登录的防沉迷）
			RequestManager.getInstance().addRequest(verifyLoginRequest);
		}
		else
		{
			QQUserLoginRet resultRet = new QQUserLoginRet();
			resultRet.platform = 1;
			resultRet.ret = 1;
			resultRet.flag = eFlag.Login_TokenInvalid;
			resultRet.msg = "qq local token invalid";
			// The failure is delivered with login type 2, so the listener can tell it came from an
			// auto login.
			notifyLogin(resultRet, 2);
			this.reportLogin(2, resultRet, null, System.currentTimeMillis());
		}
	}

	private void localLoginAsync()
	{
		Logger.log("localLoginAsync");
		QQUserLoginRet localRet = this.getLoginRet();
		if ((localRet != null) && (localRet.ret == 0))
		{
			LoginContext loginContext = new LoginContext();
			loginContext.loginRet = localRet;
			loginContext.timestamp = System.currentTimeMillis();
			// Type 1 is a local record login. Unlike auto login, it leaves antiAddictionSwitch at
			// the request's default.
			loginContext.loginType = 1;
			LoginTokenCallback tokenCallback = new LoginTokenCallback(loginContext);
			QQVerifyLoginRequest verifyLoginRequest = new QQVerifyLoginRequest(
					loginContext.loginType, localRet, tokenCallback);
			RequestManager.getInstance().addRequest(verifyLoginRequest);
		}
		else
		{
			QQUserLoginRet resultRet = new QQUserLoginRet();
			resultRet.platform = 1;
			resultRet.ret = 1;
			resultRet.flag = eFlag.Login_TokenInvalid;
			resultRet.msg = "qq local token invalid";
			notifyLogin(resultRet, 1);
			this.reportLogin(1, resultRet, null, System.currentTimeMillis());
		}
	}

	private void launchLoginAsync()
	{
		// Reads the record built by parseWakeupIntent. A null value means no launch intent with
		// tokens has been handled since the last logout.
		QQUserLoginRet launchRet = this.launchLoginRet;
		if ((launchRet != null) && (launchRet.ret == 0))
		{
			// login with launch token
			if (launchRet.platform == 1)
			{
				// Only platform 1 records are verified. A valid record of another platform
				// produces no callback from this method.
				startVerifyLogin(launchRet);
			}
		}
		else
		{
			QQUserLoginRet resultRet = new QQUserLoginRet();
			resultRet.platform = 1;
			resultRet.ret = 1;
			resultRet.flag = eFlag.Login_TokenInvalid;
			resultRet.msg = "qq launch token invalid";
			notifyLogin(resultRet, 3);
			this.reportLogin(3, resultRet, null, System.currentTimeMillis());
		}
	}

	private void setSessionToken(String openId, String accessToken, long accessTokenExpire)
	{
		// Null ids and tokens become empty strings before being passed to the SDK setters.
		if (openId == null)
		{
			openId = "";
		}
		if (accessToken == null)
		{
			accessToken = "";
		}

		if (this.sdk != null)
		{
			this.sdk.setOpenId(openId);

			// 过期时间存本地的格式是当前时间开始的时间戳，计算时间差
			long curTime = System.currentTimeMillis() / 1000;
			// The SDK takes a remaining lifetime rather than an absolute time. Example: expire
			// 1,007,200 at now 1,000,000 gives "7200". The empty session set by doLogin passes 0,
			// so the difference is negative.
			long timeDiffer = accessTokenExpire - curTime;
			this.sdk.setAccessToken(accessToken, "" + timeDiffer);
		}
	}

	private void notifyLogin(QQUserLoginRet ret, int loginType)
	{
		// A null result is replaced with a QQ_LoginFail record, so the listener always gets an
		// object.
		if (null == ret)
		{
			ret = new QQUserLoginRet();
			ret.ret = 1;
			ret.flag = eFlag.QQ_LoginFail;
			ret.msg = "notify game login ret is null";
		}
		switch (loginType)
		{
			case 0:
            // Launch logins (3) are presented to the game as type 0, like interactive logins.
            // Types other than 0 to 3 leave the login type as it was.
            case 3:
				ret.setLoginType(0);
				break;
			case 1:
				ret.setLoginType(1);
				break;
			case 2:
				ret.setLoginType(2);
				break;
		}
		if ((this.userListener != null) && (ret != null))
		{
			UserLoginRet userLoginRet = toUserLoginRet(ret);
			this.userListener.OnLoginNotify(userLoginRet);
		}
	}

	private void startVerifyLogin(QQUserLoginRet loginRet)
	{
		LoginContext loginContext = new LoginContext();
		loginContext.loginRet = loginRet;
		loginContext.timestamp = System.currentTimeMillis();
		// Type 3 marks a launch login. LoginTokenCallback will still offer real-name registration
		// for it, as it does for type 0.
		loginContext.loginType = 3;
		LoginTokenCallback tokenCallback = new LoginTokenCallback(loginContext);
		QQVerifyLoginRequest verifyLoginRequest = new QQVerifyLoginRequest(
				loginContext.loginType, loginRet, tokenCallback);
		RequestManager.getInstance().addRequest(verifyLoginRequest);
	}

	/**
	 * QQ跳转唤醒解析
	 *
	 * @param intent
	 *            (bundle)
	 * @return the WakeupRet
	 */
	private WakeupRet parseWakeupIntent(Intent intent)
	{
		// The openid extra is preferred, and "current_uin" is used when it is empty. That is the
		// same key handleIntent uses to recognise the intent.
		Bundle bundle = intent.getExtras();
		String openId = bundle.getString("openid");
		if (StringUtils.isEmpty(openId))
		{
			openId = bundle.getString("current_uin");
		}

		// get wakeup result
		WakeupRet wakeupRet = new WakeupRet();
		// The WakeupRet returned to the caller carries the openid and all extras through
		// BundleUtils.toExtInfo.
		wakeupRet.platform = 1;
		wakeupRet.open_id = openId;
		wakeupRet.ext_info = BundleUtils.toExtInfo(bundle);

		// check dst launch ret
		QQUserLoginRet launchRet = new QQUserLoginRet();
		launchRet.platform = 1;
		launchRet.open_id = openId;

		// check launch user token
		String accessToken = bundle.getString("atoken");
		String payToken = bundle.getString("ptoken");
		// Tokens are filled in only when both the access and the pay token are present. Otherwise
		// launchRet keeps only platform, openid and an optional pf_key.
		if (!(StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(payToken)))
		{
			long curTime = System.currentTimeMillis() / 1000;
			launchRet.flag =103002;
			launchRet.accessToken = accessToken;
			// 24 × 60 × 60 × 90 = 7,776,000 s, so the launch access token is treated as valid for
			// 90 days from now.
			launchRet.accessTokenExpire = curTime + 24 * 60 * 60 * 90;
			launchRet.payToken = payToken;
			// 12 × 60 × 60 × 12 = 518,400 s, a six-day pay token lifetime. This is the same figure
			// QQLoginCallback uses.
			launchRet.payTokenExpire = curTime + 12 * 60 * 60 * 12;
			launchRet.ret = 0;
			launchRet.flag = 0;
		}

		// check pf pf_key
		String pfKey = bundle.getString("pfKey");
		// pf_key is copied only when the extras carry a non-empty "pfKey". The record is then
		// stored in launchLoginRet for loginWithLaunchRecord.
		if (!StringUtils.isEmpty(pfKey))
		{
			launchRet.pf_key = pfKey;
		}

		// update launch login ret
		this.launchLoginRet = launchRet;

		return wakeupRet;
	}

	// ==============================================
	// user relation
	// ===============================================
	private void notifyRelation(UserRelationRet ret)
	{
		// Relation results are dropped when no module listener has been set.
		if ((this.userListener != null) && (ret != null))
		{
			this.userListener.OnRelationNotify(ret);
		}
	}

	private void queryUserInfoAsync(UserRelationListener relationListener)
	{
		Logger.log("queryUserInfoAsync");
		// Requires a usable stored login, because the user info request is made with the stored
		// openid and access token.
		QQUserLoginRet localRet = this.getLoginRet();
		if ((localRet != null) && (localRet.ret == 0))
		{
			QQUserLoginRet loginRet = this.getLoginRet();

			// request qq personal info
			RelationRequest relationReq = new RelationRequest();
			relationReq.startTime = System.currentTimeMillis();
			// The openid is kept with the request so that the callback can report it and look up
			// the local cache on some errors.
			relationReq.openId = loginRet.open_id;
			relationReq.listener = relationListener;
			QueryUserInfoCallback callback = new QueryUserInfoCallback(relationReq);
			QQUserInfoRequest request = new QQUserInfoRequest(loginRet.open_id,
					loginRet.accessToken, callback);
			RequestManager.getInstance().addRequest(request);
		}
		else
		{
			UserRelationRet relationRet = new UserRelationRet();
			relationRet.info_type = 1;
			relationRet.platform = 1;
			relationRet.ret = 1;
			relationRet.flag = eFlag.Login_TokenInvalid;

			// A listener passed by the caller takes priority over the module-wide userListener.
			// The same rule is applied in QueryUserInfoCallback.
			if (null != relationListener)
			{
				Logger.log("notify relation to :" + relationListener.toString());
				relationListener.OnRelationNotify(relationRet);
			}
			else
			{
				this.notifyRelation(relationRet);
			}
			// Ticket 3 marks a user info query refused for an invalid local token.
			this.reportUserInfo(3, relationRet.flag, relationRet.msg, localRet.open_id, null,
					System.currentTimeMillis());
		}
	}

	// ==============================================
	// private class
	// ===============================================
	// qq login ret callback
	private class QQLoginCallback
			implements IUiListener
	{
		/**
		 * The context is shared with the later LoginTokenCallback. It carries the login type and
		 * start time, and it gains loginRet once tokens are parsed.
		 */
		private QQUserModule.LoginContext loginContext;

		public QQLoginCallback(QQUserModule.LoginContext loginContext)
		{
			this.loginContext = loginContext;
		}

		// login cancel
		@Override
		public void onCancel()
		{
			Logger.log("QQLoginCallback onCancel");
			QQUserLoginRet resultRet = new QQUserLoginRet();
			resultRet.ret = 1;
			// A cancel is notified and reported with the context's login type. No stored state
			// changes.
			resultRet.flag = eFlag.QQ_UserCancel;
			resultRet.msg = "qq login user canceled";

			// notify and report
			QQUserModule.this.notifyLogin(resultRet, loginContext.loginType);
			QQUserModule.this.reportLogin(loginContext.loginType, resultRet, null,
					loginContext.timestamp);
		}

		@Override
		public void onComplete(Object result)
		{
			Logger.log("QQLoginCallback onComplete");
			// A non-JSON result is only reported with flag 101003. This branch sends nothing to
			// the listener.
			if (!(result instanceof JSONObject))
			{
				Logger.log("QQLoginCallback onComplete ，arg0 instanceof JSONObject ");
				QQUserLoginRet retQQUserLoginRet = new QQUserLoginRet();
				retQQUserLoginRet.ret = 1;
				retQQUserLoginRet.flag = 101003;
				retQQUserLoginRet.msg = "QQLoginCallback onComplete ，arg0 instanceof JSONObject ";

				QQUserModule.this.reportLogin(loginContext.loginType, retQQUserLoginRet, null,
						loginContext.timestamp);
				return;
			}

			JSONObject jsonObj = (JSONObject) result;
			try
			{
				long curTime = System.currentTimeMillis() / 1000;
				String open_id = jsonObj.getString("openid");
				String access_token = jsonObj.getString("access_token");
				// expires_in arrives as a string. It is parsed as an int and widened to long
				// before being added to the current time.
				long expires_in = Integer.valueOf(jsonObj.getString("expires_in")).intValue();
				String pay_token = jsonObj.getString("pay_token");
				String pf = jsonObj.getString("pf");
				String pf_key = jsonObj.getString("pfkey");

				QQUserLoginRet retQQUserLoginRet = new QQUserLoginRet();
				retQQUserLoginRet.open_id = open_id;
				if (access_token != null && !access_token.equals(""))
				{
					retQQUserLoginRet.ret = 0;
					retQQUserLoginRet.flag = 0;
					retQQUserLoginRet.accessToken = access_token;
					// Example: now = 1,000,000 s and expires_in = 7,776,000 give accessTokenExpire
					// 8,776,000, an absolute time in seconds.
					retQQUserLoginRet.accessTokenExpire = (curTime + expires_in);
				}
				else
				{
					retQQUserLoginRet.ret = 1;
					retQQUserLoginRet.flag = 101000;

				}
				retQQUserLoginRet.payToken = pay_token;
				// The pay token gets the fixed 518,400 s (six-day) lifetime also used for launch
				// tokens.
				retQQUserLoginRet.payTokenExpire = (curTime + 12L * 60L * 60L * 12L);
				retQQUserLoginRet.pf = pf;
				retQQUserLoginRet.pf_key = pf_key;
				retQQUserLoginRet.create_timestamp = System.currentTimeMillis();
				// Only records with a non-empty access token go on to server verification. An
				// empty token is notified at once with flag 101000.
				if (retQQUserLoginRet.ret == 0)
				{
					this.loginContext.loginRet = retQQUserLoginRet;
					LoginTokenCallback tokenCallback = new LoginTokenCallback(this.loginContext);
					QQVerifyLoginRequest verifyLoginRequest = new QQVerifyLoginRequest(
							this.loginContext.loginType, retQQUserLoginRet, tokenCallback);
					RequestManager.getInstance().addRequest(verifyLoginRequest);
				}
				else
				{
					// notify and report
					QQUserModule.this.notifyLogin(retQQUserLoginRet, this.loginContext.loginType);
					QQUserModule.this.reportLogin(this.loginContext.loginType, retQQUserLoginRet, null,
							this.loginContext.timestamp);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// notify and report
				QQUserLoginRet resultRet = new QQUserLoginRet();
				// A missing JSON key lands here and is notified and reported as flag 101003, with
				// the exception text as the message.
				resultRet.platform = 1;
				resultRet.ret = 1;
				resultRet.flag = 101003;
				resultRet.msg = e.toString();
				// notify and report
				QQUserModule.this.notifyLogin(resultRet, loginContext.loginType);
				QQUserModule.this.reportLogin(loginContext.loginType, resultRet, null,
						loginContext.timestamp);
			}
		}

		@Override
		public void onError(UiError error)
		{
			// notify and report
			QQUserLoginRet resultRet = new QQUserLoginRet();
			resultRet.platform = 1;
			resultRet.ret = 1;
			resultRet.flag = eFlag.QQ_LoginFail;
			// The SDK error code and detail are kept in msg, while flag is the generic
			// QQ_LoginFail.
			resultRet.msg = "QQLoginCallback onError " + error.errorCode + " "
					+ error.errorDetail;

			// notify and report
			QQUserModule.this.notifyLogin(resultRet, loginContext.loginType);
			QQUserModule.this.reportLogin(loginContext.loginType, resultRet, null,
					loginContext.timestamp);
		}
	}

	private class RealNameCallback
			implements com.tencent.ysdk.module.realName.RealNameCallback
	{
		/**
		 * Holds the token callback so that its LoginContext can be finished after the real-name
		 * page returns.
		 */
		private QQUserModule.LoginTokenCallback tokenCallback = null;

		public RealNameCallback(QQUserModule.LoginTokenCallback tokenCallback)
		{
			this.tokenCallback = tokenCallback;
		}

		@Override
		public void onRegisterRealNameNotify(BaseRet registerRet)
		{
			Logger.info("YSDK_USER_QQ", "OnRegisterRealNameNotify:" + registerRet.toString());
			// On success the verified record is marked usable, saved and pushed into the SDK
			// session, then reported and notified. Note that report comes before notify here.
			if (0 == registerRet.ret)
			{
				QQUserModule.LoginContext loginContext = this.tokenCallback.loginContext;
				loginContext.loginRet.ret = 0;
				loginContext.loginRet.flag = 0;
				loginContext.loginRet.msg = loginContext.loginRet.msg + "OnRegisterRealNameNotify";

				QQUserModule.this.saveLoginRet(loginContext.loginRet);
				QQUserModule.this.setSessionToken(loginContext.loginRet.open_id,
						loginContext.loginRet.accessToken, loginContext.loginRet.accessTokenExpire);
				QQUserModule.this.reportLogin(loginContext.loginType, loginContext.loginRet, null,
						loginContext.timestamp);
				QQUserModule.this.notifyLogin(loginContext.loginRet, loginContext.loginType);
			}
			else
			{
				QQUserLoginRet loginRet = new QQUserLoginRet();
				loginRet.ret = 1;
				// On failure the game gets Login_NotRegisterRealName. Nothing is saved, so no
				// usable stored login is left behind.
				loginRet.flag = eFlag.Login_NotRegisterRealName;
				loginRet.msg = "RegisterRealName failed," + registerRet.msg;
				loginRet.open_id = this.tokenCallback.loginContext.loginRet.open_id;
				QQUserModule.this.reportLogin(this.tokenCallback.loginContext.loginType, loginRet, null,
						this.tokenCallback.loginContext.timestamp);
				QQUserModule.this.notifyLogin(loginRet, this.tokenCallback.loginContext.loginType);
			}
		}
	}

	// ysdk verify login callback
	private class LoginTokenCallback
			implements ResponseCallback
	{
		/**
		 * Used by every verification path: interactive, local, auto and launch. The context's
		 * loginType decides the branches below.
		 */
		private QQUserModule.LoginContext loginContext;

		public LoginTokenCallback(QQUserModule.LoginContext loginContext)
		{
			this.loginContext = loginContext;
		}

		public void onLoginResult(QQVerifyLoginResponse response)
		{
			// On success, the server fields are copied into the context record before any
			// anti-addiction or save step reads it.
			if (response.ret == 0)
			{
				// login success
				loginContext.loginRet.copyFrom(response);
				// notify and report
				final HashMap<String, String> extra = new HashMap<String, String>();
				// isFirst is sent as report extra data. reportLogin later overwrites this key with
				// loginRet.getUserType().
				extra.put("isFirst", String.valueOf(response.first));

				// 自动登录（timerLogin）不进行防沉迷检查
				if(loginContext.loginType != 2) {
                    // Applies the anti-addiction rules to the server's judgement data. A true
                    // return means the check has taken over, and the callbacks below finish the
                    // login later.
                    boolean isJump =  AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(response.judgeLoginData, new LoginAntiAddictCallBack() {
                        @Override
                        public void onRegisterRealName() {
                            // The login is turned into a Login_NeedRegisterRealName failure.
                            // Neither the session nor the database is updated.
                            QQUserLoginRet loginRet = loginContext.loginRet;
                            loginRet.ret = 1;
                            loginRet.flag = eFlag.Login_NeedRegisterRealName;
                            QQUserModule.this.notifyLogin(loginRet, loginContext.loginType);
                            QQUserModule.this.reportLogin(loginContext.loginType, loginRet,extra,loginContext.timestamp);
                        }

                        @Override
                        public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
                            // 保存登录态和上报登录信息
                            QQUserModule.this.setSessionToken(loginContext.loginRet.open_id, loginContext.loginRet.accessToken, loginContext.loginRet.accessTokenExpire);
                            // The anti-addiction step let the login proceed, so it is finished
                            // here the same way as the direct path below.
                            QQUserModule.this.saveLoginRet(loginContext.loginRet);
                            // 登录成功啦
                            QQUserModule.this.notifyLogin(loginContext.loginRet, loginContext.loginType);
                            QQUserModule.this.reportLogin(loginContext.loginType, loginContext.loginRet,extra,loginContext.timestamp);
                        }
                    });

                    // Returning stops a second save, notify and report, which the anti-addiction
                    // callbacks will do instead.
                    if(isJump) {
                        return;
                    }
				}

				// Direct path: report first, then update the SDK session and stored record, then
				// notify the game.
				QQUserModule.this.reportLogin(loginContext.loginType, loginContext.loginRet,extra,loginContext.timestamp);
				// save state
				QQUserModule.this.setSessionToken(loginContext.loginRet.open_id,
						loginContext.loginRet.accessToken, loginContext.loginRet.accessTokenExpire);
				QQUserModule.this.saveLoginRet(loginContext.loginRet);
				// notify and report
				QQUserModule.this.notifyLogin(loginContext.loginRet, loginContext.loginType);
			}
			else
			{
				// need to register real name
				if (1200 == response.errorCode)
				{
                    // The server details are copied even on this error, so the real-name page and
                    // any later save get the returned values.
                    loginContext.loginRet.copyFrom(response);
					// 仅首次登录或启动登录时拉起实名界面
					if ((0 == loginContext.loginType) || (3 == loginContext.loginType))
					{
                        // Only interactive (0) and launch (3) logins open the registration page.
                        // RealNameCallback then finishes the login.
                        RealNameCallback callback = new RealNameCallback(this);
                        Logger.info(LOG_TAG, "showRegisterPage");
						RealNameApi
								.getInstance()
								.showRegisterPage(
										ePlatform.QQ,
										loginContext.loginRet.open_id,
										loginContext.loginRet.accessToken,
										loginContext.loginRet.nick_name,
										callback
								);
					}
					else
					{
						// For local and auto logins the verified record is still saved and
						// notified as returned, without asking for real-name registration.
						Logger.info(LOG_TAG, "need register real name but not first login:" + loginContext.loginType);
						// save state
						QQUserModule.this
								.setSessionToken(loginContext.loginRet.open_id,
										loginContext.loginRet.accessToken,
										loginContext.loginRet.accessTokenExpire);
						QQUserModule.this.saveLoginRet(loginContext.loginRet);
						QQUserModule.this.notifyLogin(loginContext.loginRet, loginContext.loginType);
						// notify and report
						final HashMap<String, String> extra = new HashMap<String, String>();
						extra.put("isFirst", String.valueOf(response.first));
						QQUserModule.this.reportLogin(loginContext.loginType, loginContext.loginRet, extra,
								loginContext.timestamp);
					}
				}
				else
				{
					// if timer login and token invalid ,then do nothing
					if ((loginContext.loginType == 2)
							&& ((100000 == response.errorCode)
									|| (100101 == response.errorCode)
									|| (100102 == response.errorCode) || (-65 == response.errorCode)))
					{
						// For auto logins, these server error codes end the attempt with no notify
						// and no report.
						return;
					}
					QQUserLoginRet loginRet = new QQUserLoginRet();
					loginRet.ret = 1;
					// Other failures reach the game as flag 100105, with the server errorCode and
					// msg kept for the report.
					loginRet.flag = 100105;
					loginRet.errorCode = response.errorCode;
					loginRet.msg=response.msg;
					loginRet.open_id = loginContext.loginRet.open_id;
					QQUserModule.this.notifyLogin(loginRet, loginContext.loginType);
					QQUserModule.this.reportLogin(loginContext.loginType, loginRet, null,
							loginContext.timestamp);
				}
			}
		}

		@Override
		public void onResponse(Object object)
		{
			// The request manager hands back the response object. It is cast to the
			// QQVerifyLoginResponse the request produces.
			QQVerifyLoginResponse response = (QQVerifyLoginResponse) object;
			onLoginResult(response);
		}
	}

	// ysdk user info callback
	private class QueryUserInfoCallback
			implements ResponseCallback
	{
		/**
		 * Carries the openid, start time and optional listener from queryUserInfoAsync into the
		 * response handling.
		 */
		private QQUserModule.RelationRequest request;

		public QueryUserInfoCallback(QQUserModule.RelationRequest request)
		{
			this.request = request;
		}

		public void onQueryUserInfo(QQUserInfoResponse response)
		{
			UserRelationRet relationRet = new UserRelationRet();
			// info_type 1 and platform 1 are set on every outcome, including failures.
			relationRet.info_type = 1;
			relationRet.platform = 1;

			// query userinfo succ
			if (response.ret == 0)
			{
				if (null != response.userInfo)
				{
					// save success
					relationRet.ret = 0;
					relationRet.flag = 0;
					relationRet.msg = "qq query user info succ!";
					relationRet.persons.add(response.userInfo);
					// Ticket 0 marks a successful server query.
					QQUserModule.this.reportUserInfo(0, relationRet.flag, relationRet.msg,
							this.request.openId, null, this.request.startTime);
				}
				// userinfo parse error
				else
				{
					relationRet.ret = 1;
					// A successful response without userInfo is reported as
					// Relation_RelationNoPerson under ticket 4.
					relationRet.flag = eFlag.Relation_RelationNoPerson;
					relationRet.msg = response.toString();
					QQUserModule.this.reportUserInfo(4, relationRet.flag, relationRet.msg,
							this.request.openId, null, this.request.startTime);
				}
			}
			// query userinfo error
			else
			{
				// For these error codes the answer is taken from the locally stored person info
				// for the same openid, instead of failing.
				if ((100000 == response.errorCode)
						|| (100101 == response.errorCode)
						|| (100102 == response.errorCode)
						|| (-65 == response.errorCode))
				{
					// query from local db
					UserInfo localPersonInfo = QQUserTableModel
							.queryPersonInfo(this.request.openId);
					// A cached entry counts only when it has a non-empty openId. Ticket 1 is a
					// cache hit and ticket 2 a cache miss.
					if ((null != localPersonInfo) && !StringUtils.isEmpty(localPersonInfo.openId))
					{
						// save success
						relationRet.ret = 0;
						relationRet.flag = 0;
						relationRet.msg = "qq query user info succ from local cache!";
						relationRet.persons.add(localPersonInfo);
						QQUserModule.this.reportUserInfo(1, relationRet.flag, relationRet.msg,
								this.request.openId, null, this.request.startTime);
					}
					// query from local error
					else
					{
						relationRet.ret = 1;
						relationRet.flag = 100105;
						relationRet.msg = "qq query user info from local cache failed!"
								+ response.toString();
						QQUserModule.this.reportUserInfo(2, relationRet.flag, relationRet.msg,
								this.request.openId, null, this.request.startTime);
					}
				}
				// query userinfo error
				else
				{
					// Any other server error is reported under ticket 4 with flag 100105.
					relationRet.ret = 1;
					relationRet.flag = 100105;
					relationRet.msg = response.toString();
					QQUserModule.this.reportUserInfo(4, relationRet.flag, relationRet.msg,
							this.request.openId, null, this.request.startTime);
				}
			}

			// notify
			if (null != this.request.listener)
			{
				// Same routing as queryUserInfoAsync: the caller's listener if one was given, else
				// the module userListener.
				Logger.log("notify relation to :" + this.request.listener.toString());
				this.request.listener.OnRelationNotify(relationRet);
			}
			else
			{
				QQUserModule.this.notifyRelation(relationRet);
			}
		}

		@Override
		public void onResponse(Object object)
		{
			QQUserInfoResponse response = (QQUserInfoResponse) object;
			onQueryUserInfo(response);
		}
	}

	// ysdk login param
	protected class LoginContext
	{
		/**
		 * Start time in milliseconds, passed to reportLogin as the login begin time.
		 */
		public long timestamp;
		/**
		 * One of the login type numbers 0 to 3.
		 */
		public int loginType;
		/**
		 * Null until tokens are parsed or a stored or launch record is attached. Later steps
		 * change this object in place.
		 */
		public QQUserLoginRet loginRet;

		protected LoginContext()
		{
		}
	}

	// ysdk userinfo req
	private class RelationRequest
	{
		public long startTime = 0;
		/**
		 * Defaults to an empty string and is replaced with the stored openid before the request is
		 * sent.
		 */
		public String openId = "";
		public UserRelationListener listener = null;

		private RelationRequest()
		{
		}
	}

	// ==============================================
	// common function
	// ===============================================
	private void reportLogin(int ticket, QQUserLoginRet loginRet, Map<String, String> extra,
			long loginBeginTime)
	{
		// ticket is a login type number. The flag decides between the success and failure events,
		// and the maps carry channel, offer and error codes.
		Logger.log("reportQQLogin");

		String eventID = "";
		String loginType = "";
		AnalyticsCategory category = AnalyticsCategory.Default;
		// Login types 0 to 3 map to report loginType strings "1" to "4". Any other ticket uses the
		// first-login event name with loginType "0".
		switch (ticket)
		{
			case 0:
				{
					eventID = "YSDK_User_Login_FirstLogin_QQ";
					loginType = "1";
					// Only interactive logins are reported under the Click category. All the
					// others stay Default.
					category = AnalyticsCategory.Click;
					break;
				}
			case 1:
				{
					eventID = "YSDK_User_Login_LocalLogin_QQ";
					loginType = "2";
					break;
				}

			case 2:
				{
					eventID = "YSDK_User_Login_TimerLogin_QQ";
					loginType = "3";
					break;
				}

			case 3:
				{
					eventID = "YSDK_User_Login_LauncherLogin_QQ";
					loginType = "4";
					break;
				}

			default:
				{
					eventID = "YSDK_User_Login_FirstLogin_QQ";
					loginType = "0";
					break;
				}
		}

		Map<String, String> report_param = null;
		// A non-null extra map is written into directly, so the caller's map gains all the keys
		// below.
		if (extra != null)
		{
			report_param = extra;
		}
		else
		{
			report_param = new HashMap<String, String>();
		}

		try
		{
			report_param.put("ticket", "" + ticket);
			// This replaces any isFirst value that LoginTokenCallback put in extra.
			report_param.put("isFirst", String.valueOf(loginRet.getUserType()));
			report_param.put("channel", YSDKFramework.getInstance().getChannelId());
			report_param.put("regChannel", loginRet.getRegChannel());
			report_param.put("offerid", YSDKFramework.getInstance().getOfferId());
			report_param.put("loginType", loginType);
			report_param.put("loginPlatform", "qq");
			report_param.put("loginErrorCode", String.valueOf(loginRet.flag));
			// 服务返回的错误码
			report_param.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Flag 0 alone marks success. Any non-zero flag, for example 100105, is reported as a
		// login failure.
		if (loginRet.flag == 0)
		{
			StatReporter.report("YSDK_User_Login_Success", loginRet.flag, loginRet.msg,
					loginRet.platform, loginRet.open_id, report_param, loginBeginTime, true, category, "");
		}
		else
		{
			StatReporter.report("YSDK_User_Login_Fail", loginRet.flag, loginRet.msg,
					loginRet.platform, loginRet.open_id, report_param, loginBeginTime, true, category, "");
		}
	}

	/**
	 * Ticket values come from the user info flow: 0 server success, 1 cache hit, 2 cache miss, 3
	 * invalid local token, 4 other error. They are recorded only as the "ticket" parameter.
	 */
	private void reportUserInfo(int ticket, int retCode, String retMsg, String openId,
			Map<String, String> extra, long reportBeginTime)
	{
		Map<String, String> report_param = null;
		if (extra != null)
		{
			report_param = extra;
		}
		else
		{
			report_param = new HashMap<String, String>();
		}
		report_param.put("ticket", "" + ticket);

		// Both branches send the same event with platform 1, so the ticket changes only the
		// "ticket" parameter.
		switch (ticket)
		{
			case 0:
				{
					StatReporter.reportEvent( "YSDK_User_UserInfo_QQ", retCode, retMsg,
							1, openId, report_param, reportBeginTime, true);
					break;
				}
			default:
				{
					StatReporter.reportEvent( "YSDK_User_UserInfo_QQ", retCode, retMsg,
							1, openId, report_param, reportBeginTime, true);
				}
		}
	}
}
