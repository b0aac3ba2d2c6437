/*
 * Implements the anti-addiction interface behind a config switch read in init. Login rules arrive
 * as JSON, become AntiAddictRet objects, go to the caller's callback at once, and are posted to
 * AntiAddictHandler for the UI side. Play-time tracking keeps a GameDurationTimer in
 * ModuleRegistry under "YSDKGameDuration". Start, periodic and end reports go out as
 * JudgeTimingRequests with report types 11, 12 and 13. Server responses that carry instructions
 * come back through TimeLimitListener as code-3 messages. init must run first, since it creates
 * the handler and reads the switch.
 */
package com.tencent.ysdk.module.AntiAddiction.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.counter.RetryCounter;
import com.tencent.ysdk.framework.web.browser.BrowserHandle;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.module.AntiAddiction.AntiAddictionInterface;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.AntiAddiction.impl.model.JudgeModel;
import com.tencent.ysdk.module.AntiAddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.AntiAddiction.impl.net.param.JudgeTimingParams;
import com.tencent.ysdk.module.AntiAddiction.impl.net.param.ExecuteRecord;
import com.tencent.ysdk.module.AntiAddiction.impl.net.response.TimeLimitResponse;
import com.tencent.ysdk.module.AntiAddiction.impl.request.JudgeTimingRequest;
import com.tencent.ysdk.module.AntiAddiction.impl.request.ReportExecuteRequest;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AntiAddictModule extends BaseModule implements AntiAddictionInterface {
	/**
	 * False until init reads the switch, so before init every gated method returns false.
	 */
	private boolean enabled = false;
	AntiAddictListener listener;
	AntiRegisterWindowCloseListener registerWindowCloseListener;
	/**
	 * Static, so it is shared by all instances. setGameStart sets it and setGameEnd clears it;
	 * setGameBackground leaves it set so resetGameStartFromBackground can resume.
	 */
	private static boolean gameStarted = false;
	/**
	 * Static, set through setLogEnable; every debug log in this package checks it.
	 */
	public static boolean sLogEnable = false;
	/**
	 * Null until init creates it.
	 */
	private Handler handler;


	public AntiAddictModule(){
		name = "antiAddiction";
	}

	@Override
	public void init() {
		super.init();
		// A missing switch counts as off.
		enabled = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
		// Bound to the main looper so web windows and game listener callbacks run on the UI
		// thread.
		handler  = new AntiAddictHandler(this, Looper.getMainLooper());
	}

	/**
	 * Sizes the browser window from the url query first (portrait_ or landscape_ width and height,
	 * picked by the current orientation), then from args.
	 */
	final void openUrlInWebView(Context context, String url, HashMap args,BrowserHandle.Listener listener){
		try {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// Zero means no size was found yet and triggers the args fallback below.
			int rawWidth = 0;
			int rawHeight = 0;
			String widthStr = "";
			String heightStr = "";
			// Only schemes containing "http" (so https too) are searched for size parameters. Any
			// other url goes straight to the args fallback.
			if(scheme != null && scheme.contains("http")){
				// A non-numeric query value throws here and is swallowed; any dimension left at 0
				// then falls back to args.
				try {
					if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						widthStr = uri.getQueryParameter("portrait_width");
						heightStr = uri.getQueryParameter("portrait_height");

					}else{
						widthStr = uri.getQueryParameter("landscape_width");
						heightStr = uri.getQueryParameter("landscape_height");
					}
					if(!TextUtils.isEmpty(widthStr)){
						rawWidth = Integer.parseInt(widthStr);
					}
					if(!TextUtils.isEmpty(heightStr)){
						rawHeight = Integer.parseInt(heightStr);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// fall back to the sizes passed in the extra arguments
			if((rawWidth == 0 || rawHeight == 0) && args != null){
				if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					if(args.containsKey("webview_portrait_width") && args.containsKey("webview_portrait_height")){
						widthStr = (String) args.get("webview_portrait_width");
						heightStr = (String) args.get("webview_portrait_height");
					}
				}else{
					if(args.containsKey("webview_landscape_width") && args.containsKey("webview_landscape_height")){
						widthStr = (String) args.get("webview_landscape_width");
						heightStr = (String) args.get("webview_landscape_height");
					}
				}
				// These parses sit outside the inner try, so a bad value in args reaches the outer
				// catch and no browser is opened.
				if(!TextUtils.isEmpty(widthStr)){
					rawWidth = Integer.parseInt(widthStr);
				}
				if(!TextUtils.isEmpty(heightStr)){
					rawHeight = Integer.parseInt(heightStr);
				}
			}
			// When neither source gave a size, 0 is passed for that dimension.
			BrowserHandle browser = BrowserManager.getOrCreate(2, YSDKFramework.getInstance().getCurrentActivity(), rawWidth, rawHeight);
			browser.loadUrl(url, null, args);
			browser.setListener(listener);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void selfCheck() {
		super.selfCheck();
	}

	@Override
	public boolean checkAntiAddictionLoginRules(JSONObject json, LoginAntiAddictCallBack callBack) {
		if(!enabled){
			return false;
		}
		JudgeModel judge = new JudgeModel(json);
		if (judge.ret != -1 && judge.instructions != null && judge.instructions.size() > 0) {
			for (SingleInstructionModel model : (List<SingleInstructionModel>) judge.instructions) {
				AntiAddictRet ret = new AntiAddictRet(model.type , model.title, model.msg, model.url, model.modal, model.ruleFamily,judge.traceId,model.ruleName);
				dispatchRuleResult(ret, callBack);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean setGameStart() {
		if(!enabled){
			if(sLogEnable){
				Log.d("YSDK_AntiAddiction", "setGameStart false: 未开启实名认证开关");
			}
			return false;
		}
		UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
		if (TextUtils.isEmpty(userRet.open_id)) {
			if(sLogEnable){
				Log.d("YSDK_AntiAddiction", "setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
			}
			return false;
		}
		gameStarted = true;

		// The same name GameDurationTimer passes to its super constructor, so this finds a timer
		// left by an earlier start.
		RetryCounter durationTimer = ModuleRegistry.getInstance().find("YSDKGameDuration");
		if (durationTimer instanceof GameDurationTimer) {
			if(sLogEnable){
				Log.d("YSDK_AntiAddiction", "setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()");
			}
			return false;
		}
		if(sLogEnable){
			Log.d("YSDK_AntiAddiction", "setGameStart: success");
		}
		JudgeTimingParams params = new JudgeTimingParams();
		TimeLimitListener timeLimitListener = new TimeLimitListener();
		// 11: game start
		params.reportType = 11;
		params.platform = ePlatform.getEnum(userRet.platform);
		params.openId = userRet.open_id;

		JudgeTimingRequest request = new JudgeTimingRequest(params, timeLimitListener);
		RequestManager.getInstance().addRequest(request);

		GameDurationTimer timer = new GameDurationTimer(timeLimitListener);
		ModuleRegistry.getInstance().register(timer);
		return true;
	}

	@Override
	public boolean setGameEnd() {
		if(!gameStarted){
			if(sLogEnable){
				Log.d("YSDK_AntiAddiction", "setGameEnd false: 未设置游戏开始，无法设置游戏结束");
			}
			return false;
		}
		UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
		if (TextUtils.isEmpty(userRet.open_id)) {
			if(sLogEnable){
				Log.d("YSDK_AntiAddiction", "setGameEnd false: 用户未登录，无法设置游戏结束");
			}
			return false;
		}
		gameStarted = false;

		RetryCounter durationTimer = ModuleRegistry.getInstance().find("YSDKGameDuration");
		if (durationTimer instanceof GameDurationTimer) {
			// Seconds since the timer's last periodic refresh, not since start, e.g. refresh at
			// second 100 and end at 130 reports 30.
			int sec = ((GameDurationTimer) durationTimer).getElapsedSeconds();
			// Removed before the request so no further periodic reports fire.
			ModuleRegistry.getInstance().unregister("YSDKGameDuration");
			JudgeTimingParams params = new JudgeTimingParams();
			TimeLimitListener timeLimitListener = new TimeLimitListener();
			// 13: game end
			params.reportType = 13;
			params.platform = ePlatform.getEnum(userRet.platform);
			params.openId = userRet.open_id;
			params.duration = sec;

			JudgeTimingRequest request = new JudgeTimingRequest(params, timeLimitListener);
			RequestManager.getInstance().addRequest(request);
			if(sLogEnable){
				Log.d("YSDK_AntiAddiction", "setGameEnd: success");
			}
			return true;
		}
		if(sLogEnable){
			Log.d("YSDK_AntiAddiction", "setGameEnd false: 设置游戏结束失败");
		}
		return false;
	}

	@Override
	public void resetGameStartFromBackground() {
		if (gameStarted) {
			if (sLogEnable) {
				Log.d("YSDK_AntiAddiction", "resetGameStartFromBackground");
			}
			UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
			RetryCounter durationTimer = ModuleRegistry.getInstance().find("YSDKGameDuration");
			if (durationTimer instanceof GameDurationTimer) {
				return;
			}
			JudgeTimingParams params = new JudgeTimingParams();
			params.reportType = 11;
			params.platform = ePlatform.getEnum(userRet.platform);
			params.openId = userRet.open_id;
			TimeLimitListener timeLimitListener = new TimeLimitListener();
			// The type 11 request gets no callback, so only the new timer's periodic responses can
			// raise time-limit notices.
			JudgeTimingRequest request = new JudgeTimingRequest(params, null);
			RequestManager.getInstance().addRequest(request);
			GameDurationTimer timer = new GameDurationTimer(timeLimitListener);
			ModuleRegistry.getInstance().register(timer);
		}
	}

	@Override
	public void setGameBackground() {
		if(gameStarted){
			if(sLogEnable){
				Log.d("YSDK_AntiAddiction", "setGameBackground");
			}
			RetryCounter durationTimer = ModuleRegistry.getInstance().find("YSDKGameDuration");
			if (durationTimer instanceof GameDurationTimer) {
				int sec = ((GameDurationTimer) durationTimer).getElapsedSeconds();
				ModuleRegistry.getInstance().unregister("YSDKGameDuration");
				UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
				JudgeTimingParams params = new JudgeTimingParams();
				params.reportType = 13;
				params.platform = ePlatform.getEnum(userRet.platform);
				params.openId = userRet.open_id;
				params.duration = sec;
				JudgeTimingRequest request = new JudgeTimingRequest(params, null);
				RequestManager.getInstance().addRequest(request);
			}
		}
	}

	@Override
	public void reportExecute(AntiAddictRet ret, long startTime) {
		if (ret != null) {
			UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
			ExecuteRecord record = new ExecuteRecord();
			record.instrTraceId = ret.getTraceId();
			// Milliseconds to whole seconds, truncated, e.g. 12,345 ms gives 12.
			record.executeTime = (int) (startTime / 1000L);
			record.ruleName = ret.getTraceRuleName();
			record.openId = userRet.open_id;
			record.platform = ePlatform.getEnum(userRet.platform);
			ReportExecuteRequest request = new ReportExecuteRequest(record);
			RequestManager.getInstance().addRequest(request);
			Map properties = new HashMap<>();
			properties.put("antiAddcitRuleFamily", ret.ruleFamily);
			properties.put("antiAddcitRuleName", ret.getTraceRuleName());
			properties.put("antiAddcitTraceId", ret.getTraceId());
			StatReporter.reportEvent("YSDK_Anti_Addiction", 0, "execute antiaddic instruction",
					properties, startTime, true);
		}
	}

	@Override
	public void setLogEnable(boolean enable) {
		// Static, so it affects logging for all instances.
		sLogEnable = enable;
	}

	@Override
	public void setAntiAddictionListener(AntiAddictListener listener) {
		this.listener = listener;
	}

	@Override
	public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
		this.registerWindowCloseListener = listener;
	}

	/**
	 * The caller's callback runs synchronously on the calling thread before the message is posted.
	 * The handler side then runs later on the main looper. callBack must be non-null whenever
	 * there are instructions.
	 */
	private void dispatchRuleResult(AntiAddictRet ret, LoginAntiAddictCallBack callBack){
		switch (ret.ruleFamily){
			case "xg_smrz":
				callBack.onRegisterRealName();
				if(AntiAddictModule.sLogEnable){
					Log.d("YSDK_AntiAddiction", "user need register real name");
				}
				Message message1 = Message.obtain();
				message1.what  = 1;
				message1.obj = ret;
				handler.sendMessage(message1);
				break;
			default:
				callBack.onExecuteInstruction(ret);
				if(AntiAddictModule.sLogEnable){
					Log.d("YSDK_AntiAddiction", "user has login anti-addict limit");
				}
				Message message2 = Message.obtain();
				message2.what  = 2;
				message2.obj = ret;
				handler.sendMessage(message2);
				break;
		}
	}

	/**
	 * Inner class so it can post to the enclosing module's handler.
	 */
	public class TimeLimitListener implements ResponseCallback {
		public void handleTimeLimit(TimeLimitResponse resp) {
			// Only ret 0 is acted on, and each instruction becomes its own code-3 message.
			if (resp.ret == 0) {
				if (resp.instructions != null && resp.instructions.size() > 0) {
					for (SingleInstructionModel m: (List<SingleInstructionModel>) resp.instructions) {
						if(AntiAddictModule.sLogEnable){
							Log.d("YSDK_AntiAddiction", "user has time anti-addict limit");
						}
						AntiAddictRet ret = new AntiAddictRet(m.type , m.title, m.msg, m.url, m.modal, m.ruleFamily, resp.traceId,m.ruleName);
						Message message = Message.obtain();
						message.what  = 3;
						message.obj = ret;
						handler.sendMessage(message);
					}
				}
			}
		}

		@Override
		public void onResponse(Object response) {
			handleTimeLimit((TimeLimitResponse) response);
		}
	}
}
