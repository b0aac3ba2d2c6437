/*
 * Slide-out floating menu panel that shows the user's avatar, an optional screen-capture button
 * and a vertical list of menu tabs taken from the shared IconState singleton. refresh rebuilds the
 * avatar and the tab rows. animateIn slides the panel in, and on its first finish after a rebuild
 * it clicks the first tab so one page gets loaded. Each tab click clears the tab's red point,
 * loads its jump URL into the icon window, re-marks the selected icon and reports how long the
 * previous tab was shown. A leftward swipe, a touch whose down point lies outside the tab list's
 * rectangle, or the back key slides the panel out and hides it.
 */
package com.tencent.ysdk.module.icon.impl.floatmenu;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.AvatarLoader;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.icon.impl.IconStateHelper;
import com.tencent.ysdk.module.icon.impl.IconWindowManager;
import com.tencent.ysdk.module.icon.impl.StatReporter;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.stat.report.ReportPosition;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FloatMenuView extends LinearLayout implements View.OnTouchListener {

    /**
     * Inflates the layout into this view, looks up the outer content view, avatar and capture
     * button, then wires click and touch handling; the tab rows themselves are built later by
     * refresh.
     */
    public FloatMenuView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("com_tencent_ysdk_icon_float_menu_view"),
                this);

        this.context = context;

        contentView = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_floatwindow"));
        avatarIcon = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_xiaoxi_icon"));
        screenCaptureButton = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_float_view_screen_capture"));

        // The switch defaults to false, so the capture button shows only when config turns it on.
        boolean captureSwitch = Config.isSwitchEnabled("YSDK_ICON_CAPTURE_SWITCH", false);
        if (!captureSwitch) {
            screenCaptureButton.setVisibility(View.GONE);
        }

        bindClickListeners();
        // Touches on the panel body go to onTouch, which decides whether to close the panel.
        setOnTouchListener(this);
    }

    private void bindClickListeners() {

        screenCaptureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Capture is handed to the share module; this handler does nothing else.
                ShareApi.getInstance().captureScreen();
            }
        });

        avatarIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The avatar click is only reported; it has no other action here.
                StatReporter.reportEvent("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click", null, AnalyticsCategory.Click, "floatHead");
            }
        });
    }

    /**
     * @desc: 重新加载个人信息和条目
     */
    public void refresh() {

        //加载个人信息
        loadUserInfo();

        // Rows are rebuilt right away, while the avatar may arrive later through
        // UserInfoListener's callback.
        populateItems();
    }

    /**
     * @desc: 加载用户信息
     */
    private void loadUserInfo() {

        // The avatar cache is keyed by the login record's open_id. An empty URL means nothing is
        // cached, so profile info is queried for the login platform.
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        String avatarUrl = AvatarLoader.getInstance().getAvatarUrl(userLoginRet.open_id);

        if (StringUtils.isEmpty(avatarUrl)) {
            UserApi.getInstance().queryUserInfo(ePlatform.getEnum(userLoginRet.platform), new UserInfoListener());
        } else {
            AvatarLoader.getInstance().loadAvatar(avatarIcon);
        }
    }

    /**
     * @desc: 填充悬浮列表条目，初始状态第一个条目选中
     */
    private void populateItems() {
        // Each rebuild drops the old rows with their listeners and replaces itemViews.
        itemContainer = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        itemContainer.removeAllViews();

        iconInfos = IconState.getInstance().getItems();
        itemViews = new ArrayList();
        if (iconInfos != null) {
            // itemCount becomes the smaller of the list size and the YSDK_ICON_MAX_NUM cap
            // (default 10). With 12 items, 12 > 9 gives 10; with 10 items, 10 > 9 still gives 10;
            // with 5 items, 5 is kept. A null list builds no rows and leaves itemCount unchanged.
            int maxItemSize = Config.readConfig("YSDK_ICON_MAX_NUM", 10);
            if (iconInfos.size() > maxItemSize - 1) {
                itemCount = maxItemSize;
            } else {
                itemCount = iconInfos.size();
            }

            // Arms the one-time auto-click of row 0 done when animateIn finishes, and records that
            // choice for the duration report.
            firstItemPending = true;
            showFirstIcon = firstItemPending;
            for (int i = 0; i < itemCount; i++) {
                // position and item are captured per row, so each listener acts on its own entry.
                final int position = i;
                final MenuItem item = (MenuItem) iconInfos.get(i);
                String title = item.getTitle();

                final IconItemView itemView = new IconItemView(context);
                itemViews.add(itemView);
                itemView.titleView.setText(title);
                //加载图标，初始为未选中状态
                item.loadIcon(itemView.iconView, false);
                if (item.checkRed()) {
                    itemView.setRedPointVisible(true);
                } else {
                    itemView.setRedPointVisible(false);
                }

                //每项点击事件不同
                View.OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching to a different tab first reports how long the previous tab was
                        // shown and then restarts the timer. Clicking the same tab again keeps the
                        // running timer.
                        if (!currentIconName.equals(item.getTitle())) {
                            reportTabDuration();
                            currentIconName = item.getTitle();
                            tabStartTime = System.currentTimeMillis();
                        }
                        // The red point is cleared in memory, on screen and through
                        // IconStateHelper, keyed by the item's id and last timestamp.
                        item.setHasRed(false);
                        itemView.setRedPointVisible(false);
                        IconStateHelper.clearRedPoint(item.getId(), item.getLastTs());
                        String jumpUrl = item.getJumpUrl();

                        // Only a non-empty URL is trimmed. The uniq_id parameter is appended
                        // either way, and the result is both the page loaded in the icon window
                        // and the URL sent with the duration report.
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            jumpUrl = jumpUrl.trim();
                        }
                        String loadH5 = UrlUtil.appendParam(jumpUrl, "uniq_id=" + item.getUniqId());
                        currentH5Url = loadH5;
                        IconWindowManager.getInstance().loadH5Url(loadH5);

                        selectedIndex = position;

                        updateSelection(itemView);

                        Map params = new HashMap();
                        params.put("iconName", item.getTitle());
                        params.put("loadH5", String.valueOf(loadH5));
                        // A fresh UUID with its dashes removed serves as the trace id for this one
                        // click report.
                        String traceId = UUID.randomUUID().toString().replace("-", "");
                        StatReporter.reportFloatEvent("YSDK_Icon_ITEM_ONCLICK", 0, "click", params, ReportPosition.FloatWindow, String.valueOf(position), traceId, AnalyticsCategory.Click, "floatTab");
                    }
                };

                itemView.setOnClickListener(listener);
                // Rows are inserted at their list index, so child order matches iconInfos and
                // itemViews.
                itemContainer.addView(itemView, i);
            }
        }
    }

    /**
     * 根据选中的条目刷新各条目图标的选中状态
     *
     * @param selectedView 被选中的条目View
     */
    private void updateSelection(IconItemView selectedView) {
        // Recomputes the same capped count as populateItems and walks iconInfos and itemViews
        // together. Views are compared by identity, so only the clicked row gets its selected icon
        // and all others revert to unselected.
        if (iconInfos != null && itemViews != null) {
            int maxItemSize = Config.readConfig("YSDK_ICON_MAX_NUM", 10);
            if (iconInfos.size() > maxItemSize - 1) {
                itemCount = maxItemSize;
            } else {
                itemCount = iconInfos.size();
            }

            for (int i = 0; i < itemCount; i++) {
                MenuItem item = (MenuItem) iconInfos.get(i);
                IconItemView itemView = (IconItemView) itemViews.get(i);
                item.loadIcon(itemView.iconView, selectedView == itemView);
            }
        }
    }

    /**
     * @param triggerFromLeft 目标动画是否是从左侧滑出来的
     * @desc: 悬浮列表显示的时候使用，从左侧或右侧滑出。
     */
    public void animateIn(boolean triggerFromLeft) {
        // With RELATIVE_TO_SELF, -1 starts one full panel width to the left and 1 starts one width
        // to the right, so the panel slides in from that side to its resting place over 300 ms.
        int xType = Animation.RELATIVE_TO_SELF;
        float fromX = triggerFromLeft ? -1f : 1f;
        float toX = 0;

        int yType = Animation.RELATIVE_TO_SELF;
        float fromY = 0;
        float toY = 0;

        //加载动画
        TranslateAnimation animation = new TranslateAnimation(xType, fromX, xType,
                toX, yType, fromY, yType, toY);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //初始状态默认选中第一项
                if (itemContainer.getChildCount() > 0 && firstItemPending) {
                    itemContainer.getChildAt(0).performClick();
                    firstItemPending = false;
                }
            }
        });
        contentView.startAnimation(animation);
    }

    /**
     * @desc: 动画方式移除悬浮窗
     */
    private void animateOut(boolean forcedClose) {

        // The panel leaves toward the screen half that holds the icon. For example, an icon x of
        // 200 on a 1080-wide screen is below 540, so the panel slides out to the left.
        boolean alignLeft = IconWindowManager.getInstance().getIconX() < IconWindowManager.getInstance().getScreenWidth() / 2;
        int xType = Animation.RELATIVE_TO_SELF;
        float fromX = 0;
        float toX = alignLeft ? -1f : 1f;

        int yType = Animation.RELATIVE_TO_SELF;
        float fromY = 0;
        float toY = 0;

        // Rows stop taking clicks during the exit so no new page is loaded while the panel leaves;
        // populateItems later creates fresh clickable rows.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setClickable(false);
        }

        TranslateAnimation animation = new TranslateAnimation(xType, fromX, xType,
                toX, yType, fromY, yType, toY);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // While set, this flag makes onTouch and dispatchKeyEvent skip further close
                // requests until the window is hidden.
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //关闭悬浮窗
                IconWindowManager.getInstance().hideFloatWindow();
                animating = false;

                //强制关闭时重新显示边缘吸附栏
                if (forcedClose) {
                    // A forced close brings back the edge icon after the panel is hidden; every
                    // caller shown passes true.
                    IconWindowManager.getInstance().showIconWindow(null);
                }
            }
        });
        contentView.startAnimation(animation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The tab list's global visible rectangle is read on every event but used only on
        // ACTION_UP.
        Rect frame = new Rect();
        itemContainer.getGlobalVisibleRect(frame);

        // Every event reaches the tracker before the switch, so the tracker exists when MOVE
        // computes velocity and when UP recycles it.
        trackVelocity(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!animating) {
                    // Closes on a leftward swipe: more than 10 px of horizontal travel between the
                    // down point and the last move, plus an x velocity below -100 px per second.
                    // Otherwise it closes when the down point is outside the tab list rectangle,
                    // so taps on the rows keep the panel open.
                    if (Math.abs(upX - downX) > 10 && velocityX < -100) {
                        //向左滑动速度超过100，关闭
                        animateOut(true);
                    } else if (!frame.contains(downX, downY)) {
                        //当点击区域不在条目区域内时，关闭
                        animateOut(true);
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                upX = (int) event.getX();
                // Velocity is sampled on each move, so UP uses the value taken at the last move
                // event.
                velocityX = computeVelocity();
                break;
        }

        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Closes the panel when the back key is released and consumes the event. While the exit
        // animation runs, back falls through to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                .ACTION_UP && !animating) {
            animateOut(true);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int computeVelocity() {
        // A unit of 1000 ms gives pixels per second, matching the -100 threshold in onTouch.
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

    /**
     * @desc: 上报当前条目的展示时长，并重置当前条目
     */
    public void reset() {
        // Reports the open tab's duration, then clears the name so a second reset reports nothing.
        reportTabDuration();
        currentIconName = "";
        tabStartTime = 0;
    }

    private void reportTabDuration() {
        // Runs only after a tab has been selected. It reads iconInfos.get(0), so the list must
        // still hold at least one item. Duration is now minus tabStartTime; for example, 12500 -
        // 10000 gives 2500 ms.
        if (!TextUtils.isEmpty(currentIconName)) {
            Map params = new HashMap();
            params.put("iconName", currentIconName);
            params.put("showDuration", String.valueOf(System.currentTimeMillis() - tabStartTime));
            params.put("firstIconName", ((MenuItem) iconInfos.get(0)).getTitle());
            params.put("needShowFirstIcon", String.valueOf(showFirstIcon));
            params.put("loadH5", currentH5Url);
            StatReporter.reportLoginEvent("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", params);
        }
    }

    private Context context;

    /**
     * 最外围的contentView
     */
    private View contentView;

    /**
     * 侧拉头像
     */
    private ImageView avatarIcon;

    /**
     * 悬浮窗截屏按钮
     */
    private TextView screenCaptureButton;

    /**
     * 容纳条目
     */
    private LinearLayout itemContainer;


    /**
     * 当前显示的条目数量
     */
    private int itemCount;

    /**
     * Item list read from IconState at the last populateItems; itemViews and the child rows follow
     * the same order.
     */
    List iconInfos;

    /**
     * Row views built by populateItems, indexed like iconInfos.
     */
    List itemViews;

    /**
     * true表示尚未自动选中第一个条目
     */
    private boolean firstItemPending = false;

    /**
     * 当前选中状态的index
     */
    private int selectedIndex = 0;

    private int downX;
    private int upX;
    private int downY;

    private float velocityX;
    private VelocityTracker velocityTracker;
    private boolean animating;

    public volatile boolean busy = false;

    /**
     * Title of the tab being timed; an empty string means no tab is timed yet.
     */
    private String currentIconName = "";
    /**
     * Time in ms when currentIconName was selected.
     */
    private long tabStartTime = 0;
    private String currentH5Url = "";
    /**
     * Set together with firstItemPending on each rebuild and reported as needShowFirstIcon.
     */
    private boolean showFirstIcon = false;


    /**
     * 拉取个人信息的回调函数
     */
    private class UserInfoListener implements UserRelationListener {

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {

            // Only a successful query (ret 0) with info_type 1 is used. firstElement throws if
            // persons is empty, and the catch then prints the stack trace.
            if (0 == userRelationRet.ret && 1 == userRelationRet.info_type) {

                try {
                    PersonInfo personInfo = (PersonInfo) userRelationRet.persons.firstElement();
                    // Caches the avatar under the person's open id first, so the following
                    // loadAvatar(avatarIcon) call can show it.
                    AvatarLoader.getInstance().loadAvatar(personInfo.openId, personInfo.nickName, personInfo.pictureMiddle);

                    AvatarLoader.getInstance().loadAvatar(avatarIcon);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log("query user info is bad");
            }
        }
    }
}
