/*
 * Builds and drives the pages of the full-screen picture pager. init inflates one page view per
 * picture up front, creates the inner adapter, and tells the view to use it and jump to the start
 * index. The adapter reuses those cached page views and fills each one, as the pager instantiates
 * it, by starting a background PicLoader thread. As page listener it also tracks the current index
 * and counter text. Tapping a picture hides the whole viewer.
 */
package com.tencent.ysdk.framework.web.browser.fullscreenpic;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.libware.res.util.ResourceUtil;

import java.util.ArrayList;

public class PicAdapterPresenter implements FullScreenPic.Presenter{
    private FullScreenPic.View view;
    private PicPagerAdapter adapter;
    private int  currentIndex;
    private int startIndex;
    ArrayList pics;
    private ArrayList  pageViews;
    @Override
    public void onAttach(){

    }

    @Override
    public void init(FullScreenPic.View fullScreenPic, ArrayList picUrls, int startIndex) {
        this.pics = picUrls;
        // Page views are inflated once, index-aligned with picUrls, so instantiateItem and
        // destroyItem add and remove the same object for a given position.
        this.pageViews = new ArrayList();
        for (int index = 0; index < picUrls.size(); index++) {
            final RelativeLayout pageView = (RelativeLayout) LayoutInflater.from(fullScreenPic.getContext())
                    .inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_fuscreenpic_image"), null);
            this.pageViews.add(pageView);
        }

        this.startIndex = startIndex;
        this.view = fullScreenPic;
        this.adapter = new PicPagerAdapter();
        // The adapter is set before the current page so the pager has items to select.
        this.view.setAdapter(this.adapter);
        this.view.setCurrentPage(this.startIndex);
    }
    public void hideView(){
        view.hide();
    }

     public class PicPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        @Override
        public int getCount() {
            // Counts the pictures, while the counter text uses pageViews.size(); init makes both
            // lists the same length.
            return PicAdapterPresenter.this.pics.size();
        }
        String getPicUrl(int position) {
            // String.valueOf turns each element into text, so a null element becomes "null".
            return String.valueOf(PicAdapterPresenter.this.pics.get(position));
        }
        /**
         * These View-typed overloads are reached through PagerAdapter's default ViewGroup
         * versions, which delegate to them.
         */
        public void startUpdate(View container) {
        }
        /**
         * Each page's counter shows its own position. onPageSelected rewrites it on the page that
         * becomes current.
         */
        public Object instantiateItem(View container, int position) {
            final RelativeLayout pageView = (RelativeLayout) PicAdapterPresenter.this.pageViews.get(position);
            ((ViewGroup) container).addView(pageView);

            ImageView imageView = (ImageView) pageView.findViewById(ResourceUtil.getId("com_tencent_ysdk_fullscreenpic_imageView"));
            ImageView imageErrorView = (ImageView) pageView.findViewById(ResourceUtil.getId("com_tencent_ysdk_fullscreenpic_icon"));
            // The counter set below shows position + 1 over the page count; for example, position
            // 0 of 5 shows "1/5".
            TextView textLoadingView = (TextView) pageView.findViewById(ResourceUtil.getId("com_tencent_ysdk_fullscreenpic_loading"));

           ( (TextView) pageView.findViewById(ResourceUtil.getId("com_tencent_ysdk_fullscreenpic_textView"))).
                           setText("" + (position + 1) + "/" + PicAdapterPresenter.this.pageViews.size());


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hideView detaches the whole viewer, not just this page.
                    hideView();
                }
            });
            // Each instantiation starts a new thread for this page's loader, passing it the
            // adapter, the position and the image, error icon and loading text views.
            new Thread(new PicLoader(this,position,imageView,imageErrorView,textLoadingView)).start();

            // The page view itself is the key object, which isViewFromObject matches by identity.
            return pageView;
        }
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) PicAdapterPresenter.this.pageViews.get(position));
        }

        public void finishUpdate(View container) {
        }
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
        public Parcelable saveState() {
            return null;
        }
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        public void onPageSelected(int position) {
            // currentIndex is written only here, from the pager's selection.
            PicAdapterPresenter.this.currentIndex = position;
            RelativeLayout pageView = (RelativeLayout) PicAdapterPresenter.this.pageViews.get( PicAdapterPresenter.this.currentIndex );
            ((TextView) pageView.findViewById(ResourceUtil.getId("com_tencent_ysdk_fullscreenpic_textView"))).
                    setText("" + (PicAdapterPresenter.this.currentIndex + 1) + "/" + PicAdapterPresenter.this.pageViews.size());
        }

        public void onPageScrollStateChanged(int state) {

        }

    }
    }
