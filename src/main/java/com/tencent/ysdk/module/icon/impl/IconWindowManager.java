/*
 * Owns the floating icon, its bubble background, the float menu with its tap-catching mask, and
 * the H5 page opened from menu items. It adds and removes them as window views through a
 * WindowManager taken from the current Activity. showIconWindow puts up the icon, and
 * showFloatWindow adds the menu over a full-screen mask. Tapping the mask or a browser event then
 * closes the page or the menu and brings the icon back. Both show paths first consult IconState
 * and return without showing when the server or sandbox config forbids it. closeAllViews releases
 * every view and clears the singleton, so the next getInstance builds new views from the app
 * context.
 */
package com.tencent.ysdk.module.icon.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.browser.BrowserHandle;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.screen.ScreenUtils;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.icon.impl.floatmenu.FloatMenuView;
import com.tencent.ysdk.module.icon.impl.floatmenu.IconBubble;
import com.tencent.ysdk.module.icon.impl.floatmenu.IconState;
import com.tencent.ysdk.module.icon.impl.floatmenu.IconView;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.stat.report.ReportPosition;

import java.util.HashMap;
import java.util.UUID;

/***
 * 管理IconView，IconBubble FloatMenuView h5等
 */
public class IconWindowManager {


    private final String keyPackageName = "pkgname";
    private final String keyGameScreenDir = "gameScreenDir";
    private final String keyScene = "scene";
    /**
     * Sent as the scene value in the query that loadH5Url appends.
     */
    private final String sceneDate = "20180701";
    private final String keyVersion = "version";
    private final String keyYsdkVersion = "YSDKVersion";
    private Context context = null;
    private IconView iconView = null;//画面头像
    private boolean iconShowing = false;
    private IconBubble iconBubble = null;
    private FloatMenuView floatMenu = null;//浮动菜单
    private boolean floatMenuShowing = false;
    private BrowserHandle h5Page = null;//菜单项H5页
    private WindowManager windowManager = null;
    private View floatMask = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int screenDensity = 0;
    private volatile static IconWindowManager instance = null;

    /***
     * 上次记录的屏幕旋转方向，变化时重新读取屏幕尺寸
     */
    private int rotation = 0;

    /**
     * Width and height are cached and re-read only when the device rotation differs from the last
     * one recorded. A turn from portrait to landscape therefore refreshes both values on the next
     * call to either getter. With no context, the cached values are returned as they are.
     */
    public int getScreenWidth() {
        if (null != context) {
            final int curr = DeviceUtils.getRotation(context);
            if (rotation != curr) {
                screenWidth = ScreenUtils.getScreenWidth(context);
                screenHeight = ScreenUtils.getScreenHeight(context);
                rotation = curr;
            }
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (null != context) {
            final int curr = DeviceUtils.getRotation(context);
            if (rotation != curr) {
                screenWidth = ScreenUtils.getScreenWidth(context);
                screenHeight = ScreenUtils.getScreenHeight(context);
                rotation = curr;
            }
        }
        return screenHeight;
    }


    public static IconWindowManager getInstance() {
        if (instance == null) {
            // Locks on IconApi.class rather than this class. The null check inside the lock keeps
            // two threads from each building a manager.
            synchronized (IconApi.class) {
                if (instance == null) {
                    instance = new IconWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Views are built from the application context, while the WindowManager that hosts them is
     * taken later from the current Activity.
     */
    private IconWindowManager() {
        Context appCotext = YSDKFramework.getInstance().getAppContext();
        this.context = appCotext;

        this.iconView = new IconView(appCotext);
        this.floatMenu = new FloatMenuView(appCotext);
        this.iconBubble = new IconBubble(appCotext);


        screenWidth = ScreenUtils.getScreenWidth(appCotext);
        screenHeight = ScreenUtils.getScreenHeight(appCotext);
        screenDensity = ScreenUtils.getScreenDensity(appCotext);

        // Recorded so that getScreenWidth and getScreenHeight can tell when the screen has turned.
        rotation = DeviceUtils.getRotation(appCotext);
    }

    /***
     * 显示Web图标
     *
     * @param url 图片url
     */
    public synchronized void showIconWindow(String url) {
        Logger.info("YSDK MyWindowManager", "showIconWindow");

        // The icon is shown only when the server lets it (canBeShown()) and isEnabled() is true.
        if (!IconState.getInstance().canBeShown()) {
            Logger.info("YSDK MyWindowManager", "icon can't be showed by config ");
            return;
        }

        if (!IconState.getInstance().isEnabled()) {
            Logger.info("YSDK MyWindowManager", "icon can't be showed by sandbox config ");
            return;
        }

        // IconBubble background view
        LayoutParams paramMask = createLayoutParams();
        // The bubble gets full-screen params here but is not added to the window in this method.
        // It is handed to the icon view through setBubble when the icon is first added.
        paramMask.width = LayoutParams.MATCH_PARENT;
        paramMask.height = LayoutParams.MATCH_PARENT;
        iconBubble.setLayoutParams(paramMask);
        iconBubble.visible = true;

        // IconView icon view
        LayoutParams paramView = createLayoutParams();
        // The icon keeps the position IconView reports. Its flags let touches outside the small
        // icon reach the game and keep the icon from taking key focus.
        paramView.width = IconView.WIDTH;
        paramView.height = IconView.HEIGHT;
        paramView.x = iconView.getIconX();
        paramView.y = iconView.getIconY();
        paramView.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        iconView.setLayoutParams(paramView);
        iconView.applyLayoutParams(paramView);

        // MEMO: setLayoutParams first, then add
        if (iconView.getParent() != null) {//更新布局
            WindowManager wm = getWindowManager();
            wm.updateViewLayout(iconView, iconView.getLayoutParams());
        } else {
            getWindowManager().addView(iconView, iconView.getLayoutParams());
            iconView.setBubble(iconBubble);
        }

        // The picture is loaded after the view is in the window. The null URL passed when the menu
        // closes is handed to loadPicture unchanged.
        this.iconView.loadPicture(url);
        this.iconView.refresh();


        iconView.visible = true;
        iconView.setVisibility(View.VISIBLE);
        this.iconShowing = true;

        this.iconView.onShown();
        this.iconView.setAutoHideDelay(1000);

        StatReporter.reportEvent("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", null,
                AnalyticsCategory.Show, "icon");

    }

    /**
     * 更新iconview的红点状态
     */
    public void refreshRedPoint() {
        // Nothing is redrawn when the icon was never shown or has been released by closeAllViews.
        if (iconView == null || !iconView.visible) {
            Log.d(IconStateHelper.TAG, "Icon notifyStateChange has no Icon to be show");
        } else {
            Log.d(IconStateHelper.TAG, "Icon notifyStateChange updateViewRed point");
            iconView.refresh();
        }
    }

    /***
     * 获取图标的X坐标
     *
     * @return 图标的位置
     */
    public int getIconX() {
        if (null == iconView) {
            return 0;
        }
        return iconView.getIconX();
    }

    /***
     * 隐藏图标
     */
    public void hideIconWindow() {
        Logger.info("YSDK MyWindowManager", "hideIconWindow");
        if (null != iconView) {
            // Only hides the view; it stays attached to the window, and showIconWindow can show it
            // again.
            iconView.setVisibility(View.GONE);
            iconShowing = false;
        }
    }

    /***
     * 显示浮动菜单
     */
    public void showFloatWindow() {

        Logger.info("YSDK MyWindowManager", "showFloatWindow");

        if (!IconState.getInstance().canBeShown()) {
            Logger.info("YSDK MyWindowManager", "float menu can't be showed by config ");
            return;
        }

        if (!IconState.getInstance().isEnabled()) {
            Logger.info("YSDK MyWindowManager", "float menu can't be showed by sandbox config ");
            return;
        }

        // FloatWindow上设置数据
        floatMenu.refresh();

        // FloatWindow本身定位
        getIconX();
        LayoutParams paramMenu = createLayoutParams();
        paramMenu.width = LayoutParams.WRAP_CONTENT;

        // Focusable (unlike the icon), so the back key reaches FloatMenuView.dispatchKeyEvent.
        paramMenu.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatMenu.setLayoutParams(paramMenu);
        floatMenu.animateIn(true);

        // Start time for the showDuration that is reported when the mask is tapped while an H5
        // page is open.
        floatShowTime = System.currentTimeMillis();

        // 点击FloatWindow外的事件捕获实例
        if (floatMask == null) {

            // The mask is built once and reused. Its listener reads h5Page at tap time, so a tap
            // either closes the open page and resets the menu, or, with no page, closes the menu
            // and brings the icon back.
            floatMask = new View(context);
            floatMask.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (h5Page != null) {//点击的是item对应的h5 Page
                        h5Page.close();//关闭h5Page
                        floatMenu.reset();
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Resetting to -1 reports the duration once per showing. For example, a
                        // menu shown at 1000 ms and tapped at 4500 ms reports showDuration 3500. A
                        // second tap before the menu is shown again reports no duration.
                        if (floatShowTime > 0) {
                            map.put("showDuration", String.valueOf(System.currentTimeMillis() - floatShowTime));
                            floatShowTime = -1;
                        }
                        StatReporter.reportEvent("YSDK_Icon_FLOAT_WINDOW_DURATION", 0,
                                "floatWindowDuration", map, AnalyticsCategory.Click, "floatWindow");
                    } else {
                        hideFloatWindow();
                        showIconWindow(null);
                    }
                }
            });
        }

        LayoutParams paramMask = createLayoutParams();
        paramMask.width = LayoutParams.MATCH_PARENT;
        paramMask.height = LayoutParams.MATCH_PARENT;
        floatMask.setLayoutParams(paramMask);

        // MEMO: setLayoutParams first, then add
        if (floatMenu.getParent() != null) {//更新布局
            WindowManager wm = getWindowManager();

            wm.updateViewLayout(floatMask, floatMask.getLayoutParams());

            wm.updateViewLayout(floatMenu, floatMenu.getLayoutParams());
        } else {
            getWindowManager().addView(floatMask, floatMask.getLayoutParams());
            getWindowManager().addView(floatMenu, floatMenu.getLayoutParams());
        }

        // setViewAttached adds a view only when it has no parent. By this point both views are
        // normally already attached, so these calls add nothing.
        floatMenu.busy = true;
        setViewAttached(floatMenu, true);
        setViewAttached(floatMask, true);
        floatMenuShowing = true;
        // A fresh UUID with its dashes removed identifies this showing in the float report.
        String floatShowID = UUID.randomUUID().toString().replace("-", "");
        StatReporter.reportFloatEvent("YSDK_Icon_FLOAT_SHOW", 0, "showFloatWindow",
                null, ReportPosition.FloatWindow, "1", floatShowID, AnalyticsCategory.Show,
                "floatWindow");
    }

    /**
     * Static, so the start time is shared by every manager instance and survives the singleton
     * reset in closeAllViews.
     */
    private static long floatShowTime = -1;

    /***
     * 隐藏浮动菜单
     */
    public void hideFloatWindow() {

        Logger.info("YSDK MyWindowManager", "hideFloatWindow");
        if (null != floatMenu) {
            // Removal errors, such as for a view that was never added, are caught in
            // setViewAttached, so repeated calls only print a stack trace.
            setViewAttached(floatMenu, false);
            floatMenuShowing = false;
        }

        if (null != floatMask) {
            setViewAttached(floatMask, false);
        }
    }

    /***
     * 将View添加到窗口或从窗口移除
     */
    public void setViewAttached(View view, boolean attached) {
        if (attached) {
            try {
                // 重新加载显示 view
                if (view.getParent() == null) {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                getWindowManager().removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /***
     * 在内部WEB页面跳转
     */
    public BrowserHandle loadH5Url(String jumpUrl) {
        Logger.info("YSDK MyWindowManager", "loadUrlInH5Async");
        // An empty or null jump URL opens nothing and returns null.
        if (StringUtils.isEmpty(jumpUrl)) {
            Logger.error("YSDK MyWindowManager", "jumpUrl is null");
            return null;
        }

        // Rebuilds h5Page, with a new listener, each time before the URL is loaded into it.
        createH5Page();

        //加上包名参数
        String url = jumpUrl;
        // Builds a query of the form version=…&pkgname=…&gameScreenDir=…&scene=…&YSDKVersion=…. It
        // uses the icon version, the app package name, the channel orientation value, sceneDate
        // and the framework version. UrlUtil.appendParams then joins the query to the jump URL.
        String param = keyVersion + "=" + IconApi.getInstance().getIconVersion() + "&" + keyPackageName + "=" + YSDKFramework
                .getInstance().getAppContext().getPackageName() + "&" + keyGameScreenDir + "=" +
                YSDKFramework.getInstance().getChannelOrientation().getValue() + "&" + keyScene + "=" + sceneDate + "&" +
                keyYsdkVersion + "=" + YSDKFramework.getInstance().getVersion();
        url = UrlUtil.appendParams(url, param);

        // 加载url
        h5Page.loadUrl(url);
        h5Page.setVisibility(View.VISIBLE);
        return h5Page;
    }

    /***
     * 显示之前失败的H5界面
     */
    public void setH5Visible(boolean errorVisible) {
        // Creates the page first, so this works even when no page was open.
        createH5Page();
        h5Page.setErrorVisible(errorVisible);
        h5Page.setVisibility(View.VISIBLE);
    }

    /***
     * 创建H5展示的页面
     */
    private void createH5Page() {
        // left is a dp-to-px conversion, and right is computed in float arithmetic. With left 162
        // and a density of 480, right is 100 - 162 * 200 / 480 = 32.5, which is passed to
        // getOrCreate along with 100.
        float left = ScreenUtils.dpToPx(context, 54.0F);
        float right = 100 - left * 200 / ScreenUtils.getScreenDensity(YSDKFramework.getInstance().getCurrentActivity());
        h5Page = BrowserManager.getOrCreate(
                1,
                YSDKFramework.getInstance().getCurrentActivity(),
                right,
                100
        );
        h5Page.setDisplayMode(BrowserHandle.DisplayMode.FLOAT_MENU);
        // A browser event ends the whole menu flow: the page reference is dropped, the menu and
        // mask are removed, and the icon is shown again.
        h5Page.setListener(new BrowserHandle.Listener() {
            @Override
            public void onEvent() {
                removeH5Page();
                hideFloatWindow();
                showIconWindow(null);
            }
        });
    }

    /***
     * 移除H5展示的页面
     */
    public void removeH5Page() {
        Logger.info("YSDK MyWindowManager", "removeH5Async");
        if (h5Page != null) {
            // Only clears the listener and the reference. The page is not closed here, unlike in
            // the mask's tap handler, which calls close.
            h5Page.setListener(null);
            h5Page = null;
        }
    }

    /***
     * 获得一个Window管理器
     */
    public WindowManager getWindowManager() {
        // Taken from whichever Activity is current on first use and then cached. Later calls keep
        // that manager even if the Activity changes.
        if (windowManager == null) {
            windowManager = (WindowManager) YSDKFramework.getInstance().getCurrentActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /***
     * 在Activity的onResume调用
     */
    public void onResume() {
        Logger.info("YSDK MyWindowManager", "onResume");
    }

    /***
     * 在Activity的onPause调用
     */
    public void onPause() {
        Logger.info("YSDK MyWindowManager", "onPause");
    }

    /**
     * The icon, menu, bubble and mask are each hidden, removed and nulled in turn. Removal errors
     * are ignored because a view may never have been added.
     */
    public void closeAllViews() {
        Logger.info("YSDK MyWindowManager", "closeAllView");
        if (h5Page != null) {
            removeH5Page();
            h5Page = null;
        }

        if (null != iconView) {
            iconView.setVisibility(View.GONE);
            iconView.release();
            try {
                getWindowManager().removeView(iconView);
            } catch (Exception e) {

            }
            iconView = null;
        }

        if (null != floatMenu) {
            floatMenu.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(floatMenu);
            } catch (Exception e) {

            }
            floatMenu = null;
        }

        if (null != iconBubble) {
            iconBubble.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(iconBubble);
            } catch (Exception e) {

            }
            iconBubble = null;
        }

        if (null != floatMask) {
            floatMask.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(floatMask);
            } catch (Exception e) {

            }
            floatMask = null;
        }


        // Dropping the singleton makes the next getInstance build a new manager with fresh views.
        // This old object keeps null view fields.
        instance = null;
    }

    /***
     * WM定位的逻辑
     */
    public LayoutParams createLayoutParams() {
        // Every window here uses the application panel type with a translucent format. Its gravity
        // is top-left, so x and y are offsets from that corner.
        LayoutParams params = new LayoutParams(LayoutParams.TYPE_APPLICATION_PANEL);
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }
}
