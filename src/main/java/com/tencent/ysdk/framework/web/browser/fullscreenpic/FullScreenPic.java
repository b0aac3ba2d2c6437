/*
 * Contract between the full-screen picture pager view and its presenter: the view exposes paging,
 * adapter and hide hooks, and the presenter receives the view, picture list and start index
 * through init.
 */
package com.tencent.ysdk.framework.web.browser.fullscreenpic;

import android.content.Context;

import com.tencent.ysdk.framework.mvp.BasePicPresenter;
import com.tencent.ysdk.framework.mvp.BasePicView;

import java.util.ArrayList;

public interface FullScreenPic {
    interface View extends BasePicView {
        void hide();
        void setCurrentPage(int currentPage);
        void setAdapter(PicAdapterPresenter.PicPagerAdapter picPagerAdapter);

        Context getContext();
    }

    interface Presenter extends BasePicPresenter {
        void init(View view,ArrayList pics, int startIndex);
    }
}
