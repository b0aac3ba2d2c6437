/*
 * Drives a QQ login through real-name registration from start to finish. setUp points the SDK at a
 * backend that demands real-name data. The test then waits for the registration activity to be
 * started, fills in and submits its form, waits for the result dialog and checks the request the
 * backend received. Login results go into the logins queue that TestSdk.start is given, so the
 * final assertions read the login only after the dialog's confirm is clicked.
 */
package com.tencent.ysdk.module.realName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.realName.impl.RegisterRealNameActivity;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A QQ login answered errcode 1200 opens the registration page; the form's submit reaches
 * /auth/ysdk_set_realname, and the result dialog's confirm completes the login.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameApiTest {

    /**
     * Login results delivered to the SDK callback; TestSdk.next takes them one at a time.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        TestSdk.resetSingletons();
        server = TestSdk.startBackend(RuntimeEnvironment.getApplication());
        // Set before any login, so the backend answers the coming QQ login by demanding real-name
        // data.
        server.realNameRequired = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(activity, logins);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginNeedingRealNameRegistersThroughThePage() throws Exception {
        TestSdk.qqLogin(activity, "QQNONAME");
        ComponentName form = new ComponentName(activity, RegisterRealNameActivity.class);
        Intent started = new Intent();
        // started begins as an empty Intent with no component, so the loop runs until the
        // registration activity appears; peekNextStartedActivity leaves the intent queued, and
        // 1000 tries at 10 ms bound the wait at about ten seconds.
        for (int i = 0; i < 1000 && !form.equals(started.getComponent()); i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            started = shadowOf(activity).peekNextStartedActivity();
        }
        assertEquals("page not started", form, started.getComponent());
        // The page is built from the very intent the SDK started, so whatever extras the login put
        // in it reach the page.
        Activity page = Robolectric.buildActivity(RegisterRealNameActivity.class, started).setup().get();
        String header = ((TextView) page.findViewById(id("com_tencent_ysdk_real_name_act_des1"))).getText().toString();
        // The header must mention QQ because the login that led here was a QQ login.
        assertTrue(header, header.contains("QQ"));

        ((EditText) page.findViewById(id("com_tencent_ysdk_real_name_act_name"))).setText("张三");
        page.findViewById(id("com_tencent_ysdk_real_name_act_identity_type")).performClick();
        // The identity-type view opens an alert dialog, and the first item is picked; the
        // cert_type of 0 checked below is expected after this choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) page.findViewById(id("com_tencent_ysdk_real_name_act_identity_num"))).setText("11010119900307123X");
        ((CheckBox) page.findViewById(id("com_tencent_ysdk_real_name_agreement_check_box"))).setChecked(true);
        page.findViewById(id("com_tencent_ysdk_real_name_act_commit")).performClick();

        Dialog result = null;
        // Only a dialog that is showing and holds the confirm button counts, so the identity-type
        // picker and other dialogs are passed over; the wait is bounded at 1000 tries of 10 ms.
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(id("com_tencent_ysdk_real_name_dialog_confirm")) != null) {
                result = latest;
            }
        }
        assertNotNull("no result dialog", result);
        assertEquals(page.getString(ResourceUtil.getStringId("com_tencent_ysdk_real_name_success")),
                ((TextView) result.findViewById(id("com_tencent_ysdk_real_name_dialog_tips"))).getText().toString());
        BackendServer.Request sent = TestSdk.lastRequest(server, "/auth/ysdk_set_realname");
        // The five parameters are joined with | so that one assertion shows every mismatch at
        // once; the expected atk is the openid prefixed with atk-.
        assertEquals("张三|0|11010119900307123X|atk-QQNONAME|QQNONAME", sent.param("real_name") + "|" + sent.param("cert_type")
                + "|" + sent.param("cert_id") + "|" + sent.param("atk") + "|" + sent.param("openid"));

        // Only this click completes the login, so the logins queue is read after it; afterwards
        // the page must be finishing and the stored login record must hold the same openid.
        result.findViewById(id("com_tencent_ysdk_real_name_dialog_confirm")).performClick();
        UserLoginRet done = TestSdk.next(logins);
        assertEquals(0, done.flag);
        assertEquals("QQNONAME", done.open_id);
        assertTrue(page.isFinishing());
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals("QQNONAME", record.open_id);
    }

    /**
     * Resolves a view id from its resource name through ResourceUtil.
     */
    private static int id(String name) {
        return ResourceUtil.getId(name);
    }
}
