package com.tencent.ysdk.framework.web.browser.fullscreenpic;

import android.content.Context;

import com.tencent.ysdk.framework.mvp.BrowserLifecycle;
import com.tencent.ysdk.framework.mvp.BrowserViewBase;

import java.util.ArrayList;

/**
 * Contract between the full-screen picture pager view and its presenter.
 */
public interface FullScreenPic {
    interface View2 extends BrowserViewBase {
        void hide();
        void setCurrentPage(int currentPage);
        void setAdapter(PicAdapterPresenter.PicPagerAdapter picPagerAdapter);

        Context getContext();
    }

    interface Presenter extends BrowserLifecycle {
        /**
         * startIndex must be below pics.size(). showPics checks this before calling.
         */
        void init(View2 view2,ArrayList pics, int startIndex);
    }
}
