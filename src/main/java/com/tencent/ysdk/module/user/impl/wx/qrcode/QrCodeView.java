/*
 * Builds the QR-code login screen in code and then updates it as the login moves on. The first
 * build keeps the image, spinner and status views in fields, and later calls hide the spinner, put
 * in the code image or change the status line. Each public method posts its work through runOnUi,
 * so callers on any thread reach the views only on the UI thread. The null checks cover calls that
 * run before the layout exists. The close button ends in the manager's responseAuthCancel.
 */
package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ysdk.libware.log.Logger;

/**
 * The content of QRActivity, built in code: a title, the QR code with a loading spinner over it, a
 * status line and a close button that cancels the login. QrAuthManager calls it from the UI thread
 * and from the network thread, so every change is run on the activity's UI thread.
 */
public class QrCodeView {

    /**
     * The side of the code area in dp; dp() turns it into pixels, e.g. 440 px on a screen with
     * density 2.
     */
    private static final int QR_SIZE_DP = 220;

    private final QrAuthManager auth;
    private final Activity activity;
    /**
     * These views exist only after show's runnable has run, so they are null before then and every
     * use checks them first.
     */
    private ImageView qrImage;
    private ProgressBar loading;
    private TextView status;

    /**
     * The activity is read from the manager once, so the manager must already hold it when this
     * view is made.
     */
    public QrCodeView(QrAuthManager auth) {
        this.auth = auth;
        this.activity = auth.getActivity();
    }

    /** Builds the screen in its loading state. */
    public void show() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setGravity(Gravity.CENTER);
                root.setBackgroundColor(Color.WHITE);

                TextView title = new TextView(activity);
                title.setText("微信扫码登录");
                title.setTextColor(Color.BLACK);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setGravity(Gravity.CENTER);
                root.addView(title);

                // The frame and the image share one square size, so the spinner placed with CENTER
                // gravity sits over the middle of the code.
                int size = dp(QR_SIZE_DP);
                FrameLayout codeFrame = new FrameLayout(activity);
                qrImage = new ImageView(activity);
                qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                codeFrame.addView(qrImage, new FrameLayout.LayoutParams(size, size));
                loading = new ProgressBar(activity);
                codeFrame.addView(loading, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(size, size);
                frameParams.topMargin = dp(16);
                frameParams.bottomMargin = dp(16);
                root.addView(codeFrame, frameParams);

                status = new TextView(activity);
                status.setText("请使用微信扫描二维码登录");
                status.setTextColor(Color.DKGRAY);
                status.setGravity(Gravity.CENTER);
                root.addView(status);

                Button close = new Button(activity);
                close.setText("关闭");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        auth.responseAuthCancel();
                    }
                });
                root.addView(close);

                // Replaces the activity's whole content with this layout.
                activity.setContentView(root);
            }
        });
    }

    public void hideLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (null != loading) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    /** img may be null (no code image): the status then says the code could not be loaded. */
    public void setQrCode(final byte[] img) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // decodeByteArray yields null for bytes it cannot decode, so a null img and an
                // undecodable one both lead to the error message; the spinner is not touched here.
                Bitmap bitmap = null == img ? null : BitmapFactory.decodeByteArray(img, 0, img.length);
                if (null == bitmap) {
                    Logger.error("QRCode", "QRCode image not decoded");
                    setStatus("二维码加载失败，请关闭后重试");
                    return;
                }
                if (null != qrImage) {
                    qrImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void onScanned() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setStatus("扫描成功，请在微信中确认登录");
            }
        });
    }

    public void onAuthFinished() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setStatus("正在登录...");
            }
        });
    }

    /**
     * Only ever called from inside a posted runnable, so the status view is changed on the UI
     * thread.
     */
    private void setStatus(String text) {
        if (null != status) {
            status.setText(text);
        }
    }

    /**
     * applyDimension returns a float that the cast truncates; e.g. 16 dp at density 1.5 gives 24
     * px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and otherwise posts it to
     * that thread's queue, so tasks posted from one thread run in the order given.
     */
    private void runOnUi(Runnable task) {
        activity.runOnUiThread(task);
    }
}
