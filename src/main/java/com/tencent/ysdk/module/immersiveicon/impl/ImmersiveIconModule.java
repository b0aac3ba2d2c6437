/*
 * Implements the immersive icon module. When the switch is on at init, it loads the saved icon
 * version, creates one handler for actions and one for fetching, and installs a login listener. A
 * successful login of type 0 or 1 posts a fetch; the fetch handler sends a GameMenuRequest, and
 * the callback stores the entries in menuItems and replays a tag asked for before they arrived.
 * performFeatureWithData posts the tag and map to the action handler, which finds the entry, opens
 * its URL through UrlRouter and clears its red point if set. Red-point changes are mapped from an
 * entry's icon id to its tag for the registered listener.
 */
package com.tencent.ysdk.module.immersiveicon.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.web.router.UrlRouter;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.icon.impl.IconStateHelper;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconInterface;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.immersiveicon.impl.network.GameMenuRequest;
import com.tencent.ysdk.module.immersiveicon.impl.network.GameMenuResponse;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.List;

public class ImmersiveIconModule extends BaseModule implements ImmersiveIconInterface {
    public static final String TAG = "YSDK IMMERSIVE ICON";

    public ImmersiveIconModule() {
        super();
        // This must match the key ImmersiveIconApi looks up, or the facade finds no module.
        name = "immersiveIcon";
    }

    /**
     * Each handler is created only in init and bound to its own framework looper, index 0 for
     * actions and 1 for fetching.
     */
    private Handler actionHandler = null;
    private Handler fetchHandler = null;

    //pull from the server
    private String iconVersion = "";

    @Override
    public void init() {
        super.init();
        // Handlers and the login listener are created only when this switch is on at init.
        // fetchFeatureList and readIconVersion check the same switch again; performFeatureWithData
        // does nothing without the action handler.
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            //read local saved
            iconVersion = Config.readConfig("YSDK_IMMERSIVE_ICON_VERSION", "YSDK_1");

            Looper actionLooper = YSDKFramework.getInstance().getThreadLooper(0);
            actionHandler = new ActionHandler(actionLooper);

            Looper fetchLooper = YSDKFramework.getInstance().getThreadLooper(1);
            fetchHandler = new FetchHandler(fetchLooper);

            // Fetching starts from login: the listener calls fetchFeatureList after a successful
            // login.
            UserApi.setUserInnerLoginListener(new LoginListener());
        } else {
            Logger.warn(TAG, "ImmersiveIcon is closed");
        }
    }

    public void fetchFeatureList() {
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.info(TAG, "get Feature List From Server");
            // Only posts message 1; the request itself is built in FetchHandler on the fetch
            // looper.
            this.fetchHandler.sendEmptyMessage(1);
        } else {
            Logger.warn("getFeatureListFromServer icon module is closed");
        }
    }

    public String readIconVersion() {
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.info(TAG, "getIconVersion");
            return iconVersion;
        } else {
            Logger.warn("getFeatureListFromServer icon module is closed");
        }
        return "";
    }

    /**
     * Null until the first reply with ret 0. findItemByTag, registerStateListener and the
     * pending-tag path treat null as not loaded, and every entry is cast to ImmersiveIconEntry.
     */
    private List menuItems;

    private void requestMenuFromServer() {

        FeatureListCallback callback = new FeatureListCallback();
        //依据平台信息实例化具体Request;
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        String access_token = "";
        // Platform value 7 sends the pay token in place of the access token; every other platform
        // sends the access token.
        if (7 == loginRet.platform) {
            access_token = loginRet.getPayToken();
        } else {
            access_token = loginRet.getAccessToken();
        }

        // Each call builds a new request and callback, and the reply comes back through
        // FeatureListCallback.
        GameMenuRequest request = new GameMenuRequest(ePlatform.getEnum(loginRet.platform), loginRet.open_id,
                access_token, callback);
        RequestManager.getInstance().addRequest(request);
    }

    private class FeatureListCallback implements ResponseCallback {

        public FeatureListCallback() {
        }

        public void handleResponse(GameMenuResponse response) {
            Logger.info(response.toString());

            // On a non-zero ret menuItems keeps its earlier value and any pending tag stays
            // queued.
            if (0 == response.ret) {
                //set local field
                menuItems = response.menuItems;
                //如果立刻被需要 call then
                ImmersiveIconModule iconModule = ImmersiveIconModule.this;
                // The replay is only posted here, so clearing the pending fields right after it
                // does not affect it; the action handler later finds the entry in the new
                // menuItems.
                if (iconModule.pendingTag != null) {
                    iconModule.performFeatureWithData(iconModule.pendingTag, iconModule.pendingExtra);
                    iconModule.pendingTag = null;
                    iconModule.pendingExtra = null;
                }
            } else {
                Logger.warn("load icon get bad response, don't show icon");
            }

        }

        @Override
        public void onResponse(Object o) {
            handleResponse((GameMenuResponse) o);
        }
    }

    private ImmersiveIconEntry findItemByTag(String tag) {
        //tag会查找是否已经从服务器拉去menuItems
        if (menuItems == null || tag == null) {
            Logger.error("performImmersiveIconModule not init or param error");
            return null;
        }

        // The first entry whose tag equals the argument wins, e.g. with two entries tagged a, the
        // earlier one is returned.
        for (Object obj : menuItems) {
            ImmersiveIconEntry item = (ImmersiveIconEntry) obj;
            if (tag.equals(item.getTag())) {
                Logger.info("performImmersiveIconAction tag " + tag + " find ,URL is " + item.getUrl());
                return item;
            }
        }
        Logger.error("performImmersiveIconAction tag " + tag + " not find");
        return null;
    }

    /**
     * Only one pending request is held; a second call before the list loads replaces the first tag
     * and map.
     */
    private String pendingTag = null;
    private HashMap pendingExtra = null;


    @Override
    public void performFeature(String tag) {
        Logger.info("performImmersiveIconAction tag " + tag);
        // Takes the same queued path with a null extra map.
        performFeatureWithData(tag, null);
    }

    @Override
    public void performFeatureWithData(String tag, HashMap hashMap) {
        Logger.info("performImmersiveIconAction tag " + tag);
        if (null == this.actionHandler) {
            Logger.warn("performImmersiveIconAction icon module is closed");
            return;
        }

        // Tag and map travel in a Bundle as Serializable values under keys that ActionHandler
        // reads back; ActionHandler acts only on message 2.
        Message msg = this.actionHandler.obtainMessage();
        msg.what = 2;
        Bundle data = new Bundle();
        data.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA", hashMap);
        data.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_TAG", tag);
        msg.setData(data);
        this.actionHandler.sendMessage(msg);
    }


    /**
     * When reached through performFeatureWithData, this runs on the action handler's looper.
     */
    public void performActionInUiThread(String tag, HashMap hashMap) {
        //action 都会push到UI线程;

        Logger.info("performImmersiveIconActionInUIThread tag " + tag);
        // An empty tag is only logged; the lookup still runs, and for a null tag it returns null.
        if (TextUtils.isEmpty(tag)) {
            Logger.info("performImmersiveIconActionInUIThread tag is Null");
        }

        ImmersiveIconEntry item = findItemByTag(tag);

        //不保证一定拉完摸鱼数据
        if (item != null) {
            //检查是否有红点，有红点清空之
            //启动调用WEB容器
            UrlRouter.openUrlWithParams(YSDKFramework.getInstance().getAppContext(),
                    item.getUrl(), hashMap, 1);

            // The red flag is the one received from the server; clearing uses the entry's icon id
            // and last timestamp.
            if (item.isRed()) {
                Log.i(IconStateHelper.TAG, "performImmersiveIconActionInUIThread tag " + tag + " isRed.");
                IconStateHelper.clearRedPoint(item.getIconId(), item.getLastTs());
            } else {
                Log.i(IconStateHelper.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red.");
            }

            return;
        }
        // A tag is queued only while the list is not loaded; a tag missing from a loaded list is
        // dropped after findItemByTag logs it.
        if (menuItems == null) {
            Log.i(IconStateHelper.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not ready. will load soon");
            this.pendingTag = tag;
            this.pendingExtra = hashMap;

        }
    }

    private class LoginListener implements UserLoginListener {

        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {

            if (null == userLoginRet) {
                return;
            }

            // Both ret and flag must be 0; any other value is logged and nothing is fetched.
            if (0 != userLoginRet.ret || 0 != userLoginRet.flag) {
                Logger.error("Immersive IconModule login Fail");
                return;
            }

            // Only login types 0 and 1 start a fetch, and each such login fetches again.
            if (0 == userLoginRet.getLoginType() || 1 == userLoginRet.getLoginType()) {
                fetchFeatureList();
            }
        }
    }

    @Override
    public String getIconVersion() {
        // Returns an empty string while the switch is off.
        return readIconVersion();
    }

    private class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2:
                    String tag = (String) data.get("KEY_ICON_SHOW_PERFORM_FEATURE_TAG");
                    HashMap hashMap = (HashMap) data.get("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA");
                    performActionInUiThread(tag, hashMap);
                    break;
                default:
                    break;
            }
        }
    }

    private class FetchHandler extends Handler {
        public FetchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs on the fetch looper, so the login record is read and the request queued
                    // away from the caller's thread.
                    requestMenuFromServer();
                    break;
                default:
                    break;
            }
        }
    }


    private OnStateChangeListener stateListener;

    @Override
    public void registerStateListener(OnStateChangeListener listener) {

        Log.d(IconStateHelper.TAG, "ImmersiveIcon regOnStateChangeListener");

        // Only one listener is kept: registering replaces the previous one, and passing null stops
        // notifications.
        this.stateListener = listener;

        // Before the list loads only the listener is stored, and no current state is reported.
        if (menuItems == null) {
            return;
        }

        for (Object obj : menuItems) {
            ImmersiveIconEntry item = (ImmersiveIconEntry) obj;
            // Only entries the server marked red are checked. For each, IconStateHelper decides
            // whether the point is still showing, and notifyStateChange reports the result.
            if (item.isRed()) {
                Log.d(IconStateHelper.TAG, "ImmersiveIcon iconID: " + item.getIconId() + "isRed");
                boolean isRedDotShowing = IconStateHelper.isRedPointShowing(item.getIconId(), item.getLastTs());
                notifyStateChange(item.getIconId(), isRedDotShowing);
            }
        }
    }

    @Override
    public void notifyStateChange(String innerTag, boolean hasNew) {
        Log.d(IconStateHelper.TAG, "ImmersiveIcon NotifyStateChange innerTag:" + innerTag + " hasNew" + hasNew);

        if (this.stateListener == null) {
            Log.d(IconStateHelper.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
            return;
        }

        try {
            String outerTag = null;
            // innerTag is an icon id, and the first entry with that non-empty id supplies the tag
            // the listener sees; e.g. icon id 12 on an entry tagged gift is reported as gift. If
            // menuItems is still null, the loop throws and the catch only logs it.
            for (Object obj : menuItems) {
                ImmersiveIconEntry item = (ImmersiveIconEntry) obj;
                if (!TextUtils.isEmpty(item.getIconId()) && item.getIconId().equals(innerTag)) {
                    outerTag = item.getTag();
                    Log.d(IconStateHelper.TAG, "Find innerTag:" + innerTag + " outterTag " + outerTag);
                    break;
                }
            }
            // No match, or a match whose tag is empty, means the listener is not called.
            if (!TextUtils.isEmpty(outerTag)) {
                this.stateListener.onStateChange(outerTag, hasNew);
            } else {
                Log.e(IconStateHelper.TAG, "innerID Not match out Tag");
            }
        } catch (Exception e) {
            Log.e(IconStateHelper.TAG, "游戏请检查红点状态改变逻辑异常");
            e.printStackTrace();
        }

    }
}
