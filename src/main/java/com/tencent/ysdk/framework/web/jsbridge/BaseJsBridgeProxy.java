/*
 * Routes URLs sent from a web page to public handler methods on this class, picking the method by
 * reflection from the URL host. invoke hands the URL to a ThreadManager task. handleUrl splits it
 * into a method name, a numeric sequence id taken from the first path segment and a callback id
 * taken from the second. It then dispatches once, or, for callBatch, rebuilds one URL per JSON
 * entry and dispatches each in turn. Handlers read query parameters, post UI work to the main
 * thread where needed and reply through the shared JsBridge, passing back the sequence id, method
 * and callback id they received. The shake detector is the only field changed after construction,
 * and onWebViewClose releases it.
 */
package com.tencent.ysdk.framework.web.jsbridge;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.ApkInstaller;
import com.tencent.ysdk.framework.web.ShakeDetector;
import com.tencent.ysdk.framework.web.YybVersionReader;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.thread.ThreadManager;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.icon.impl.IconWindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsBridgeProxy {

	// 状态通用返回值
	public final String STATUS_OK = "1";
	public final String STATUS_NO = "0";

	/**
	 * Sends replies and events back to the page; each handler passes it the seqid, method name and
	 * callback id it was invoked with, so the page can match the reply to its request.
	 */
	public JsBridge mJsBridge;
	protected WebView webView;
	protected Context context;
	/**
	 * Passed to BrowserManager.destroyBrowser when the page asks to close; the two-argument
	 * constructor sets it to 2.
	 */
	protected int closeMode;
	/**
	 * Null while shake reporting is off; it is created and released only by updateShakeListener.
	 */
	private ShakeDetector shakeDetector;

	public BaseJsBridgeProxy(WebView webView, Context context) {
		this.webView = webView;
		this.context = context;
		this.mJsBridge = new JsBridge(webView, context);
		closeMode = 2;// 默认关闭模式
	}

	public BaseJsBridgeProxy(WebView webView, Context context, int closeMode) {
		this.webView = webView;
		this.context = context;
		this.mJsBridge = new JsBridge(webView, context);
		this.closeMode = closeMode;

	}

	/**
	 * Returns at once; parsing and the handler run in a ThreadManager task, so results reach the
	 * page asynchronously.
	 */
	public void invoke(final String url) {
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				handleUrl(url);
			}
		});

	}

	private void handleUrl(String url) {
		Uri pUri = Uri.parse(url);

		String pMethod = pUri.getHost();
		if (StringUtils.isEmpty(pMethod)) {
			return;
		}

		List<String> path = pUri.getPathSegments();
		String pId = null;
		int pIntId = 0;
		if (path != null && path.size() > 0) {
			// A non-numeric first segment only logs the error and leaves the seqid at 0, so the
			// call still goes ahead.
			try {
				pIntId = Integer.parseInt(path.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (path.size() > 1) {
				pId = path.get(1);
			}
		}

		// The param value must be a JSON array of objects, each with method and seqid, and with
		// optional callback and args.
		if (pMethod.equals("callBatch")) {
			// 批量处理
			try {
				String jsonArray = pUri.getQueryParameter("param");

				JSONArray array = new JSONArray(jsonArray);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject batchJson = array.getJSONObject(i);
					String method = batchJson.getString("method");
					int batchSeqid = batchJson.getInt("seqid");
					String batchCallback = null;
					if (batchJson.has("callback")) {
						batchCallback = batchJson.optString("callback");
					}

					StringBuilder urlBuilder = new StringBuilder();
					urlBuilder.append("jsb://").append(method).append("/")
							.append(batchSeqid).append("/")
							.append(StringUtils.isEmpty(batchCallback) ? "" : batchCallback)
							.append("?");
					if (batchJson.has("args")) {
						JSONObject args = batchJson.getJSONObject("args");
						if (args != null) {
							Iterator<String> iterator = args.keys();
							while (iterator.hasNext()) {
								String argsKey = iterator.next();
								// 这里注意，如果从JSON获取的是一个字符串的话，先需要解码
								String argsValue = Uri.decode(args
										.getString(argsKey));
								// Decoding first and then encoding keeps an already-encoded value
								// from being encoded twice, and it keeps a raw & or = inside a
								// value from splitting into extra parameters.
								urlBuilder.append(argsKey)
										.append("=")
										.append(Uri.encode(argsValue))
										.append("&");
							}
						}

					}

					invokeNamedMethod(Uri.parse(urlBuilder.toString()),
							method, batchSeqid, batchCallback);
				}

			} catch (Exception e) {
				// A malformed entry, such as a missing method or seqid or bad JSON, stops the rest
				// of the batch; entries before it have already been dispatched.
				Logger.error(e.toString());
				e.printStackTrace();
			}

		} else {
			// 单个处理的话，就直接invoke
			invokeNamedMethod(pUri, pMethod, pIntId, pId);
		}
	}

	/**
	 * getMethod finds only public methods, inherited ones included, with the signature (Uri, int,
	 * String, String) on the runtime class. Subclasses can therefore add handlers, while private
	 * helpers such as setIconVisible cannot be reached. A lookup failure or an exception thrown
	 * inside the handler is reported as -3, and an empty name as -2, but only when a callback id
	 * exists.
	 */
	private void invokeNamedMethod(Uri pUri, String pMethod, int pIntId,
			String pId) {
		try {
			if (!StringUtils.isEmpty(pMethod)) {
				getClass().getMethod(
						pMethod,
						new Class[] { Uri.class, int.class, String.class,
								String.class })
						.invoke(this,
								new Object[] { pUri, pIntId, pMethod, pId });
			} else {
				// 调用 异常回调
				if (!StringUtils.isEmpty(pId)) {
					mJsBridge.responseFail(pId, pIntId, pMethod, -2);
				}
			}
		} catch (Exception e) {
			Logger.debug("JSBridge method has error");
			Logger.error(e.toString());
			if (!StringUtils.isEmpty(pId)) {
				mJsBridge.responseFail(pId, pIntId, pMethod, -3);
			}

		}
	}

	public void closeWebView(Uri pUri, int pIntId, String pMethod, String pId) {
		// closing touches the WebView, so it runs on the UI thread
		ThreadManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The closeMode chosen at construction decides how BrowserManager tears the
				// browser down.
				BrowserManager.destroyBrowser(closeMode);
			}
		});
	}

	/**
	 * Values of pageControl's type parameter; any other number, and a missing or non-numeric type,
	 * falls through to a reload.
	 */
	public final int PAGE_CONTROL_RELOAD = 0;
	public final int PAGE_CONTROL_GO_BACK = 1;
	public final int PAGE_CONTROL_GO_FORWARD = 2;

	public void pageControl(Uri pUri, int pIntId, String pMethod, String pId) {
		int type = PAGE_CONTROL_RELOAD;
		try {
			type = Integer.parseInt(pUri.getQueryParameter("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int control = type;
		// the WebView is only driven from the UI thread
		ThreadManager.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					if (control == PAGE_CONTROL_GO_BACK) {
						webView.goBack();
					} else if (control == PAGE_CONTROL_GO_FORWARD) {
						webView.goForward();
					} else {
						webView.reload();
					}
				}
			}
		});

		// The reply goes out right after the navigation is posted, before the navigation has run
		// on the UI thread.
		mJsBridge.response(pId, pIntId, pMethod, "");

	}

	public void isMyAPPInstalled(Uri pUri, int pIntId, String pMethod,
			String pId) {
		boolean isInstalled = YSDKFramework.getInstance().isPlatformInstalled(ePlatform.MyApp);
		mJsBridge.response(pId, pIntId, pMethod, String.valueOf(isInstalled
				? STATUS_OK
				: STATUS_NO));
	}

	public void getChannel(Uri pUri, int pIntId, String pMethod, String pId) {
		String channelID = YSDKFramework.getInstance().getChannelId();
		mJsBridge.response(pId, pIntId, pMethod, channelID);
	}

	public void getYSDKVersion(Uri pUri, int pIntId, String pMethod, String pId) {
		String version = YSDKFramework.getInstance().getVersion();
		mJsBridge.response(pId, pIntId, pMethod, version);
	}

	public void getGameScreenDir(Uri pUri, int pIntId, String pMethod,
			String pId) {
		// The reply is the orientation enum's integer value, sent as text.
		int dir = YSDKFramework.getInstance().getChannelOrientation().getValue();
		mJsBridge.response(pId, pIntId, pMethod, String.valueOf(dir));
	}

	/**
	 * 安装应用宝(h5调用)
	 */
	public void installYYB(Uri pUri, int pIntId, String pMethod, String pId) {
		// The APK file name is fixed, and installApk's boolean result is reported as "1" or "0".
		boolean result = ApkInstaller.installApk(YSDKFramework.getInstance().getCurrentActivity(),
				"yyblite_10000_11141812.apk");
		mJsBridge.response(pId, pIntId, pMethod, result ? STATUS_OK : STATUS_NO);
	}

	/**
	 * 获取应用宝版本(h5调用)
	 */
	public void getYYBLiteVersion(Uri pUri, int pIntId, String pMethod,
			String pId) {
		String version = YybVersionReader.getYybVersion();
		mJsBridge.response(pId, pIntId, pMethod, version);
	}

	/**
	 * Only the exact text "true" turns shake detection on. An absent, empty or any other value
	 * turns it off and drops an existing detector. The reply echoes the resulting state as "true"
	 * or "false".
	 */
	public void setShake(Uri pUri, int pIntId, String pMethod, String pId) {
		try {
			boolean enable = false;
			String enableStr = pUri.getQueryParameter("enable");
			if (!TextUtils.isEmpty(enableStr)) {
				enable = "true".equals(enableStr);
			}
			this.updateShakeListener(enable);
			mJsBridge.response(pId, pIntId, pMethod, String.valueOf(enable));

		} catch (Exception e) {
			e.printStackTrace();
			mJsBridge.responseFail(pId, pIntId, pMethod, -3);
		}

	}

	/**
	 * Repeated calls are harmless: enabling twice keeps the first detector, and disabling with no
	 * detector does nothing. Each shake sends an onShakeCallback event with seqid 0 and the data
	 * "onShake".
	 */
	private void updateShakeListener(boolean nowOpenShake) {

		if (nowOpenShake) {
			if (this.shakeDetector == null) {
				// the constructor registers the sensor listener
				this.shakeDetector = new ShakeDetector(this.context);
				this.shakeDetector
						.setListener(new ShakeDetector.ShakeListener() {
							@Override
							public void onShake() {
								mJsBridge
										.response("onShakeCallback",
												0, null, "onShake");
							}
						});
			}

		} else {
			if (this.shakeDetector != null) {
				this.shakeDetector.unregister();
				this.shakeDetector = null;
			}
		}
	}

	/**
	 * Flag 0 hides the floating icon, and so does a missing or non-numeric flag, since both leave
	 * it at 0. Flag 1 shows the icon, and any other number leaves it as it is.
	 */
	private void setIconVisible(final Uri pUri, final int pIntId,
			final String pMethod, final String pId) {
		int flag = 0;
		try {
			String flagStr = pUri.getQueryParameter("flag");
			if (!StringUtils.isEmpty(flagStr)) {
				flag = (Integer.parseInt(flagStr));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (flag == 0) {
			IconWindowManager.getInstance().hideIconWindow();
		} else if (flag == 1) {
			IconWindowManager.getInstance().showIconWindow(null);
		}

	}

	/**
	 * 按flag参数设置悬浮图标状态，在主线程执行
	 */
	public void showErrorPage(final Uri pUri, final int pIntId, final String pMethod,
			final String pId) {
		// Runs directly when already on the main thread and otherwise posts to it, the same
		// pattern that toast and the clipboard handlers use.
		if (!(Thread.currentThread() == Looper.getMainLooper().getThread())) {
			ThreadManager.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setIconVisible(pUri, pIntId, pMethod, pId);
				}
			});
		} else {
			setIconVisible(pUri, pIntId, pMethod, pId);
		}
	}

	/**
	 * 显示Toast，在主线程执行
	 */
	public void toast(Uri pUri, int pIntId, String pMethod, String pId) {
		// A missing or non-numeric duration stays 0 and therefore gives the short toast length.
		int length = 0;
		try {
			// 1为长时间显示，其余为短时间显示
			String flagStr = pUri.getQueryParameter("duration");
			if (!StringUtils.isEmpty(flagStr)) {
				length = (Integer.parseInt(flagStr));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		final int duration = length;

		final String str = pUri.getQueryParameter("text");

		if (!(Thread.currentThread() == Looper.getMainLooper().getThread())) {
			ThreadManager.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The toast uses the application context from YSDKFramework rather than the
					// context field.
					Toast.makeText(YSDKFramework.getInstance().getAppContext(), str,
							(duration == 1 ? Toast.LENGTH_LONG
									: Toast.LENGTH_SHORT)).show();
				}
			});
		} else {
			Toast.makeText(YSDKFramework.getInstance().getAppContext(), str,
					(duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT))
					.show();
		}

	}

	/**
	 * 设置剪贴板内容，在主线程执行
	 */
	public void setClipboard(final Uri pUri, final int pIntId,
			final String pMethod, final String pId) {
		if (!(Thread.currentThread() == Looper.getMainLooper().getThread())) {
			ThreadManager.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setClipboardText(pUri, pIntId, pMethod, pId);
				}
			});
		} else {
			setClipboardText(pUri, pIntId, pMethod, pId);
		}

	}

	private void setClipboardText(Uri pUri, int pIntId, String pMethod,
			String pId) {
		String clipboardContent = pUri.getQueryParameter("content");

		// Devices at API level 10 or lower take the else branch, which uses the text-only
		// android.text.ClipboardManager.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			// 版本号大于10的用新的接口
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (null != clipboard) {
				ClipData clipData;
				// An absent or empty content parameter sets the clipboard to an empty string
				// instead of failing.
				if (StringUtils.isEmpty(clipboardContent)) {
					clipData = ClipData.newPlainText(null, "");
				} else {
					clipData = ClipData.newPlainText(null, clipboardContent);
				}
				clipboard.setPrimaryClip(clipData);
				mJsBridge.response(pId, pIntId, pMethod, "");
			} else {
				// -2 is the failure code used when the system clipboard service is unavailable.
				mJsBridge.responseFail(pId, pIntId, pMethod, -2);
			}
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (null != clipboard) {
				if (StringUtils.isEmpty(clipboardContent)) {
					clipboard.setText("");
				} else {
					clipboard.setText(clipboardContent);
				}
				mJsBridge.response(pId, pIntId, pMethod, "");
			} else {
				mJsBridge.responseFail(pId, pIntId, pMethod, -2);
			}
		}
	}

	/**
	 * 读取剪贴板内容，在主线程执行
	 */
	public void getClipboard(final Uri pUri, final int pIntId,
			final String pMethod, final String pId) {
		if (!(Thread.currentThread() == Looper.getMainLooper().getThread())) {
			ThreadManager.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					readClipboardText(pUri, pIntId, pMethod, pId);
				}
			});
		} else {
			readClipboardText(pUri, pIntId, pMethod, pId);
		}
	}

	@SuppressWarnings("deprecation")
	private void readClipboardText(Uri pUri, int pIntId, String pMethod,
			String pId) {
		// Stays "" when the clipboard is empty or holds no text, so a successful read always
		// replies with a content field; a clipboard holding "abc" gives {"content":"abc"}.
		String content = "";
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			// 版本号大于10的用新的接口
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			if (null != clipboard) {
				if (clipboard.hasPrimaryClip()) {
					// Only the first item of the primary clip is read.
					ClipData clipData = clipboard.getPrimaryClip();
					// 非文本内容的剪贴项没有文字
					CharSequence text = clipData.getItemAt(0).getText();
					if (text != null) {
						content = text.toString();
					}
				}
				JSONObject object = new JSONObject();
				try {
					object.put("content", content);
				} catch (Exception e) {
					e.printStackTrace();
					mJsBridge.responseFail(pId, pIntId, pMethod, -3);
				}
				mJsBridge.response(pId, pIntId, pMethod, object.toString());
			} else {
				mJsBridge.responseFail(pId, pIntId, pMethod, -2);
			}
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			try {
				if (null != clipboard) {

					// On the legacy manager, text is read only when hasText reports some and
					// getText is non-null.
					if (clipboard.hasText() && clipboard.getText() != null) {
						content = clipboard.getText().toString();
					}
					JSONObject object = new JSONObject();
					try {
						object.put("content", content);
					} catch (Exception e) {
						e.printStackTrace();
						mJsBridge.responseFail(pId, pIntId, pMethod, -3);
					}
					mJsBridge.response(pId, pIntId, pMethod, object.toString());
				} else {
					mJsBridge.responseFail(pId, pIntId, pMethod, -2);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	/**
	 * Sends an activityStateCallback event with the data "onResume" and a state entry of "1";
	 * onPause sends the same callback with "onPause" and no map.
	 */
	public void onResume() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("state", STATUS_OK);

		this.mJsBridge.response("activityStateCallback", 0, null,
				"onResume", map);
	}

	public void onPause() {

		this.mJsBridge.response("activityStateCallback", 0, null,
				"onPause");
	}

	public void onWebViewClose() {
		// Stops shake detection so the sensor listener does not outlive the page.
		this.updateShakeListener(false);// 关闭shake
	}
}
