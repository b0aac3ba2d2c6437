/*
 * Each lifecycle callback calls super first and then the matching YSDKApi hook with this activity,
 * so the SDK runs after the framework's own work. onCreate also registers this activity as the
 * user listener and hands over the launch intent, and later intents come in through onNewIntent.
 * RunExample calls login, pay and shareLink after setup. Results arrive in the four On...Notify
 * methods, each of which turns the result fields into one line for print.
 */
package com.tencent.ysdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * The example game's Activity: the host's part of the SDK. It forwards its lifecycle, intents and
 * activity results to YSDKApi and offers login, pay and share calls; what the SDK answers is printed.
 */
public class GameActivity extends Activity implements UserListener, PayListener {

    /**
     * The order is YSDKApi.onCreate first, then the listener, then the launch intent, so the SDK
     * is set up before anything is handed to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSDKApi.onCreate(this);
        YSDKApi.setUserListener(this);
        YSDKApi.handleIntent(getIntent());
    }

    /**
     * An activity that is already running gets a later intent here and not in onCreate, so that
     * intent is forwarded as well.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YSDKApi.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YSDKApi.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YSDKApi.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YSDKApi.onDestroy(this);
    }

    /**
     * Every result is forwarded whatever its requestCode; nothing is filtered here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    public void login(ePlatform platform) {
        YSDKApi.login(platform);
    }

    /**
     * Recharges zone "1" with value "10", a fixed amount, no resource data and the ext info
     * "example"; this activity is the PayListener, so the answer lands in OnPayNotify.
     */
    public void pay() {
        YSDKApi.recharge("1", "10", false, null, "example", this);
    }

    /**
     * The thumbnail comes from the caller, while the link and both texts are fixed; no listener is
     * passed.
     */
    public void shareLink(String thumbUrl) {
        ShareApi.getInstance().shareURLToWXFriend(thumbUrl, "https://example.com/game",
                "My game", "Come and play", "example");
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        print("login: flag " + ret.flag + ", platform " + ret.platform + ", openid " + ret.open_id + ", " + ret.msg);
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        print("wakeup: flag " + ret.flag + ", platform " + ret.platform);
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        print("relation: flag " + ret.flag + ", " + ret.persons);
    }

    @Override
    public void OnPayNotify(PayRet ret) {
        print("pay: flag " + ret.flag + ", " + ret.msg);
    }

    /**
     * Static so RunExample can print through it too; for example, print("pay: flag 0, ok") writes
     * "[game] pay: flag 0, ok" to standard output.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
