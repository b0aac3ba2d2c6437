/*
 * Drives QQ and WX sign-in, wakeups and user-info queries through YSDKApi, with the test playing
 * the QQ and WX apps. QQ answers come back through onActivityResult as a JSON response; WX answers
 * come through handleIntent with wx_ extras, followed by onResume. The listener from setUp puts
 * every login, wakeup and relation result into blocking queues, and TestSdk.next takes the next
 * one in arrival order. Activities the SDK starts are found by polling Robolectric shadows, up to
 * 500 times, while idling the main looper. The backend records requests, read back by path through
 * lastRequest, and failNext makes the next call to a path fail.
 */
package com.tencent.ysdk.module.user.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.module.user.impl.wx.WXUserLoginRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.module.user.impl.wx.storage.WxUserTable;
import com.tencent.ysdk.stub.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ and WeChat sign-in driven through YSDKApi, as a game does. */
@RunWith(RobolectricTestRunner.class)
public class QQWXSignInTest {

    /**
     * Unbounded queues filled only by the listener set in setUp; a result that no test takes stays
     * queued and would be returned by a later TestSdk.next.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    private final BlockingQueue<WakeupRet> wakeups = new LinkedBlockingQueue<WakeupRet>();
    private final BlockingQueue<UserRelationRet> relations = new LinkedBlockingQueue<UserRelationRet>();
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps our singletons between tests: start from a fresh SDK and fresh DBs.
        TestSdk.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        server = TestSdk.startBackend(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game's launcher activity, where the QR screen sends its result
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter are registered with the shadow package manager
        // before YSDKApi.onCreate, so a query for the launcher activity finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        YSDKApi.onCreate(activity);
        // Each callback only queues its result; an extra or missing result shifts which one the
        // later assertions see.
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                logins.add(ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
                wakeups.add(ret);
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                relations.add(ret);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void qqLoginAnsweredByTheQQAppIsVerifiedAndStored() throws Exception {
        UserLoginRet ret = qqLogin("QQOPENID1");
        assertEquals(0, ret.flag);
        assertEquals(1, ret.platform);
        assertEquals("QQOPENID1", ret.open_id);
        // qqLogin builds the tokens as "atk-" and "ptk-" plus the open id, so QQOPENID1 gives
        // atk-QQOPENID1 and ptk-QQOPENID1.
        assertEquals("atk-QQOPENID1", ret.getAccessToken());
        assertEquals("ptk-QQOPENID1", ret.getPayToken());
        // The verify request and the latest row of the QQ user table both carry the token the QQ
        // app returned.
        assertEquals("atk-QQOPENID1", lastRequest("/auth/qq_verify_login").param("atk"));
        assertEquals("atk-QQOPENID1", QQUserTableModel.queryLatestUser().accessToken);

        // QQ is still installed from qqLogin, so this login starts the QQ app again. A
        // RESULT_CANCELED answer with no intent then gives a login result with flag 1001.
        YSDKApi.login(ePlatform.QQ);
        startedForResult();
        YSDKApi.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(1001, TestSdk.next(logins).flag);
    }

    @Test
    public void wxLoginAnsweredThroughTheLaunchIntentKeepsCancel() throws Exception {
        // With the WX package installed, wxLogin expects the login to start an activity in
        // com.tencent.mm.
        installApp("com.tencent.mm");
        UserLoginRet ret = wxLogin(0, "wxcode-1");
        assertEquals(0, ret.flag);
        assertEquals(2, ret.platform);
        assertEquals("wxcode-1", lastRequest("/auth/wx_verify_code").param("code"));
        // The open id of the login result is the one stored as the latest WX user.
        assertEquals(ret.open_id, WxUserTable.getLatestUserInfo().open_id);
        // This login also queues a wakeup with flag 3302.
        assertEquals(3302, TestSdk.next(wakeups).flag);

        // An answer with errCode -2 and no code comes back as flag 2002.
        assertEquals(2002, wxLogin(-2, null).flag);
    }

    @Test
    public void wxQrLoginWithoutWeChatGoesTheLaunchIntentWay() throws Exception {
        // No WX package is installed in this test, so the login is expected to open QRActivity
        // inside the app.
        YSDKApi.login(ePlatform.WX);
        Intent started = null;
        // Polls the activity's started intents, idling the main looper before each look, at most
        // 500 times.
        for (int i = 0; i < 500 && started == null; i++) {
            TestSdk.idleMain();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(QRActivity.class.getName(), started.getComponent().getClassName());
        // Built from the exact intent the SDK started, so QRActivity gets its extras.
        ActivityController<QRActivity> qr = Robolectric.buildActivity(QRActivity.class, started).setup();
        ImageView code = findImage(qr.get());
        // the code comes after a server exchange and a PNG drawn off the main thread: wait by time
        long end = System.currentTimeMillis() + 20000;
        while (code.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            TestSdk.idleMain();
        }
        assertNotNull("no QR code shown", code.getDrawable());
        // These calls act as the phone: first the scan, then the confirmation carrying the code
        // "qrcode-1", which the later verify request must send.
        assertTrue(DiffDevOAuthFactory.scanQrcode());
        assertTrue(DiffDevOAuthFactory.confirmLogin("qrcode-1"));
        // Idling runs the confirmation's work on the main looper, after which the QR screen must
        // be finishing.
        TestSdk.idleMain();
        assertTrue(qr.get().isFinishing());

        // The intent QRActivity started is passed to handleIntent as the WX answer, then onResume
        // brings the login result, as in wxLogin.
        YSDKApi.handleIntent(shadowOf(qr.get()).getNextStartedActivity());
        YSDKApi.onResume(activity);
        UserLoginRet ret = TestSdk.next(logins);
        assertEquals(0, ret.flag);
        assertEquals(2, ret.platform);
        assertEquals("qrcode-1", lastRequest("/auth/wx_verify_code").param("code"));
    }

    @Test
    public void wakeupFromQQTellsTheGameWhetherTheUserChanged() throws Exception {
        // A QQ launch intent gives a wakeup with flag 3302, platform 1 and the woken open id.
        // switchUser(true) then logs in as that user.
        YSDKApi.handleIntent(qqLaunch("QQWAKE1"));
        WakeupRet wakeup = TestSdk.next(wakeups);
        assertEquals(3302, wakeup.flag);
        assertEquals(1, wakeup.platform);
        assertEquals("QQWAKE1", wakeup.open_id);
        YSDKApi.switchUser(true);
        UserLoginRet launched = TestSdk.next(logins);
        assertEquals(0, launched.flag);
        assertEquals("QQWAKE1", launched.open_id);

        // Once a different QQ user, QQLOCAL1, is logged in locally, a wakeup for QQWAKE2 gives
        // flag 3303 instead.
        qqLogin("QQLOCAL1");
        YSDKApi.handleIntent(qqLaunch("QQWAKE2"));
        assertEquals(3303, TestSdk.next(wakeups).flag);
    }

    @Test
    public void queryUserInfoGivesTheProfileAndFallsBackToTheCache() throws Exception {
        qqLogin("QQINFO1");
        YSDKApi.queryUserInfo(ePlatform.QQ);
        UserRelationRet ret = TestSdk.next(relations);
        assertEquals(0, ret.flag);
        assertEquals(1, ret.platform);
        // The profile comes as the first element of persons, cast to UserInfo.
        UserInfo person = (UserInfo) ret.persons.firstElement();
        assertEquals("QQINFO1", person.openId);
        assertTrue(person.nickName.length() > 0);

        // With the next profile request failing with 500, the result still carries the nick name
        // from the first query, i.e. the cached profile.
        server.failNext("/relation/qq_userinfo", 500);
        YSDKApi.queryUserInfo(ePlatform.QQ);
        assertEquals(person.nickName, ((UserInfo) TestSdk.next(relations).persons.firstElement()).nickName);

        installApp("com.tencent.mm");
        UserLoginRet wx = wxLogin(0, "wxcode-2");
        final BlockingQueue<UserRelationRet> wxInfo = new LinkedBlockingQueue<UserRelationRet>();
        // This overload takes its own listener, so the WX result is read from wxInfo.
        YSDKApi.queryUserInfo(ePlatform.WX, new UserRelationListener() {
            @Override
            public void OnRelationNotify(UserRelationRet r) {
                wxInfo.add(r);
            }
        });
        UserRelationRet wxRet = TestSdk.next(wxInfo);
        assertEquals(0, wxRet.flag);
        assertEquals(wx.open_id, ((UserInfo) wxRet.persons.firstElement()).openId);
    }

    /** Logs in with QQ, playing the QQ app by answering the login it starts. */
    private UserLoginRet qqLogin(String openId) throws Exception {
        installApp(Tencent.QQ_PACKAGE);
        YSDKApi.login(ePlatform.QQ);
        // startedForResult fails if the QQ app was never started; its intent must carry
        // Tencent.ACTION_LOGIN.
        Intent request = startedForResult();
        assertEquals(Tencent.ACTION_LOGIN, request.getAction());
        // Every token is the open id with a fixed prefix, so callers can predict what the verify
        // request and the QQ user table hold.
        JSONObject answer = new JSONObject().put("openid", openId).put("access_token", "atk-" + openId)
                .put("pay_token", "ptk-" + openId).put("expires_in", "7776000").put("pf", "qq_m")
                .put("pfkey", "pfkey-" + openId);
        YSDKApi.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, answer.toString()));
        return TestSdk.next(logins);
    }

    /** Logs in with WX, playing WeChat: its answer reaches the game as the launch intent's extras. */
    private UserLoginRet wxLogin(int errCode, String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YSDKApi.login(ePlatform.WX);
        Intent request = null;
        // WX is started from the application, not the activity, so the app's shadow is polled,
        // sleeping 10 ms and idling the main looper each round, at most 500 times.
        for (int i = 0; i < 500 && request == null; i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            request = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", request.getPackage());
        // The answer echoes the request's wx_transaction and carries the given errCode and code.
        // In these tests the login result only comes after handleIntent is followed by onResume.
        Intent answer = new Intent(activity, Activity.class).putExtra("wx_callback", "onResp")
                .putExtra("wx_errCode", errCode).putExtra("wx_errStr", "")
                .putExtra("wx_transaction", request.getStringExtra("wx_transaction"))
                .putExtra("wx_openId", "").putExtra("wx_code", code);
        YSDKApi.handleIntent(answer);
        YSDKApi.onResume(activity);
        return TestSdk.next(logins);
    }

    /**
     * The shape of a QQ wakeup: platform qq_m plus openid, with access and pay tokens prefixed
     * "atk-" and "ptk-" as in qqLogin.
     */
    private static Intent qqLaunch(String openId) {
        return new Intent(Intent.ACTION_MAIN).putExtra("platform", "qq_m").putExtra("openid", openId)
                .putExtra("atoken", "atk-" + openId).putExtra("ptoken", "ptk-" + openId);
    }

    /** The intent the QQ stand-in started for result (the QQ app's login). */
    private Intent startedForResult() throws Exception {
        // Idles the main looper before each look, at most 500 times; the assertNotNull message
        // names the QQ app when nothing was started.
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            TestSdk.idleMain();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the QQ app was not started", started);
        return started.intent;
    }

    /**
     * Adds a bare PackageInfo to the shadow package manager, which is enough for the SDK to find
     * the package installed.
     */
    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private BackendServer.Request lastRequest(String path) {
        return TestSdk.lastRequest(server, path);
    }

    /**
     * Reaches the QR image by fixed position: the content root's first child, its second child,
     * that child's first child. Any change to QRActivity's view tree changes what this returns or
     * makes a cast fail.
     */
    private static ImageView findImage(Activity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        android.view.ViewGroup page = (android.view.ViewGroup) root.getChildAt(0);
        return (ImageView) ((android.view.ViewGroup) page.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void wxLocalLoginWithAnExpiringTokenIsAnsweredRightAfterAFailedRefresh() throws Exception {
        installApp("com.tencent.mm");
        assertEquals(0, wxLogin(0, "wxcode-4").flag);
        // an hour and a half on: the access token is inside its 30-minute margin
        WXUserLoginRet record = (WXUserLoginRet) TestSdk.getField(ModuleManager.getInstance().getModule("user_wx"), "cachedLoginRet");
        // The expiry is in seconds since the epoch: now plus 600 s puts it 10 minutes away, inside
        // the 30-minute margin.
        record.accessTokenExpire = System.currentTimeMillis() / 1000 + 600;
        server.failNext("/auth/wx_verify_login", 500);
        YSDKApi.onResume(activity);
        // With the refresh request failing with 500, onResume gives flag 2004.
        assertEquals(2004, TestSdk.next(logins).flag);
        // the game logs in again at once: its refresh is sent and answered
        YSDKApi.onResume(activity);
        assertEquals(0, TestSdk.next(logins).flag);
        // The second refresh is sent with loginType "3".
        assertEquals("3", lastRequest("/auth/wx_verify_login").param("loginType"));
    }
}
