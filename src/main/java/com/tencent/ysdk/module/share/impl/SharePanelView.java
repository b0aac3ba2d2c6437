/*
 * Shows the share choice panel as a full-screen translucent sub-panel window over the current
 * activity and reports the tapped channel to a SharePanelListener. show adds or updates the
 * window, sizes the icons and starts or reuses the BBS logo load. Any click, on a button or on the
 * backdrop, goes through onClick and removes the window through hide. The shown flag stops
 * repeated show calls, and hide clears it so the panel can be shown again.
 */
package com.tencent.ysdk.module.share.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.screen.ScreenUtils;
import com.tencent.ysdk.libware.res.util.ResourceUtil;

public class SharePanelView extends RelativeLayout implements View.OnClickListener {

    public interface SharePanelListener {
        public void onBbsClick();

        public void onWxClick();

        public void onWxTimelineClick();

        public void onQqClick();

        public void onQzoneClick();
    }

    private boolean shown = false;
    private LinearLayout container;
    /**
     * Package-private because LogoLoader reads this button and writes bbsLogo from its own thread.
     */
    TextView bbsButton;
    private TextView wxButton;
    private TextView wxTimelineButton;
    private TextView qqButton;
    private TextView qzoneButton;
    private ImageView screenshotView;

    private Context context;
    private SharePanelListener listener;
    private boolean bbsVisible;
    private WindowManager windowManager;
    /**
     * Holds the logo cached by LogoLoader; once set, later show calls draw it without a new
     * download.
     */
    Bitmap bbsLogo;

    //资源id名
    private final String panelLayoutResName = "com_tencent_ysdk_share_panel_view";  //竖屏
    private final String landPanelLayoutResName = "com_tencent_ysdk_share_panel_view_land";  //横屏

    private final String containerResName = "com_tencent_ysdk_container";
    private final String bbsResName = "com_tencent_ysdk_bbs";
    private final String wxResName = "com_tencent_ysdk_wx";
    private final String wxTimelineResName = "com_tencent_ysdk_wx_time_line";
    private final String qqResName = "com_tencent_ysdk_qq";
    private final String qzoneResName = "com_tencent_ysdk_qzone";
    private final String screenshotResName = "com_tencent_ysdk_screenshot";

    public SharePanelView(final Context context) {
        super(context);
        this.context = context;
        initViews();
        bindClicks();
    }

    /**
     * GONE, unlike INVISIBLE, takes the BBS button out of the layout, so the other buttons close
     * the gap.
     */
    public void setBbsVisible(boolean bbsVisible) {
        this.bbsVisible = bbsVisible;
        if (!bbsVisible) {
            this.bbsButton.setVisibility(View.GONE);
        } else {
            this.bbsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        //加载弹出的 UI 面板
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(landPanelLayoutResName), this);

        //获取若干控件id
        this.container = (LinearLayout) findViewById(ResourceUtil.getId(containerResName));
        // Each id is looked up by resource name through ResourceUtil at runtime, so these views
        // must exist in the inflated layout under exactly these names.
        this.bbsButton = (TextView) findViewById(ResourceUtil.getId(bbsResName));
        this.wxButton = (TextView) findViewById(ResourceUtil.getId(wxResName));
        this.wxTimelineButton = (TextView) findViewById(ResourceUtil.getId(wxTimelineResName));
        this.qqButton = (TextView) findViewById(ResourceUtil.getId(qqResName));
        this.qzoneButton = (TextView) findViewById(ResourceUtil.getId(qzoneResName));
    }

    /**
     * 设置截屏
     *
     * @param bitmap
     */
    public void setScreenshot(Bitmap bitmap) {

        try {
            this.screenshotView = (ImageView) findViewById(ResourceUtil.getId(screenshotResName));

            // A null or recycled bitmap leaves the view as it was, since a recycled bitmap cannot
            // be drawn.
            if (bitmap != null && !bitmap.isRecycled()) {
                this.screenshotView.setImageBitmap(bitmap);

                int realHeight = bitmap.getHeight();
                int realWidth = bitmap.getWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.screenshotView.getLayoutParams();
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // The displayed size shrinks by 1.5 in portrait and 2.5 in landscape. For
                    // example, a 1080 x 1920 portrait shot shows at 720 x 1280, and a 1920 x 1080
                    // landscape shot at 768 x 432.
                    layoutParams.height = (int) (realHeight / 1.5);
                    layoutParams.width = (int) (realWidth / 1.5);
                } else {
                    layoutParams.height = (int) (realHeight / 2.5);
                    layoutParams.width = (int) (realWidth / 2.5);
                }

                this.screenshotView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        this.bbsButton.setOnClickListener(this);
        this.wxButton.setOnClickListener(this);
        this.wxTimelineButton.setOnClickListener(this);
        this.qqButton.setOnClickListener(this);
        this.qzoneButton.setOnClickListener(this);

        // The panel itself also listens, so a tap on the backdrop outside the buttons reaches
        // onClick as v == this.
        this.setOnClickListener(this);
    }

    public void setListener(SharePanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing at all, not even hide the panel.
        if (this.listener == null)
            return;
        if (v == this.bbsButton) {
            this.listener.onBbsClick();
        } else if (v == this.wxButton) {
            this.listener.onWxClick();
        } else if (v == this.wxTimelineButton) {
            this.listener.onWxTimelineClick();
        } else if (v == this.qqButton) {
            this.listener.onQqClick();
        } else if (v == this.qzoneButton) {
            this.listener.onQzoneClick();
        }

        // A backdrop tap closes the panel without a toast; a button tap shows the toast first.
        if (v != this) {
            showSharingToast();
        }
        hide();
    }

    private void showSharingToast() {
        Toast.makeText(this.context, "正在分享...", Toast.LENGTH_LONG).show();
    }

    //显示分享UI
    public void show() {

        //保护性判断,避免多次显示panel
        if (shown)
            return;

        windowManager = getWindowManager();
        // The sub-panel type places the window above its application window. Full width and height
        // cover the screen, and TRANSLUCENT lets the content behind show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // A view still attached from an earlier show is given the new params instead of being
        // added again, because WindowManager rejects adding a view that is already added.
        if (this.getParent() == null) {
            windowManager.addView(SharePanelView.this, params);
        } else {
            windowManager.updateViewLayout(SharePanelView.this, params);
        }

        //根据屏幕密度调整图标尺寸
        scaleIcons();

        //加载QBBS的Logo(需要联网,耗时操作,异步)
        loadIcon();

        // Setting the container's own layout params again makes it request a new layout.
        SharePanelView.this.container.setLayoutParams(SharePanelView.this.container.getLayoutParams());

        SharePanelView.this.setVisibility(VISIBLE);

        SharePanelView.this.setFocusable(true);
        SharePanelView.this.setFocusableInTouchMode(true);
        SharePanelView.this.requestFocus();
        SharePanelView.this.setClickable(true);

        // Set last, so repeated show calls return at the guard above.
        shown = true;


    }

    /**
     * 尺寸调整
     */
    private void scaleIcons() {

        // Any exception, such as a button with no top drawable, stops the scaling at that button;
        // buttons already handled keep the new size.
        try {
            // 图标边长 54dp
            int iconSize = ScreenUtils.dpToPx(this.getContext(), 54f);
            Rect newRect = new Rect(0, 0, iconSize, iconSize);

            // Index 1 of getCompoundDrawables is the top drawable. setCompoundDrawables uses the
            // bounds already set, so each icon gets the 54 dp square first.
            Drawable bbsIcon = bbsButton.getCompoundDrawables()[1];
            bbsIcon.setBounds(newRect);
            bbsButton.setCompoundDrawables(null, bbsIcon, null, null);

            Drawable wxIcon = wxButton.getCompoundDrawables()[1];
            wxIcon.setBounds(newRect);
            wxButton.setCompoundDrawables(null, wxIcon, null, null);

            Drawable wxTimelineIcon = wxTimelineButton.getCompoundDrawables()[1];
            wxTimelineIcon.setBounds(newRect);
            wxTimelineButton.setCompoundDrawables(null, wxTimelineIcon, null, null);

            Drawable qqIcon = qqButton.getCompoundDrawables()[1];
            qqIcon.setBounds(newRect);
            qqButton.setCompoundDrawables(null, qqIcon, null, null);

            Drawable qzoneIcon = qzoneButton.getCompoundDrawables()[1];
            qzoneIcon.setBounds(newRect);
            qzoneButton.setCompoundDrawables(null, qzoneIcon, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载QBBS的Logo(需要联网,耗时操作,异步)
     */
    private void loadIcon() {

        // A cached logo is applied at once. Otherwise every show call that runs before a logo has
        // loaded starts another thread.
        if (this.bbsButton != null) {
            if (null != bbsLogo) {
                Drawable bbs = new BitmapDrawable(bbsLogo);
                int iconSize = ScreenUtils.dpToPx(bbsButton.getContext(), 54f);
                bbs.setBounds(new Rect(0, 0, iconSize, iconSize));
                bbsButton.setCompoundDrawables(null, bbs, null, null);
                return;
            }
            new Thread(new LogoLoader(this)).start();
        }
    }


    /**
     * WindowManager.removeView throws for a view that is not attached, so hide must follow a show.
     */
    public void hide() {
        windowManager = getWindowManager();
        windowManager.removeView(SharePanelView.this);
        shown = false;
    }

    /**
     * Taken from the activity current at the first call and reused after that, so add and remove
     * go through the same instance.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null)
            windowManager = (WindowManager) YSDKFramework.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

}
