/*
 * Displays a full-screen ad as a panel window over the current activity. show inflates the layout
 * and adds it through WindowManager, and ImageLoader then fills in the image asynchronously. The
 * popup closes when the image fails to load, when the skip button is pressed, or when the image is
 * tapped; a tap first opens actionUrl and reports a click. The views are created once per instance
 * and reused, and hide works on the layout that show built.
 */
package com.tencent.ysdk.module.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.router.UrlRouter;
import com.tencent.ysdk.libware.screen.ScreenUtils;
import com.tencent.ysdk.libware.res.util.ResourceUtil;

public class AdPopupView {


    private WindowManager windowManager;
    private RelativeLayout layout;
    private ImageView imageView;
    TextView skipButton;
    String actionUrl;
    String imageUrl;

    private int width;
    private int height;

    public AdPopupView(String imageUrl, String actionUrl) {
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
    }

    public void show() {
        initView();
        // The window is added before the image arrives, so it is visible but empty until the load
        // succeeds; a failed load hides it.
        ImageLoader.load(imageUrl, imageView, new ImageLoader.LoadCallback() {
            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onLoadFailure() {
                hide();
            }
        });

    }

    private void initView() {
        // The WindowManager is taken from the current activity once and kept for this instance.
        if (windowManager == null)
            windowManager = (WindowManager) YSDKFramework.getInstance().getCurrentActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        // The layout is inflated only when a view reference is missing, so a second show on the
        // same instance reuses the views and the skip listener.
        if (imageView == null || layout == null || skipButton == null) {
            LayoutInflater inflater = LayoutInflater.from(YSDKFramework.getInstance().getCurrentActivity());
            layout = (RelativeLayout) inflater.inflate(
                    ResourceUtil.getLayoutId("com_tencent_ysdk_ad"),
                    null);
            imageView = (ImageView) layout.findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_imageView"));
            skipButton = (TextView) layout.findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_jumpover"));

            skipButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        // The window is sized to the full screen, and the size is measured again on every show.
        width = ScreenUtils.getScreenWidth(YSDKFramework.getInstance().getAppContext());
        height = ScreenUtils.getScreenHeight(YSDKFramework.getInstance().getAppContext());

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        wmParams.height = height;
        wmParams.width = width;
        // The view is added on the first show; when it is already attached, updateViewLayout is
        // used so the same view is not added twice.
        if (layout.getParent() == null)
            windowManager.addView(layout, wmParams);
        else
            windowManager.updateViewLayout(layout, wmParams);
        layout.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Opens the action URL, reports the click with that URL as the note, and then
                // closes the popup.
                UrlRouter.openUrlWithType(YSDKFramework.getInstance().getCurrentActivity(), actionUrl, 2);
                AdStatReporter.reportEvent("YSDK_AD_CLICK_AD", 0, actionUrl, null);
                hide();
            }
        });
    }

    /**
     * Synchronized per instance so that hides from the skip button, an image tap or a load failure
     * do not interleave. The parent check turns a second hide into a visibility change only. Any
     * exception, including one raised before show has built the layout, is printed and swallowed.
     */
    synchronized final void hide() {
        try {
            layout.setVisibility(View.GONE);
            if (layout.getParent() != null) {
                windowManager.removeView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
