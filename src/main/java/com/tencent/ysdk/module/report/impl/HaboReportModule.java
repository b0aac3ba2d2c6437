/*
 * Collects per-request timing and size figures, buffers them, and posts them in one form-encoded
 * batch to a report CGI. report() wraps the figures in a ReportData message, and a private
 * HandlerThread turns that message into a CgiReportItem in buildCgiItem. When the buffer is full
 * or the item is immediate, flushReports sends it through RequestManager. ReportCallback clears
 * the buffer on HTTP 200 and retries otherwise; after three failed sends the buffer goes to
 * ReportTableModel, and the next batch picks those rows up again. init() must run before report(),
 * since it creates the random source, the buffer and the handler.
 */
package com.tencent.ysdk.module.report.impl;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.network.BaseRequest;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseListener;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.device.NetworkUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.report.ReportService;
import com.tencent.ysdk.module.report.impl.cache.ReportTableModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 通用测速实现模块
 * 
 */
public class HaboReportModule extends BaseModule implements ReportService {
	public static final String URL_REPORT_CGI = "https://speed.example/w.cgi";
	public static final String APP_ID_FOR_YSDK = "YOUR_APP_ID";
	public static final String REPORT_CGI = "report_cgi";

	// 成功请求率
	public static final int REPORT_FREQUENCY_SUCCESS = 100;
	/**
	 * Percentage of non-zero response codes that are sampled; against nextInt(100), 100 lets every
	 * one through.
	 */
	public static final int REPORT_FREQUENCY_FAILED = 100;

	// 缓存最大数量
	public static final int REPORT_MAX = 5;

	protected Random random;
	/**
	 * Buffer of CgiReportItem objects waiting to be sent; the synchronizedList wrapper makes each
	 * single add, get or clear synchronized.
	 */
	protected List cgiList;
	protected HandlerThread reportThread = null;
	private Handler handler = null;
	/**
	 * Sampling percentage for response code 0, read from config in init; 100 or more samples every
	 * success and 0 samples none.
	 */
	private int successFrequency = 0;
	/**
	 * Buffer size at which buildCgiItem flushes; a value of 0 or below makes every item flush.
	 */
	private int maxCacheCount = 0;
	/**
	 * Send attempts for the current buffer, starting at 1: sendCgiRequest increments it,
	 * flushReports saves the buffer once it passes 3, and a 200 reply resets it to 1.
	 */
	private int reportTimes = 1;
	private boolean pending = false;

	public HaboReportModule() {
		name = "report";
	}

	@Override
	public void init() {
		Logger.info("YSDK_Report", "HaboReportModule init start");
		random = new Random();
		cgiList = Collections.synchronizedList(new ArrayList());
		// The handler is bound to this thread's looper, so buildCgiItem and the sends it starts
		// run off the caller's thread, one message at a time.
		reportThread = new HandlerThread("YSDK_TEMP");
		reportThread.start();
		handler = new ReportHandler(reportThread.getLooper());

		successFrequency = Config.readConfig("YSDK_REPORT_FREQUENCY_SUCCESS", REPORT_FREQUENCY_SUCCESS);

		maxCacheCount = Config.readConfig("YSDK_REPORT_CACHE_MAX", REPORT_MAX);
		Logger.info("YSDK_Report", "HaboReportModule init end");
	}

	@Override
	public void report(String command, long startTime, long reqSize, long rspSize, int responseCode) {
		// Every public report passes immediate=true, so each record is queued regardless of
		// sampling and each one triggers a send.
		sendReport(command, startTime, reqSize, rspSize, responseCode, "", true);
	}

	/**
	 * cgi上报
	 */
	private void sendReport(String command, long startTime, long reqSize, long rspSize, int responseCode,
			String detail, boolean immediate) {
		if (YSDKFramework.getInstance().isDebugEnabled()) {
			Logger.info("YSDK_Report", "-->reportCgi, command: " + command + " | startTime: " + startTime
					+ " | reqSize:" + reqSize + " | rspSize: " + rspSize + " | responseCode: " + responseCode
					+ " | detail: " + detail);
		}

		// 频率上报
		if (isSampled(responseCode) || immediate) {
			ReportData data = new ReportData();
			data.command = command;
			data.startTime = startTime;
			data.reqSize = reqSize;
			data.rspSize = rspSize;
			data.responseCode = responseCode;
			data.detail = detail;
			data.immediate = immediate;

			// what=1 is the code ReportHandler routes to buildCgiItem; the ReportData travels in
			// obj.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = data;
			handler.sendMessage(msg);
		}

	}

	private void buildCgiItem(ReportData data) {
		// Measured when the handler thread processes the message, so queueing delay is included; a
		// startTime 1000 ms before that point gives "1000".
		long tmcost = System.currentTimeMillis() - data.startTime;

		Bundle params = new Bundle();

		String apn = NetworkUtils.getApn(YSDKFramework.getInstance().getAppContext());
		params.putString("apn", apn);
		params.putString("appid", APP_ID_FOR_YSDK);
		params.putString("commandid", data.command);
		params.putString("detail", data.detail);
		// Yields e.g. "network=wifi&sdcard=1&wifi=1"; wifi is 1 only when the APN string is
		// exactly "wifi".
		StringBuilder device = new StringBuilder();
		device.append("network=").append(apn).append('&');
		device.append("sdcard=")
				.append(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 1 : 0)
				.append('&');
		device.append("wifi=").append("wifi".equals(apn) ? 1 : 0);
		params.putString("deviceinfo", device.toString());
		// frequency and touin are fixed strings, not the sampling rate in use.
		params.putString("frequency", "1");
		params.putString("reqsize", data.reqSize + "");
		params.putString("resultcode", data.responseCode + "");
		params.putString("rspsize", data.rspSize + "");
		params.putString("tmcost", tmcost + "");
		params.putString("touin", "1000");

		CgiReportItem reportItem = new CgiReportItem(params);
		cgiList.add(reportItem);
		int dataSize = cgiList.size();
		Logger.info("YSDK_Report", "dataSize:" + dataSize);
		// 缓存满或强制刷新上报
		if (isCacheFull(dataSize) || data.immediate) {
			flushReports();
		}
	}

	private void flushReports() {
		// Sends happen at counts 1, 2 and 3 because sendCgiRequest bumps the counter; the fourth
		// flush stores the whole buffer under REPORT_CGI instead and resets the counter.
		if (reportTimes > 3) {
			Logger.info("YSDK_Report", "reportTimes more, save");
			ReportTableModel.saveAll(REPORT_CGI, cgiList);
			cgiList.clear();
			reportTimes = 1;
		} else {
			sendCgiRequest();
		}

	}

	protected void sendCgiRequest() {
		Logger.info("YSDK_Report", "reportTimes:" + reportTimes);

		try {
			// Incremented before prepareCgiData, so an empty buffer or an exception still counts
			// as an attempt.
			reportTimes++;
			Bundle params = prepareCgiData();
			if (params == null) {
				return;
			}
			byte[] urlData = StringUtils.toBytes(encodeUrl(params));
			// The report CGI's address; the game's ysdkconf.ini may name another one.
			final String reportUrl = Config.readConfig("YSDK_REPORT_URL", URL_REPORT_CGI);
			BaseRequest request = new BaseRequest(null) {

				@Override
				protected String getMethodName() {
					return REPORT_CGI;
				}

				@Override
				public String getOriginHostName() {
					// Host part of the configured URL, e.g. "speed.example" for the default.
					return Uri.parse(reportUrl).getAuthority();
				}

				@Override
				protected String getUrl() {
					return reportUrl;
				}

				// Both hooks are empty; the outcome is handled by the ReportCallback set as
				// listener below.
				@Override
				protected void onResponse(int code, HttpResponse rsp) {
				}

				@Override
				protected void onFailure(int ret, String msg) {
				}
			};
			request.listener = new ReportCallback();
			// The body is the URL-encoded batch bundle from encodeUrl.
			request.postData = urlData;
			RequestManager.getInstance().addRequest(request);
		} catch (Exception e) {
			Logger.printException("YSDK_Report", e);
		}

	}

	/**
	 * Returns null when the buffer is empty or its first entry is null. appid is read from the
	 * first in-memory item. Items the table holds for REPORT_CGI (saved after failed sends) are
	 * moved to the front of the buffer, so they go out with the new ones and are saved again if
	 * this send fails too.
	 */
	protected Bundle prepareCgiData() {
		Bundle bundle = null;
		if (cgiList.size() == 0) {
			return bundle;
		}

		CgiReportItem first = (CgiReportItem) cgiList.get(0);
		if (first == null) {
			Logger.info("YSDK_Report", "-->prepareCgiData, the 0th cgireportitem is null.");

			return bundle;
		}

		String appId = (String) first.params.get("appid");
		List reportItems = ReportTableModel.loadByType(REPORT_CGI);
		// Rows are deleted from the table as soon as they are loaded, so they live only in memory
		// until a 200 clears them or flushReports saves the buffer again.
		if (!reportItems.isEmpty()) {
			ReportTableModel.deleteByType(REPORT_CGI);
			cgiList.addAll(0, reportItems);
		}

		Logger.info("YSDK_Report", "-->prepareCgiData, mCgiList size: " + cgiList.size());
		if (cgiList.size() == 0) {
			return bundle;
		}
		bundle = new Bundle();
		try {
			bundle.putString("appid", appId);
			bundle.putString("releaseversion", "YSDK_AND_" + YSDKFramework.getInstance().getVersion());
			bundle.putString("device", Build.DEVICE);
			bundle.putString("qua", "YSDK_AND_" + YSDKFramework.getInstance().getVersion());
			bundle.putString("key",
					"apn,frequency,commandid,resultcode,tmcost,reqsize,rspsize,detail,touin,deviceinfo");
			// Item i is written as keys i_1 to i_10 in the order listed under "key"; e.g. the
			// second item's commandid goes to "1_3".
			for (int i = 0; i < cgiList.size(); i++) {
				CgiReportItem item = (CgiReportItem) cgiList.get(i);
				bundle.putString(i + "_1", (String) item.params.get("apn"));
				bundle.putString(i + "_2", (String) item.params.get("frequency"));
				bundle.putString(i + "_3", (String) item.params.get("commandid"));
				bundle.putString(i + "_4", (String) item.params.get("resultcode"));
				bundle.putString(i + "_5", (String) item.params.get("tmcost"));
				bundle.putString(i + "_6", (String) item.params.get("reqsize"));
				bundle.putString(i + "_7", (String) item.params.get("rspsize"));
				bundle.putString(i + "_8", (String) item.params.get("detail"));
				bundle.putString(i + "_9", (String) item.params.get("touin"));
				// Current device info is prefixed on every row, including rows loaded from the
				// table, and joined to the stored deviceinfo with '&'.
				String deviceinfo = DeviceUtils.getDeviceInfo(YSDKFramework.getInstance().getAppContext()) + "&"
						+ item.params.get("deviceinfo");
				bundle.putString(i + "_10", deviceinfo);
			}

		} catch (Exception e) {
			Logger.printException("YSDK_Report", e);
			return null;
		}

		Logger.info("YSDK_Report", "-->prepareCgiData, end. params: " + bundle.toString());
		return bundle;
	}

	protected boolean isSampled(int result) {
		Log.d("YSDK_Report", "-->availableFrequency, result: " + result);
		boolean isSampled = false;
		int frequency = getFrequency(result);
		// nextInt(100) yields 0 to 99, so a frequency of 100 always samples, 0 never does, and 30
		// samples about 30 percent of the time.
		if (random.nextInt(100) < frequency) {
			isSampled = true;
		}

		Log.d("YSDK_Report", "-->availableFrequency, result: " + isSampled + " | frequency: " + frequency);

		return isSampled;
	}

	protected int getFrequency(int result) {
		int frequency = REPORT_FREQUENCY_FAILED;
		// Only response code 0 counts as success and uses the configured rate; every other code
		// uses REPORT_FREQUENCY_FAILED.
		if (result == 0) {
			frequency = successFrequency;
		}

		return frequency;
	}

	protected boolean isCacheFull(int dataSize) {
		int maxcount = maxCacheCount;
		Logger.info("YSDK_Report", "-->availableCount, | dataSize: " + dataSize + " | maxcount: " + maxcount);

		if (dataSize >= maxcount) {
			return true;
		}

		return false;
	}

	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		Set<String> keys = parameters.keySet();
		for (String key : keys) {
			Object parameter = parameters.get(key);
			// Values that are neither String nor String[] are skipped without adding a separator.
			if (!(parameter instanceof String) && !(parameter instanceof String[])) {
				continue;
			}

			if (parameter instanceof String[]) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}

				// The key and '=' are written before the array is checked, so a null array yields
				// "key=" with an empty value.
				sb.append(URLEncoder.encode(key) + "=");
				String[] array = parameters.getStringArray(key);
				if (array == null) {
					continue;
				}

				for (int j = 0; j < array.length; j++) {
					if (j == 0) {
						sb.append(URLEncoder.encode(array[j]));
					} else {
						// The comma is encoded together with the element, so {"a","b"} becomes
						// "a%2Cb".
						sb.append(URLEncoder.encode("," + array[j]));
					}
				}
			} else {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}

				// The one-argument URLEncoder.encode uses the platform default charset and turns
				// spaces into '+'.
				sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
			}
		}

		return sb.toString();
	}

	/**
	 * Snapshot of one report call, carried in Message.obj to the handler thread; immediate makes
	 * buildCgiItem flush at once.
	 */
	private class ReportData {
		public String command = "";
		public long startTime = 0L;
		public long reqSize = 0L;
		public long rspSize = 0L;
		public int responseCode = 0;
		public String detail = "";
		public boolean immediate = true;
	}

	private class ReportHandler extends Handler {
		public ReportHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 builds and buffers an item from ReportData, what 2 sends the current buffer
			// directly, and other codes are ignored.
			switch (msg.what) {
			case 1:
				if (msg.obj != null && (msg.obj instanceof ReportData)) {
					Logger.info("YSDK_Report", "doReportCgi");
					ReportData data = (ReportData) msg.obj;
					buildCgiItem(data);
				} else {
					Logger.error("YSDK_Report", "doReportCgi para is bad");
					return;
				}
				return;
			case 2:
				sendCgiRequest();
				return;
			default:
				return;
			}
		}
	}

	private class ReportCallback extends ResponseListener {

		@Override
		public void onHttpSuccess(int ret, String msg) {
			// Only status 200 counts as delivered: the table rows and the buffer are dropped and
			// the attempt count resets. Any other status goes through flushReports, the same path
			// as a transport error.
			if (200 == ret) {
				Logger.info("YSDK_Report", "succ:" + ret);
				ReportTableModel.deleteByType(REPORT_CGI);
				cgiList.clear();
				reportTimes = 1;
			} else {
				Logger.info("YSDK_Report", "succ:" + ret);
				flushReports();
			}

		}

		@Override
		public void onHttpError(int ret, String msg) {
			// A transport error retries or saves through flushReports according to the attempt
			// count.
			Logger.info("YSDK_Report", "fail:" + ret + ";" + "error:" + msg);
			flushReports();
		}
	}
}
