package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.ysdk.libware.log.Logger;

/**
 * The WeChat QR-code login screen, opened when WeChat is not installed. QrAuthManager runs the
 * login and hands its result to the game's launcher activity; back cancels the login the same way.
 */
public class QRActivity extends Activity {

    private QrAuthManager authManager;

    /** Called from the login thread; the activity is started on from's UI thread. */
    public static void start(final Activity from) {
        if (null == from) {
            Logger.error("QRCode", "no current activity to start QRActivity from");
            return;
        }
        from.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                from.startActivity(new Intent(from, QRActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        authManager = new QrAuthManager(this);
        authManager.start();
    }

    @Override
    public void onBackPressed() {
        authManager.responseAuthCancel();
    }

    @Override
    protected void onDestroy() {
        authManager.stop();
        super.onDestroy();
    }
}
