/*
 * Runs anti-addiction through the public YSDKApi against a BackendServer whose play-time limit is
 * one second. setUp resets the static singletons and the module's static session, starts the
 * server and the SDK, and turns the anti-addiction switch on in the loaded Config properties. It
 * then installs a listener that queues login-limit and time-limit notices and logs one player in.
 * playPastTheLimit starts a session, waits past the limit and ends it, which makes the server send
 * a limit notice, and the tests check the reports the server saw at /hope/judgeTiming and
 * /hope/reportExecute. tearDown stops the server, closes any type-2 window and reloads Config so
 * the switch does not carry into other tests.
 */
package com.tencent.ysdk.module.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.module.AntiAddiction.impl.AntiAddictModule;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Anti-addiction as a game drives it through YSDKApi after a QQ login, with the switch on
 * in the game's config and the backend stand-in's play-time limit at one second.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionApiTest {

    private Activity activity;
    private BackendServer server;
    /**
     * Each queue is filled by an SDK callback, and TestSdk.next takes one item at a time, so items
     * a test does not take are still there for its later reads.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    private final BlockingQueue<AntiAddictRet> loginLimits = new LinkedBlockingQueue<AntiAddictRet>();
    private final BlockingQueue<AntiAddictRet> timeLimits = new LinkedBlockingQueue<AntiAddictRet>();

    @Before
    public void setUp() throws Exception {
        // Clears the singletons left by earlier tests, then the module's own static session state.
        TestSdk.resetSingletons();
        resetModule();
        server = TestSdk.startBackend(RuntimeEnvironment.getApplication());
        // One second, so a session that lasts just over a second crosses the limit.
        server.playLimitSeconds = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(activity, logins);
        ((Properties) TestSdk.getStatic(Config.class, "props")).setProperty("YSDK_ANTIADDICTION_SWITCH", "true");
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                loginLimits.add(ret);
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                timeLimits.add(ret);
            }
        });
        // Every test starts with this player logged in.
        TestSdk.qqLogin(activity, "QQPLAYER");
        assertEquals(0, TestSdk.next(logins).flag);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Closes a register window a test may have left open; idleMain lets the close run before
        // the module state is reset.
        BrowserManager.destroyBrowser(2);
        TestSdk.idleMain();
        resetModule();
        // Reloads the configuration, which drops the switch set in setUp.
        Config.init();
    }

    /** The next login carries the play-time rule to the game; a user with no real name gets the register window. */
    @Test
    public void loginRulesDispatchTheServersInstructions() throws Exception {
        // Leaves a limit on the server side, which the next login brings back as a login-limit
        // notice.
        playPastTheLimit();
        TestSdk.qqLogin(activity, "QQPLAYER");
        assertEquals(0, TestSdk.next(logins).flag);
        AntiAddictRet limit = TestSdk.next(loginLimits);
        assertEquals(AntiAddictRet.TYPE_LOGOUT, limit.type);
        assertEquals("play_time_limit", limit.getTraceRuleName());

        final BlockingQueue<String> closes = new LinkedBlockingQueue<String>();
        // Queues a marker when the register window is closed.
        YSDKApi.setRegisterWindowCloseListener(() -> closes.add("closed"));
        // From here the server sends a real-name instruction with each login.
        server.realNameInstruction = true;
        TestSdk.qqLogin(activity, "QQNONAME");
        // The login result carries flag 3103, and the real-name page under the configured base URL
        // must then open in a window.
        assertEquals(3103, TestSdk.next(logins).flag);
        TestSdk.awaitPage(activity, Config.readConfig("YSDK_URL", "") + "/page/realname.html");
        // Showing the instruction is reported back with the rule name need_real_name.
        assertEquals("need_real_name", awaitRequest("/hope/reportExecute").param("ruleName"));
        TestSdk.windowView(activity, "com_tencent_ysdk_icon_h5_xx").performClick();
        assertEquals("closed", TestSdk.next(closes));
        // The real-name instruction goes to the window and not to onLoginLimitNotify.
        assertTrue(loginLimits.isEmpty());
    }

    /** Start and end report to /hope/judgeTiming; the server's limit reaches onTimeLimitNotify. */
    @Test
    public void playTimeIsReportedAndTheLimitReachesTheGame() throws Exception {
        AntiAddictRet limit = playPastTheLimit();
        assertEquals("play_time_limit", limit.getTraceRuleName());
        assertEquals("xg_work_tip", limit.ruleFamily);
        List<String> reports = new ArrayList<String>();
        for (BackendServer.Request r : server.requests()) {
            if ("/hope/judgeTiming".equals(r.path)) {
                reports.add(r.param("factType") + ":" + r.param("duration") + ":" + r.param("openid"));
            }
        }
        // Exactly two reports are expected: the start with factType 11 and duration 0, then the
        // end with factType 13 and a duration of at least 1.
        assertEquals(2, reports.size());
        assertEquals("11:0:QQPLAYER", reports.get(0));
        assertTrue(reports.get(1), reports.get(1).matches("13:[1-9]\\d*:QQPLAYER"));
        // Ending the session unregisters the duration counter, and a second end is refused.
        assertNull(ModuleRegistry.getInstance().find("YSDKGameDuration"));
        assertFalse(YSDKApi.setAntiAddictGameEnd());
    }

    /** The game reports the instruction it carried out. */
    @Test
    public void executedInstructionIsReported() throws Exception {
        AntiAddictRet limit = playPastTheLimit();
        // Milliseconds, while the report carries whole seconds: 12345 ms is sent as 12.
        long executed = System.currentTimeMillis();
        YSDKApi.reportAntiAddictExecute(limit, executed);
        BackendServer.Request report = awaitRequest("/hope/reportExecute");
        assertEquals("play_time_limit", report.param("ruleName"));
        // The trace id from the limit notice comes back as instrTraceId.
        assertEquals(limit.getTraceId(), report.param("instrTraceId"));
        assertEquals(String.valueOf(executed / 1000), report.param("execTime"));
        assertEquals("QQPLAYER", report.param("openid"));
    }

    /** The log switch turns the module's log on. */
    @Test
    public void logSwitchTurnsTheModulesLogOn() throws Exception {
        ShadowLog.clear();
        // With no session started setGameEnd fails, and its log line appears only once the switch
        // is on.
        YSDKApi.setAntiAddictGameEnd();
        assertFalse(logged("setGameEnd false"));
        YSDKApi.setAntiAddictLogEnable(true);
        YSDKApi.setAntiAddictGameEnd();
        assertTrue(logged("setGameEnd false"));
    }

    /** Starts the game, plays past the stand-in's one-second limit and ends it; the limit notice. */
    private AntiAddictRet playPastTheLimit() throws Exception {
        // Registers the YSDKGameDuration counter and sends the start report, which is awaited
        // before the sleep so the session counts from a start the server has seen.
        assertTrue(YSDKApi.setAntiAddictGameStart());
        assertNotNull(ModuleRegistry.getInstance().find("YSDKGameDuration"));
        awaitRequest("/hope/judgeTiming");
        // 1.1 seconds, just past the server's one-second limit, so the end report's duration is at
        // least 1.
        Thread.sleep(1100);
        assertTrue(YSDKApi.setAntiAddictGameEnd());
        // The limit notice reaches onTimeLimitNotify after the end report.
        return TestSdk.next(timeLimits);
    }

    private BackendServer.Request awaitRequest(String path) throws InterruptedException {
        // Checks every 10 ms for up to 1000 tries, about ten seconds, since the request may be
        // sent after the API call returns.
        for (int i = 0; i < 1000; i++) {
            BackendServer.Request request = TestSdk.lastRequest(server, path);
            if (request != null) {
                return request;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no request to " + path);
    }

    private static boolean logged(String text) {
        // Looks only at the module's log tag, and the test clears older log lines before calling.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_AntiAddiction")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Ends the module's play session, whose state is static. */
    private static void resetModule() throws Exception {
        // Drops the duration counter, clears the static started flag and turns the module log off
        // again, so a session left by one test does not change the start, counter or log checks of
        // the next.
        ModuleRegistry.getInstance().unregister("YSDKGameDuration");
        TestSdk.setStatic(AntiAddictModule.class, "gameStarted", false);
        AntiAddictModule.sLogEnable = false;
    }
}
