package com.tencent.ysdk.module.realName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.realName.impl.RegisterRealNameActivity;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserInterface;
import com.tencent.ysdk.module.user.impl.qq.QQUserLoginRet;
import com.tencent.ysdk.module.user.impl.qq.network.QQVerifyLoginRequest;
import com.tencent.ysdk.module.user.impl.qq.network.QQVerifyLoginResponse;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * R1: a QQ login answered errcode 1200 opens the registration page; the form's submit reaches
 * /auth/ysdk_set_realname, the result dialog's confirm completes the login's callback, and the
 * next verify passes.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameApiTest {

    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.initFramework(activity.getApplicationContext());
        TestSdk.setField(YSDKFramework.getInstance(), "currentActivity", activity);
        // the user module (a later issue) stands in for the start platform its requests read
        TestSdk.setField(UserApi.getInstance(), "userInterface", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserInterface.class}, (proxy, method, args) -> "getStartPlatform".equals(method.getName()) ? ePlatform.QQ : null));
        resetModule();
        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
        server.realNameRequired = true;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSdk.setField(UserApi.getInstance(), "userInterface", null);
        resetModule();
    }

    @Test
    public void loginNeedingRealNameRegistersThroughThePage() throws Exception {
        QQVerifyLoginResponse login = verifyQQLogin();
        assertEquals(1200, login.errorCode);

        // what the QQ module does with errcode 1200
        final BlockingQueue<BaseRet> results = new LinkedBlockingQueue<BaseRet>();
        RealNameApi.getInstance().showRegisterPage(ePlatform.QQ, "qqplayer", "atk1", login.nickName, results::add);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("page not started", started);
        assertEquals(RegisterRealNameActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(RegisterRealNameActivity.class, started).setup().get();
        String header = ((TextView) page.findViewById(id("com_tencent_ysdk_real_name_act_des1"))).getText().toString();
        assertTrue(header, header.contains("QQ") && header.contains(login.nickName));

        ((EditText) page.findViewById(id("com_tencent_ysdk_real_name_act_name"))).setText("张三");
        page.findViewById(id("com_tencent_ysdk_real_name_act_identity_type")).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) page.findViewById(id("com_tencent_ysdk_real_name_act_identity_num"))).setText("11010119900307123X");
        ((CheckBox) page.findViewById(id("com_tencent_ysdk_real_name_agreement_check_box"))).setChecked(true);
        page.findViewById(id("com_tencent_ysdk_real_name_act_commit")).performClick();

        Dialog result = null;
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(id("com_tencent_ysdk_real_name_dialog_confirm")) != null) {
                result = latest;
            }
        }
        assertNotNull("no result dialog", result);
        assertEquals(page.getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_success")),
                ((TextView) result.findViewById(id("com_tencent_ysdk_real_name_dialog_tips"))).getText().toString());
        for (BackendServer.Request r : server.requests()) {
            if ("/auth/ysdk_set_realname".equals(r.path)) {
                assertEquals("张三|0|11010119900307123X|atk1|qqplayer", r.param("real_name") + "|" + r.param("cert_type")
                        + "|" + r.param("cert_id") + "|" + r.param("atk") + "|" + r.param("openid"));
            }
        }

        result.findViewById(id("com_tencent_ysdk_real_name_dialog_confirm")).performClick();
        BaseRet done = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("login callback not told", done);
        assertEquals(0, done.ret);
        assertEquals(0, done.flag);
        assertTrue(page.isFinishing());
        assertEquals(0, verifyQQLogin().ret);
    }

    private QQVerifyLoginResponse verifyQQLogin() throws InterruptedException {
        QQUserLoginRet record = new QQUserLoginRet();
        record.open_id = "qqplayer";
        record.accessToken = "atk1";
        record.payToken = "ptk1";
        final BlockingQueue<QQVerifyLoginResponse> replies = new LinkedBlockingQueue<QQVerifyLoginResponse>();
        RequestManager.getInstance().addRequest(new QQVerifyLoginRequest(0, record, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                replies.add((QQVerifyLoginResponse) response);
            }
        }));
        QQVerifyLoginResponse reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no login reply", reply);
        return reply;
    }

    private static int id(String name) {
        return ResourceUtil.getId(name);
    }

    /** Drops the real-name module, so each test starts from a fresh one. */
    private static void resetModule() throws Exception {
        TestSdk.setStatic(RealNameApi.class, "instance", null);
        ((Map<?, ?>) TestSdk.getField(ModuleManager.getInstance(), "modules")).remove("realName");
    }
}
