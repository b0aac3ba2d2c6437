/*
 * Short-lived activity that receives login info through the data URI of its launching intent. It
 * hands the loginInfo query parameter to FreeLoginManager for parsing, sets a success or failure
 * result code, and closes itself straight away.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;

public class FreeLoginInfoActivity extends Activity {
    public static final int REQ_CODE_LOGIN_INFO = 0;
    public static final int RES_CODE_GET_LOGIN_INFO_SUCC = 100;
    public static final int RES_CODE_GET_LOGIN_INFO_FAILED = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        try {
            // A missing data URI throws here, and the catch below turns that into the failed
            // result code.
            String loginInfo = uri.getQueryParameter("loginInfo");
            FreeLoginManager.getInstance().parseLoginInfo(loginInfo);
            Logger.info("YSDK", "login info:" + FreeLoginManager.getInstance().getLoginInfo());
            // In debug mode the launching intent, including the URI that was parsed, is sent back
            // with the success code.
            if (YSDKFramework.getInstance().isDebugEnabled()) {
                setResult(RES_CODE_GET_LOGIN_INFO_SUCC, intent);
            } else {
                setResult(RES_CODE_GET_LOGIN_INFO_SUCC);
            }
        } catch (Exception e) {
            Logger.error("YSDK", "wrong parse,data:" + (null != uri ? uri.toString() : "") + ",exception:" + Log.getStackTraceString(e));
            setResult(RES_CODE_GET_LOGIN_INFO_FAILED);
        } finally {
            // Runs on both paths, so the activity never stays open whether parsing succeeded or
            // failed.
            finish();
        }
    }
}
