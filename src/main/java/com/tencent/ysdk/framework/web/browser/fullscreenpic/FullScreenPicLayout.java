/*
 * Shows pictures full screen on top of the activity. Construction inflates the pager layout and
 * attaches the view at once to the window's decor root, sized to the screen below the status bar.
 * Callers then set a presenter and call showPics, which checks the list and hands it to the
 * presenter. The presenter builds the adapter and calls back setAdapter and setCurrentPage. The
 * back key or hide detaches the view from the root again.
 */
package com.tencent.ysdk.framework.web.browser.fullscreenpic;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.res.util.ResourceUtil;

import java.util.ArrayList;

public class FullScreenPicLayout extends LinearLayout implements FullScreenPic.View{
    private Activity activity;
    private ViewGroup rootView;
    private LinearLayout container;
    private FullScreenPic.Presenter presenter;
    private ViewPager viewPager;
    public FullScreenPicLayout(Activity activity){
        super(activity);
        this.activity = activity;
        inflateViews();
        // The view is on screen from the constructor on, before any presenter or pictures are set.
        initialize();
    }

    private void inflateViews(){
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("con_tencent_ysdk_fullscreenpic_view"), this);
        viewPager = (ViewPager) findViewById(ResourceUtil.getId("fullscreenpic_viewpager"));
        container = (LinearLayout) findViewById(ResourceUtil.getId("fullscreenpic_container"));
    }
    private void initialize(){
        show();
        requestFocus();
    }

    public void show(){
        this.rootView = getDecorRoot();
        // Added straight to the decor root view instead of through a window manager, so it draws
        // over the activity content in the same window.
        this.rootView.addView(this);
        LinearLayout.LayoutParams containerLayoutParmas = (LayoutParams) container.getLayoutParams();
        containerLayoutParmas.width =getScreenWidth();
        // Example: a 1920-pixel display with a 60-pixel status bar gives an 1860-pixel container
        // with a 60-pixel top margin. Under FLAG_FULLSCREEN the bar counts as 0 and the container
        // takes the full height.
        containerLayoutParmas.height = getScreenHeight()-getStatusBarHeight();
        containerLayoutParmas.topMargin=getStatusBarHeight();
        containerLayoutParmas.gravity =  android.view.Gravity.TOP;
        container.setLayoutParams(containerLayoutParmas);
        this.setVisibility(View.VISIBLE);
    }
    private ViewGroup getDecorRoot() {
        if (this.rootView == null) {
            // Cached after the first lookup, so hide removes this view from the same root it was
            // added to.
            this.rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        }
        return this.rootView;
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Resources resources = this.getContext().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);

            int flag = activity.getWindow().getAttributes().flags;
            // FLAG_FULLSCREEN：强制全屏，系统的状态条隐藏
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
            Logger.debug("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception ex) {
            Logger.error("Browser", ex.toString());
        }
        return statusBarHeight;


    }
    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 实现后退功能
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back is consumed on ACTION_DOWN and closes the viewer.
                this.hide();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void hide(){
        this.setVisibility(View.GONE);
        this.rootView.removeView(this);
    }
    @Override
    public void setPresenter(FullScreenPic.Presenter presenter){
        this.presenter = presenter;
        presenter.onAttach();
    }


    public void setCurrentPage(int position){
        this.viewPager.setCurrentItem(position);
    }


    public void setAdapter(PicAdapterPresenter.PicPagerAdapter adapter){
        this.viewPager.setAdapter(adapter);
        // The adapter is also the page listener, so selecting a page rewrites its counter.
        this.viewPager.setOnPageChangeListener(adapter);
    }
    public void showPics(ArrayList pics, int startIndex){
        //图片列表无效时只记录日志
        if(pics == null||pics.size() == 0||pics.size()<=startIndex){
            Logger.error(PicConstants.TAG,"PicUrls size error");
            return ;
        }
        presenter.init(this,pics,startIndex);
        // The offscreen limit equals the page count, so once created every page stays attached and
        // is not instantiated again, with another loader, on swiping back.
        this.viewPager.setOffscreenPageLimit(pics.size());
    }
}
