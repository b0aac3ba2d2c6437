package com.tencent.ysdk.framework.mvp;

import com.tencent.ysdk.framework.web.browser.fullscreenpic.FullScreenPic;

/**
 * A picture viewer view that receives its presenter. It names the viewer's presenter type, because
 * FullScreenPic.View extends it without a type argument and FullScreenPicLayout overrides
 * setPresenter with that type.
 */
public interface BasePicView {
    void setPresenter(FullScreenPic.Presenter presenter);
}
