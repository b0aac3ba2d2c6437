package com.tencent.ysdk.framework.mvp;

/**
 * A presenter of the picture viewer. onAttach() is called when its view is given the presenter
 * (FullScreenPicLayout.setPresenter).
 */
public interface BasePicPresenter {
    void onAttach();
}
