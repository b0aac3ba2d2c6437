package com.tencent.ysdk.module.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.AntiAddiction.impl.AntiAddictModule;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserInterface;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.guest.http.GuestLoginResponse;
import com.tencent.ysdk.module.user.impl.guest.http.GuestVerifyLoginRequest;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A1-A4: anti-addiction as a game drives it through YSDKApi, with the switch on in the game's
 * config and the backend stand-in's play-time limit at one second.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionApiTest {

    private Activity activity;
    private BackendServer server;
    private final BlockingQueue<AntiAddictRet> loginLimits = new LinkedBlockingQueue<AntiAddictRet>();
    private final BlockingQueue<AntiAddictRet> timeLimits = new LinkedBlockingQueue<AntiAddictRet>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        set(YSDKFramework.class, YSDKFramework.getInstance(), "appContext", activity.getApplicationContext());
        set(YSDKFramework.class, YSDKFramework.getInstance(), "currentActivity", activity);
        Config.init();
        set(YSDKFramework.class, YSDKFramework.getInstance(), "qqAppId", Config.readConfig("QQ_APP_ID", ""));
        ((Properties) get(Config.class, null, "props")).setProperty("YSDK_ANTIADDICTION_SWITCH", "true");
        // the user module (a later issue) stands in as its login record: a guest login
        final UserLoginRet login = new UserLoginRet(0, 0, "", ePlatform.Guest.val());
        login.open_id = "guestplayer";
        set(UserApi.class, UserApi.getInstance(), "userInterface", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserInterface.class}, (proxy, method, args) -> "getLoginRecord".equals(method.getName()) ? login
                        : "getStartPlatform".equals(method.getName()) ? ePlatform.Guest : null));
        resetModule();
        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
        server.playLimitSeconds = 1;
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
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(2);
        shadowOf(Looper.getMainLooper()).idle();
        set(UserApi.class, UserApi.getInstance(), "userInterface", null);
        resetModule();
        Config.init();
    }

    /** A1: the next login's judgeLoginData carries the play-time rule to the game. */
    @Test
    public void loginRulesDispatchTheServersInstructions() throws Exception {
        playPastTheLimit();
        // the guest module verifies the login and hands the reply's judgeLoginData to the rules
        final BlockingQueue<GuestLoginResponse> replies = new LinkedBlockingQueue<GuestLoginResponse>();
        RequestManager.getInstance().addRequest(new GuestVerifyLoginRequest("guestplayer", "", new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                replies.add((GuestLoginResponse) response);
            }
        }));
        GuestLoginResponse reply = replies.poll(10, TimeUnit.SECONDS);
        final List<String> calls = new ArrayList<String>();
        assertTrue(AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(reply.judgeLoginData, new LoginAntiAddictCallBack() {
            @Override
            public void onRegisterRealName() {
                calls.add("realName");
            }

            @Override
            public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
                calls.add("execute " + antiAddictRet.ruleFamily);
            }
        }));
        assertEquals("[execute xg_work_tip]", calls.toString());
        AntiAddictRet limit = await(loginLimits);
        assertEquals(AntiAddictRet.TYPE_LOGOUT, limit.type);
        assertEquals("play_time_limit", limit.getTraceRuleName());
    }

    /** A2: start and end report to /hope/judgeTiming; the server's limit reaches onTimeLimitNotify. */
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
        assertEquals(2, reports.size());
        assertEquals("11:0:guestplayer", reports.get(0));
        assertTrue(reports.get(1), reports.get(1).matches("13:[1-9]\\d*:guestplayer"));
        assertNull(ModuleRegistry.getInstance().find("YSDKGameDuration"));
        assertFalse(YSDKApi.setAntiAddictGameEnd());
    }

    /** A3: the game reports the instruction it carried out. */
    @Test
    public void executedInstructionIsReported() throws Exception {
        AntiAddictRet limit = playPastTheLimit();
        long executed = System.currentTimeMillis();
        YSDKApi.reportAntiAddictExecute(limit, executed);
        BackendServer.Request report = awaitRequest("/hope/reportExecute");
        assertEquals("play_time_limit", report.param("ruleName"));
        assertEquals(limit.getTraceId(), report.param("instrTraceId"));
        assertEquals(String.valueOf(executed / 1000), report.param("execTime"));
        assertEquals("guestplayer", report.param("openid"));
    }

    /** A4: the real-name window's close reaches its listener; the log switch turns the module's log on. */
    @Test
    public void registerWindowCloseListenerAndLogSwitch() throws Exception {
        final BlockingQueue<String> closes = new LinkedBlockingQueue<String>();
        YSDKApi.setRegisterWindowCloseListener(() -> closes.add("closed"));
        // a login whose judgeLoginData asks for real-name registration
        String url = Config.readConfig("YSDK_URL", "") + "/page/realname.html";
        JSONObject judge = new JSONObject().put("ret", 0).put("traceId", "trace9").put("instructions", new JSONArray()
                .put(new JSONObject().put("type", 3).put("title", "Real name").put("msg", "register").put("url", url)
                        .put("modal", 1).put("ruleName", "need_real_name").put("ruleFamily", AntiAddictRet.RULE_REGISTER_REAL_NAME)));
        final List<String> calls = new ArrayList<String>();
        assertTrue(AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(judge, new LoginAntiAddictCallBack() {
            @Override
            public void onRegisterRealName() {
                calls.add("realName");
            }

            @Override
            public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
                calls.add("execute");
            }
        }));
        assertEquals("[realName]", calls.toString());
        View close = null;
        for (int i = 0; i < 1000 && close == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
            for (View view : windows.getViews()) {
                if (view.isAttachedToWindow() && view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_h5_xx")) != null) {
                    close = view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_h5_xx"));
                }
            }
        }
        assertNotNull("no real-name window", close);
        assertEquals("need_real_name", awaitRequest("/hope/reportExecute").param("ruleName"));
        close.performClick();
        for (int i = 0; i < 100 && closes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("closed", closes.poll());

        ShadowLog.clear();
        YSDKApi.setAntiAddictGameEnd();
        assertFalse(logged("setGameEnd false"));
        YSDKApi.setAntiAddictLogEnable(true);
        YSDKApi.setAntiAddictGameEnd();
        assertTrue(logged("setGameEnd false"));
    }

    /** Starts the game, plays past the stand-in's one-second limit and ends it; the limit notice. */
    private AntiAddictRet playPastTheLimit() throws Exception {
        assertTrue(YSDKApi.setAntiAddictGameStart());
        assertNotNull(ModuleRegistry.getInstance().find("YSDKGameDuration"));
        awaitRequest("/hope/judgeTiming");
        Thread.sleep(1100);
        assertTrue(YSDKApi.setAntiAddictGameEnd());
        return await(timeLimits);
    }

    private AntiAddictRet await(BlockingQueue<AntiAddictRet> queue) throws InterruptedException {
        for (int i = 0; i < 1000 && queue.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AntiAddictRet ret = queue.poll();
        assertNotNull("no notice", ret);
        return ret;
    }

    private BackendServer.Request awaitRequest(String path) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (BackendServer.Request r : server.requests()) {
                if (path.equals(r.path)) {
                    return r;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no request to " + path);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_AntiAddiction")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the module and its play session, so it loads again with this test's config. */
    private static void resetModule() throws Exception {
        set(AntiAddictionApi.class, null, "mInstance", null);
        ((java.util.Map<?, ?>) get(ModuleManager.class, ModuleManager.getInstance(), "modules")).remove("antiAddiction");
        ModuleRegistry.getInstance().unregister("YSDKGameDuration");
        set(AntiAddictModule.class, null, "gameStarted", false);
        AntiAddictModule.sLogEnable = false;
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
