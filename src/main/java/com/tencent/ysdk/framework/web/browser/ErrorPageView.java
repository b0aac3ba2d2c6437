/*
 * Inflates an error layout into this RelativeLayout and wires its refresh button. On a click, the
 * view hides itself, reloads the WebView it was given, and shows that WebView again. setWebView
 * must be called before the first click, because the click handler uses the stored WebView without
 * checking it for null.
 */
package com.tencent.ysdk.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.libware.res.util.ResourceUtil;

public class ErrorPageView extends RelativeLayout {

    private LayoutInflater inflater;

    private WebView webView;

    private ImageView errorIcon;

    private TextView errorTitle;

    private TextView errorWord;

    private Button refreshButton;

    private String url;

    public ErrorPageView(Context context) {
        super(context);
        init(context);
    }

    public ErrorPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ErrorPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Layout and child ids are looked up by resource name at run time. A failed inflation is only
     * printed, so the child lookups below still run.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        try {
            inflater.inflate(ResourceUtil.getLayoutId("com_tencent_ysdk_icon_errerpage"), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each field keeps null if its id is not found among the inflated children.
        errorIcon = (ImageView) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_error_icon"));
        errorTitle = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_error_title"));
        errorWord = (TextView) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_error_word"));
        refreshButton = (Button) findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_fresh_btn"));
        refreshButton.setOnClickListener(refreshListener);
    }

    // Hides the error page and reloads the attached web view
    private OnClickListener refreshListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The error page is hidden first, then the reload starts, and the WebView is made
            // visible so the reloaded content takes the page's place.
            setVisibility(View.GONE);
            webView.reload();
            webView.setVisibility(VISIBLE);
        }
    };

    /**
     * Only stores the references; it does not touch the view's own visibility or state.
     */
    public void setWebView(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }
}
