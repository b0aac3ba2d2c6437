/*
 * Counts play time for the anti-addiction module while registered under the name the module looks
 * up. Each refresh reports the seconds since the previous refresh, or since construction, as a
 * type 12 report and moves the baseline forward. getElapsedSeconds reads the same interval without
 * moving it; setGameEnd and setGameBackground use it for their final report.
 */
package com.tencent.ysdk.module.AntiAddiction.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.counter.RetryCounter;
import com.tencent.ysdk.module.AntiAddiction.impl.net.param.JudgeTimingParams;
import com.tencent.ysdk.module.AntiAddiction.impl.request.JudgeTimingRequest;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

public class GameDurationTimer extends RetryCounter {
	private long lastTimeSec;
	private AntiAddictModule.TimeLimitListener callback;
	// constructor
	public GameDurationTimer(AntiAddictModule.TimeLimitListener cb) {
		super("YSDKGameDuration");
		// Baseline in whole seconds, set on construction and moved by each refresh.
		lastTimeSec = System.currentTimeMillis() / 1000L;
		callback = cb;
	}

	
	@Override
	public int getCapacity() {
		return 5;
	}

	// overriden methods
	@Override
	public void refresh() {
		long curTimeSec = System.currentTimeMillis() / 1000L;
		// E.g. baseline 100 and now 160 reports 60 and moves the baseline to 160.
		int sec = (int) (curTimeSec - lastTimeSec);
		lastTimeSec = curTimeSec;
		UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
		JudgeTimingParams params = new JudgeTimingParams();
		// 12: periodic play duration report
		params.reportType = 12;
		params.platform = ePlatform.getEnum(userRet.platform);
		params.openId = userRet.open_id;
		params.duration = sec;
		// Passing the listener lets periodic responses raise time-limit notices.
		JudgeTimingRequest request = new JudgeTimingRequest(params, callback);
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	protected int getReserved() {
		return 0;
	}
	
	//public handy method
	public int getElapsedSeconds() {
		// Does not move the baseline.
		return (int) (System.currentTimeMillis()/1000L - lastTimeSec);
	}
}
