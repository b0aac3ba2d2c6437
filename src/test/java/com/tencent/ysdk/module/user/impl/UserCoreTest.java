/*
 * Drives the user core through YSDKApi: guest login and its failure, logout, the login record with
 * pf and pf key, QQ logout and wakeup, timer re-login through the YSDKAutoLogin counter, and free
 * login from launcher info. setUp resets the singletons and the guest DB helper, starts the
 * backend and calls onCreate. It then waits for the requests onCreate sends before setting a
 * listener that queues each login result and records the looper that delivered it. tearDown resets
 * the singletons again. Guest rows are checked by querying guest_user_info directly; QQ logins are
 * answered through onActivityResult, as the QQ app would.
 */
package com.tencent.ysdk.module.user.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.counter.RetryCounter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.module.user.impl.guest.storage.GuestUserDbHelper;
import com.tencent.ysdk.module.user.impl.qq.QQUserFacade;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.stub.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user core driven through YSDKApi, as a game does. */
@RunWith(RobolectricTestRunner.class)
public class UserCoreTest {

    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    /**
     * Filled in the same order as logins, so index 0 is the looper of the first login result.
     */
    private final List<Looper> loginLoopers = new ArrayList<Looper>();
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps our singletons between tests: start from a fresh SDK and fresh DBs.
        TestSdk.resetSingletons();
        // Cleared so guestRow and the logout check read through a helper created within this test.
        TestSdk.setStatic(GuestUserDbHelper.class, "sInstance", null);
        server = TestSdk.startBackend(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKApi.onCreate(activity);
        // Waits for the requests started by onCreate before any test step runs.
        TestSdk.awaitStartRequests(server);
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                // Looper.myLooper() records the thread that delivered the result; the guest test
                // compares it with YSDKFramework's looper 0.
                loginLoopers.add(Looper.myLooper());
                logins.add(ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // free-login info must not reach the next test's logins
        TestSdk.resetSingletons();
    }

    @Test
    public void guestLoginIsVerifiedStoredAndToldOnLooperZero() throws Exception {
        YSDKApi.login(ePlatform.Guest);
        UserLoginRet ret = TestSdk.next(logins);
        assertEquals(0, ret.flag);
        // A guest login reports platform 7, sends loginplatform "7" and stores a guest_user_info
        // row under the returned open id.
        assertEquals(7, ret.platform);
        assertFalse(ret.getPayToken().isEmpty());
        assertSame(YSDKFramework.getInstance().getThreadLooper(0), loginLoopers.get(0));
        assertEquals("7", lastRequest("/auth/guest_verify_login").param("loginplatform"));
        assertEquals(ret.open_id, guestRow(ret.open_id));

        server.failNext("/auth/guest_verify_login", 500);
        YSDKApi.login(ePlatform.Guest);
        // With the next guest verify failing with 500, the login result has flag 3000.
        assertEquals(3000, TestSdk.next(logins).flag);
    }

    @Test
    public void logoutClearsTheRecordsAndTellsTheInnerListeners() throws Exception {
        YSDKApi.login(ePlatform.Guest);
        String openId = TestSdk.next(logins).open_id;
        final List<UserLoginRet> inner = new CopyOnWriteArrayList<UserLoginRet>();
        // Set after the guest login, so it is meant to see the logout; the list is scanned for the
        // logout type below.
        UserApi.setUserInnerLoginListener(new UserLoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                inner.add(ret);
            }
        });

        YSDKApi.logout();
        // told at once; the list is shared by every SDK instance, so look for the logout itself
        UserLoginRet told = null;
        for (UserLoginRet ret : inner) {
            if (ret.getLoginType() == UserLoginRet.LOGIN_TYPE_LOGOUT) {
                told = ret;
            }
        }
        assertNotNull("logout not told", told);
        // The logout comes with flag 3100, and the guest row stays in the table with pf emptied
        // and is_active set to 0.
        assertEquals(3100, told.flag);
        Cursor row = GuestUserDbHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT pf, is_active FROM guest_user_info WHERE open_id = ?", new String[] {openId});
        assertTrue(row.moveToFirst());
        assertEquals("", row.getString(0));
        assertEquals(0, row.getInt(1));
        row.close();
    }

    @Test
    public void loginRecordPfAndPfKeyFollowTheLogin() throws Exception {
        YSDKApi.onResume(activity);
        YSDKApi.login(ePlatform.Guest);
        UserLoginRet ret = TestSdk.next(logins);

        // the game's record still holds an earlier user's name and logout
        UserLoginRet record = new UserLoginRet();
        record.nick_name = "earlier user";
        record.setLoginType(UserLoginRet.LOGIN_TYPE_LOGOUT);
        // getLoginRecord returns the platform, 7 for a guest, and overwrites every field set
        // above, including the nick name and the logout type.
        assertEquals(7, YSDKApi.getLoginRecord(record));
        assertEquals(0, record.flag);
        assertEquals(ret.open_id, record.open_id);
        assertEquals(ret.nick_name, record.nick_name);
        assertEquals(ret.getLoginType(), record.getLoginType());
        assertEquals(ret.getPayToken(), record.getPayToken());
        assertFalse(ret.pf.isEmpty());
        // getPf and getPfKey return the same values as the login result, and pf must not be empty.
        assertEquals(ret.pf, YSDKApi.getPf());
        assertEquals(ret.pf_key, YSDKApi.getPfKey());
    }

    @Test
    public void qqLogoutEndsTheQQSession() throws Exception {
        qqLogin("QQOUT1", "7776000");
        YSDKApi.logout();
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        // After logout, both the record's access token and the latest QQ table row hold empty
        // strings.
        assertEquals("", record.getAccessToken());
        assertEquals("", QQUserTableModel.queryLatestUser().accessToken);
    }

    @Test
    public void aQQWakeupIsTheStartPlatformItsLoginSends() throws Exception {
        YSDKApi.handleIntent(new Intent(Intent.ACTION_MAIN).putExtra("platform", "qq_m").putExtra("openid", "QQWAKE3")
                .putExtra("atoken", "atk-QQWAKE3").putExtra("ptoken", "ptk-QQWAKE3"));
        // The wakeup alone logs no one in; switchUser(true) does, and its verify request carries
        // the platform as pfStr, "_" and platformStr of QQ.
        YSDKApi.switchUser(true);
        assertEquals(0, TestSdk.next(logins).flag);
        assertEquals(ePlatform.QQ.pfStr() + "_" + ePlatform.QQ.platformStr(),
                lastRequest("/auth/qq_verify_login").param("platform"));
    }

    @Test
    public void aPlainLaunchIntentIsNoQQWakeup() {
        // A MAIN intent without the QQ extras gives null rather than a wakeup.
        assertNull(QQUserFacade.getInstance().handleWakeup(new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void timerLoginVerifiesTheStoredRecordAgain() throws Exception {
        qqLogin("QQTIMER1", "7776000");
        RetryCounter task = ModuleRegistry.getInstance().find("YSDKAutoLogin");
        // After a QQ login, the registry holds an AutoLoginTask under "YSDKAutoLogin".
        assertTrue(task instanceof AutoLoginTask);

        // what ModuleRegistry's tick does once the task is due
        task.refresh();
        UserLoginRet ret = TestSdk.next(logins);
        assertEquals(0, ret.flag);
        assertEquals(1, ret.platform);
        assertEquals(UserLoginRet.LOGIN_TYPE_TIMER, ret.getLoginType());
        // The timer login reports LOGIN_TYPE_TIMER and sends loginType "2".
        assertEquals("2", lastRequest("/auth/qq_verify_login").param("loginType"));
    }

    @Test
    public void timerLoginWithAnExpiredRecordGives3100() throws Exception {
        // the access token runs out within the day, so the stored record counts as expired
        qqLogin("QQTIMER2", "3600");
        // With expires_in "3600", refresh gives flag 3100 and the task is removed from the
        // registry.
        ModuleRegistry.getInstance().find("YSDKAutoLogin").refresh();
        assertEquals(3100, TestSdk.next(logins).flag);
        assertNull(ModuleRegistry.getInstance().find("YSDKAutoLogin"));
    }

    @Test
    public void freeLoginInfoFromTheLauncherMakesLoginAFreeLogin() throws Exception {
        String info = new JSONObject().put("cloudUserID", "cloud-user-1").put("cloudToken", "cloud-token-1")
                .put("offerid", "1000001").toString();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("ysdkfreelogin://login?loginInfo=" + Uri.encode(info)));
        // Creating the activity is enough: it sets RES_CODE_GET_LOGIN_INFO_SUCC and finishes.
        FreeLoginInfoActivity infoActivity = Robolectric.buildActivity(FreeLoginInfoActivity.class, launch).create().get();
        assertEquals(FreeLoginInfoActivity.RES_CODE_GET_LOGIN_INFO_SUCC, shadowOf(infoActivity).getResultCode());
        assertTrue(infoActivity.isFinishing());

        YSDKApi.login(ePlatform.QQ);
        UserLoginRet ret = TestSdk.next(logins);
        assertEquals(0, ret.flag);
        assertEquals(1, ret.platform);
        assertFalse(ret.getAccessToken().isEmpty());
        // The following QQ login goes through /cmd/free_login with the cloud user id from the
        // launch info and returns an access token.
        assertEquals("cloud-user-1", lastRequest("/cmd/free_login").param("cloudUserID"));
    }

    /** Logs in with QQ, playing the QQ app by answering the login it starts. */
    private void qqLogin(String openId, String expiresIn) throws Exception {
        // The QQ package is installed first so the login starts the QQ app; expiresIn is passed by
        // the caller, since the timer tests depend on it.
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(qq);
        YSDKApi.login(ePlatform.QQ);
        // Polls until an activity was started for result, at most 500 idles; unlike the helper in
        // the sign-in tests, this one does not check the intent.
        for (int i = 0; i < 500 && shadowOf(activity).getNextStartedActivityForResult() == null; i++) {
            TestSdk.idleMain();
        }
        JSONObject answer = new JSONObject().put("openid", openId).put("access_token", "atk-" + openId)
                .put("pay_token", "ptk-" + openId).put("expires_in", expiresIn).put("pf", "qq_m")
                .put("pfkey", "pfkey-" + openId);
        YSDKApi.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, answer.toString()));
        assertEquals(0, TestSdk.next(logins).flag);
    }

    /** The open_id of the row of DB GuestUser with this open_id, or null. */
    private static String guestRow(String openId) {
        Cursor row = GuestUserDbHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT open_id FROM guest_user_info WHERE open_id = ?", new String[] {openId});
        // A parameterized query on open_id; moveToFirst is false when no row matches, giving null.
        String found = row.moveToFirst() ? row.getString(0) : null;
        row.close();
        return found;
    }

    private BackendServer.Request lastRequest(String path) {
        return TestSdk.lastRequest(server, path);
    }
}
