/*
 * Stand-in for the WeChat OpenSDK's IWXAPI implementation. Written for YSDK's build and tests;
 * not the vendor's code. The intent it starts and its extras are listed in IWXAPI.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Starts WeChat directly with the request as intent extras, returning false when WeChat is
 * missing.
 */
final class WXApiImpl implements IWXAPI {
    private static final String TAG = "WXOpenSdkStub";
    static final String WX_PACKAGE = "com.tencent.mm";
    static final String ACTION_SEND_REQ = "com.tencent.mm.opensdk.action.SEND_REQ";

    private final Context context;
    private volatile String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // Only the id is kept; the real SDK also tells the installed WeChat app about the
        // registration, which this stub never does.
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        extras.putString("wx_appid", appId);
        extras.putString("wx_caller_package", context.getPackageName());
        Intent intent = new Intent(ACTION_SEND_REQ);
        intent.setPackage(WX_PACKAGE);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "WeChat cannot be started: " + e);
            return false;
        }
    }
}
