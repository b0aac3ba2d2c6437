/*
 * Bridges share requests from H5 pages to ShareApi and returns each result to the page as JSON
 * through its WebJsCallback. A share call stores the page's callback details and the share fields
 * from the request URI, then registers this manager's callback and starts the share. Each result
 * goes to the page once and then on to the previously registered callback. With the config switch
 * off, every share call only logs a warning.
 */
package com.tencent.ysdk.module.share.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.jsbridge.WebJsCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJSBManager {
	private static ShareJSBManager instance;

	/**
	 * Field initializers run before the constructor body, so this switch is already read when the
	 * constructor decides whether to create shareApi and shareCallback. When it is false, both
	 * stay null.
	 */
	public boolean enabled = Config.isSwitchEnabled(
			"YSDK_H5SHARE_SWITCH", true);

	private ShareJSBManager() {

		if (enabled) {
			Logger.debug("ShareJSBManager", "ShareJSBManager is enable");
			shareApi = ShareApi.getInstance();
			shareCallback = new ShareCallbackImpl();
		} else {
			Logger.debug("ShareJSBManager", "ShareJSBManager is closed");
		}
	}

	/**
	 * Synchronized so that two first calls cannot build two managers.
	 */
	public synchronized static ShareJSBManager getInstance() {
		if (instance == null) {
			instance = new ShareJSBManager();
		}
		return instance;
	}

	private boolean checkEnabled() {
		if (!enabled) {
			Logger.warn("ShareJSBManager is closed ,set Config Enable first.");
		}
		return enabled;
	}

	private ShareApi shareApi;
	private ShareCallbackImpl shareCallback;
	/** The callback the game registered, which still gets every result. */
	private ShareCallBack gameCallback;
	private String callbackName;
	private String callbackId;
	/**
	 * Together with callbackName and callbackId, this identifies the page callback of the share in
	 * progress.
	 */
	private int callbackIndex;
	private WebJsCallback webCallback;
	private String thumbUrl;
	private String pageUrl;
	private String title;
	private String description;
	private String extInfo;

	public synchronized void shareToQQFriend(WebJsCallback webCallback,
											 Uri uri, int callbackIndex, String callbackId,
											 String callbackName) {
		if (!checkEnabled())
			return;
		setupShare(callbackName, callbackId, callbackIndex, uri, webCallback);
		shareApi.shareURLToQQFriend(thumbUrl, pageUrl, title, description,
				extInfo);

	}

	public synchronized void shareToQZone(WebJsCallback webCallback, Uri uri,
			int callbackIndex, String callbackId, String callbackName) {
		if (!checkEnabled())
			return;
		setupShare(callbackName, callbackId, callbackIndex, uri, webCallback);
		shareApi.shareURLToQZone(thumbUrl, pageUrl, title, description, extInfo);

	}

	public synchronized void shareToWXFriend(WebJsCallback webCallback,
			Uri uri, int callbackIndex, String callbackId, String callbackName) {
		if (!checkEnabled())
			return;
		setupShare(callbackName, callbackId, callbackIndex, uri, webCallback);
		shareApi.shareURLToWXFriend(thumbUrl, pageUrl, title, description, extInfo);

	}

	public synchronized void shareToWXTimeline(WebJsCallback webCallback,
			Uri uri, int callbackIndex, String callbackId, String callbackName) {
		if (!checkEnabled())
			return;
		setupShare(callbackName, callbackId, callbackIndex, uri, webCallback);
		shareApi.shareURLToWXTimeline(thumbUrl, pageUrl, title, description,
				extInfo);

	}

	private void setupShare(String callbackName, String callbackId,
			int callbackIndex, Uri uri, WebJsCallback webCallback) {
		if (!checkEnabled())
			return;
		this.callbackName = callbackName;
		this.callbackIndex = callbackIndex;
		this.callbackId = callbackId;
		this.webCallback = webCallback;
		// getQueryParameter returns null for an absent key, so any of these fields may reach
		// ShareApi as null.
		thumbUrl = uri.getQueryParameter("thumbURL");
		pageUrl = uri.getQueryParameter("pageURL");
		title = uri.getQueryParameter("title");
		description = uri.getQueryParameter("description");
		extInfo = uri.getQueryParameter("extInfo");
		// The callback is registered again on every share, so results always come back to
		// onShareResult. It takes the game's place in the single slot and passes results on to it.
		ShareCallBack current = shareApi.getShareCallBack();
		// Skipping our own callback keeps a second share from saving this manager as gameCallback,
		// which would make each result forward to itself without end.
		if (current != shareCallback) {
			gameCallback = current;
		}
		shareApi.regShareCallBack(shareCallback);
	}

	private synchronized void onShareResult(ShareRet ret) {

		// A missing page callback or an empty name or id means no page is waiting, so nothing goes
		// to the web side. ShareCallbackImpl still calls the game callback.
		if (webCallback == null || TextUtils.isEmpty(callbackName)
				|| TextUtils.isEmpty(callbackId))
			return;

		JSONObject json = new JSONObject();
		// If a put fails, the exception is printed and the page still receives the JSON filled so
		// far.
		try {
			json.put("shareType", ret.shareType.name());
			json.put("isFromCap", ret.isFromCap);
			json.put("retCode", ret.retCode);
			json.put("extInfo", ret.extInfo);
			json.put("retMsg", ret.retMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webCallback.invoke(callbackName, callbackIndex, callbackId,
				json.toString());

		// webCallback is kept, but clearing these makes the guard above drop any further result
		// until the next setupShare.
		callbackName = null;
		callbackIndex = 0;
		callbackId = null;

	}

	/**
	 * Forwards each result first to the page through onShareResult, then to the saved game
	 * callback if there is one.
	 */
	private class ShareCallbackImpl implements ShareCallBack {

		@Override
		public void onSuccess(ShareRet ret) {
			onShareResult(ret);
			if (gameCallback != null) {
				gameCallback.onSuccess(ret);
			}
		}

		@Override
		public void onError(ShareRet ret) {
			onShareResult(ret);
			if (gameCallback != null) {
				gameCallback.onError(ret);
			}
		}

		@Override
		public void onCancel(ShareRet ret) {
			onShareResult(ret);
			if (gameCallback != null) {
				gameCallback.onCancel(ret);
			}
		}

	}

}
