/*
 * Drives the icon from login to display using two handlers on framework threads. A successful
 * login, seen by the listener registered in init, calls loadIcon, which posts message 1 to the
 * load handler. That handler sends a menu request. The request's callback stores the server's
 * answer in IconState and, if no icon has been posted yet, posts message 2 to the UI handler,
 * which asks IconWindowManager to show the icon. A failed login, hideIcon or onDestroy tears the
 * views down and clears iconShown, so a later response can show the icon again. Every public entry
 * point checks the YSDK_ICON_SWITCH config switch first.
 */
package com.tencent.ysdk.module.icon.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.icon.IconInterface;
import com.tencent.ysdk.module.icon.impl.floatmenu.IconState;
import com.tencent.ysdk.module.icon.impl.network.MenuRequest;
import com.tencent.ysdk.module.icon.impl.network.MenuResponse;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public  class IconModule extends BaseModule implements IconInterface {
    public static final String TAG = "YSDK ICON";
    private Handler uiHandler = null;
    private Handler loadHandler = null;
    /**
     * Set once a show message has been posted for a successful response, and cleared when the
     * views are closed. It stops repeated responses from posting another show.
     */
    private boolean iconShown = false;

    public IconModule() {
        name = "icon";
    }

    @Override
    public void init() {
        super.init();

        // When the switch is off at init, the handlers stay null and no login listener is
        // registered, so no icon request is ever started from a login.
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            //已加载配置初始化当前值
            iconVersion = Config.readConfig("YSDK_ICON_VERSION", "YSDK_1");
            // 初始化handler
            Looper uiLooper = YSDKFramework.getInstance().getThreadLooper(0);
            // The handlers are bound to framework loopers 0 and 1. Showing and removing views
            // therefore runs on the first looper's thread, and the menu request is started on the
            // second.
            uiHandler = new UiHandler(uiLooper);
            Looper loadLooper = YSDKFramework.getInstance().getThreadLooper(1);
            loadHandler = new LoadHandler(loadLooper);
            //设置module模块login监听
            UserApi.setUserInnerLoginListener(new LoginListener());
        } else {
            Logger.warn(TAG, "icon is closed_init");
        }

    }


    @Override
    public void loadIcon() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.info(TAG, "createGameAssistant");
            // Only posts the message; the request itself is built in requestIconInfo when
            // LoadHandler receives message 1.
            loadHandler.sendEmptyMessage(1);
        } else {
            Logger.warn("createGameAssistant icon module is closed");
        }
    }

    //获取版本号的接口，详查IconApi中。
    private String iconVersion = "";
    @Override
    public String getIconVersion() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.info(TAG, "getIconVersion");
           return iconVersion;
        } else {
            Logger.warn("createGameAssistant icon module is closed");
            return "";
        }
    }

    @Override
    public void notifyStateChange(String key, boolean needShowRedPoint) {
        Log.d(IconStateHelper.TAG, "Icon notifyStateChange need Show RedPoint:" + needShowRedPoint);
        // The key and flag are only logged. The red point is redrawn from the icon view's own
        // state, and only if that view is visible.
        IconWindowManager.getInstance().refreshRedPoint();
    }


    @Override
    public void showPopView(int alertType) {
    }


    /***
     * 请求图标和文案
     */
    private void requestIconInfo() {
        IconInfoCallback callback = new IconInfoCallback();
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        String token;

        // For platform value 7 the pay token is sent as the token; for any other platform the
        // access token is sent.
        if (7 == loginRet.platform) {
            token = loginRet.getPayToken();//paytoken
        } else {
            token = loginRet.getAccessToken();

        }
        // The menu tag held in IconState goes with the request, along with the platform, open id
        // and token.
        MenuRequest request = new MenuRequest(ePlatform.getEnum(loginRet.platform), loginRet.open_id,
                token, IconState.getInstance().getMenuTag(), callback);

        RequestManager.getInstance().addRequest(request);// 启动请求
    }

    /***
     * 发送更新icon图片信息
     */
    private void sendShowIconMessage(String iconUrl) {
        Logger.info(TAG, "showGameAssistant");
        Message msg = new Message();
        msg.what = 2;
        msg.obj = iconUrl;
        // Posting the URL through the UI handler moves the window work onto the looper that
        // UiHandler was built on.
        uiHandler.sendMessage(msg);
    }

    /***
     * 处理展示icon
     */
    private void handleShowIcon(Object obj) {
        try {
            String iconUrl = "";
            // A missing or non-String object becomes an empty URL instead of failing.
            if (obj instanceof String) {
                iconUrl = (String) obj;
            }
            IconWindowManager.getInstance().showIconWindow(iconUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideIcon() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.info(TAG, "removeGameAssistant");
            uiHandler.sendEmptyMessage(3);
        } else {
            Logger.warn("createGameAssistant icon module is closed");
        }
    }

    /***
     * 移除Icon
     */
    private void removeIconAsync() {
        IconWindowManager.getInstance().closeAllViews();
        // Clearing the flag lets the next successful menu response show the icon again.
        iconShown = false;
        StatReporter.reportEvent("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync",
                null, AnalyticsCategory.Click, "icon");
    }




    /***
     * 在Activity的onResume调用
     */
    @Override
    public void onResume() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.info(TAG, "onResume");
            IconWindowManager.getInstance().onResume();
        } else {
            Logger.warn("onResume icon module is closed");
        }

    }

    /***
     * 在Activity的onPause调用
     */
    @Override
    public void onPause() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.info(TAG, "onPause");
            IconWindowManager.getInstance().onPause();
        } else {
            Logger.warn("onPause icon module is closed");
        }

    }


    @Override
    public void onDestroy() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.info(TAG, "onDestroy");
            IconWindowManager.getInstance().closeAllViews();
            // Same reset as removeIconAsync. IconWindowManager drops its singleton in
            // closeAllViews, so the next show builds fresh views.
            iconShown = false;
        } else {
            Logger.warn("onDestroy icon module is closed");
        }
    }


    /***
     * 通过回调的方式展示Icon
     */
    private class IconInfoCallback implements ResponseCallback {

        public IconInfoCallback() {
        }

        public void onIconInfo(MenuResponse response) {
            Logger.info(response.toString());
            // Any non-zero ret leaves IconState untouched and shows nothing.
            if (0 == response.ret) {
                // State is stored only when ret is 0.
                IconState.getInstance().setShown(0 != response.flag);
                IconState.getInstance().setCanBeShown(response.iconCanBeShowed);
                IconState.getInstance().setRet(response.ret);
                IconState.getInstance().setMenuMsgUrl(response.menuMsgUrl);
                IconState.getInstance().setItems(response.menuList);

                // An empty menu overrides the server's show permission. A show message is still
                // posted below, but showIconWindow will then return early.
                if (response.menuList.size() == 0) {
                    IconState.getInstance().setCanBeShown(false);
                }

                // iconShown is set right after posting, so only one show is posted per cycle.
                // Later responses still update IconState.
                if (!iconShown) {
                    sendShowIconMessage(response.yybPicUrl);
                    showPopView(IconApi.ALERT_SCENE_INIT);
                    iconShown = true;
                }
            } else {
                Logger.warn("load icon get bad response, don't show icon");
            }
        }


        /***
         * 回调
         *
         */
        @Override
        public void onResponse(Object response) {
            // The response is cast without a check; any other type throws ClassCastException here.
            onIconInfo((MenuResponse) response);
        }
    }

    /**
     * 登陆回调
     */
    private class LoginListener implements UserLoginListener {

        private String openId = null;

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret != null) {
                // Only a result with ret and flag both 0 and login type 0 or 1 loads the icon. A
                // successful result with another login type does nothing. A non-zero ret or flag
                // hides the icon if one was posted.
                if (0 == ret.ret && 0 == ret.flag) {
                    if (0 == ret.getLoginType() || 1 == ret.getLoginType()) {
                        openId = ret.open_id;
                        loadIcon();
                    }
                } else {
                    if (iconShown) {
                        hideIcon();
                    }
                }
            }
        }
    }


    /***
     * 消息转发用Handler
     */
    private class UiHandler extends Handler {
        public UiHandler(Looper loop) {
            super(loop);
        }


        @Override
        public void handleMessage(Message msg) {
            // Message 2 carries the icon URL in obj; message 3 removes all views.
            switch (msg.what) {
                case 2:
                    handleShowIcon(msg.obj);
                    break;
                case 3:
                    removeIconAsync();
                    break;


                default:
                    break;
            }
        }
    }

    /***
     * 加载Icon过程用的Handler
     */
    private class LoadHandler extends Handler {
        public LoadHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is posted by loadIcon.
                case 1:
                    // 处理请求
                    requestIconInfo();
                    break;


                default:
                    break;
            }
        }
    }

}
