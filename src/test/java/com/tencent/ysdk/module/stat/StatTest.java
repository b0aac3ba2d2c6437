/*
 * Checks that game events, role info, launch events and play time end up in UserAction's recorded
 * events. Each setUp clears the SDK singletons and LaunchTracker's statics by reflection, starts
 * the backend and calls YSDKApi.onCreate. It then empties the recorded events, so each test sees
 * only what it triggers. Events are looked up by name and tunnel flag through events, and only
 * insists on exactly one match. The launch test reaches the registered LaunchTracker through the
 * Application's callback list to shift its lastStopTime. The play-time test shifts a counter's
 * startTime and then calls ModuleRegistry's private tick.
 */
package com.tencent.ysdk.module.stat;

import android.app.Activity;
import android.app.Application;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.counter.RetryCounter;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.stat.impl.LaunchTracker;
import com.tencent.ysdk.module.stat.impl.StatModule;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Game events, role info, launches and play time reach the Beacon stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatTest {

    private BackendServer server;
    /**
     * Only created in setUp; the launch test drives start, resume, pause, stop and restart through
     * it so the SDK sees those lifecycle callbacks.
     */
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps our singletons between tests: start each test from a fresh SDK.
        TestSdk.setStatic(YSDKFramework.class, "instance", null);
        TestSdk.setStatic(ModuleManager.class, "instance", null);
        TestSdk.setStatic(StatApi.class, "instance", null);
        TestSdk.setStatic(UserApi.class, "instance", null);
        TestSdk.setStatic(ModuleRegistry.class, "instance", null);
        // The three LaunchTracker statics go back to no started activities, not in foreground and
        // no cold launch done, so each test's first resume is its first launch.
        TestSdk.setStatic(LaunchTracker.class, "startedActivities", 0);
        TestSdk.setStatic(LaunchTracker.class, "inForeground", false);
        TestSdk.setStatic(LaunchTracker.class, "coldLaunchDone", false);
        Application app = RuntimeEnvironment.getApplication();
        // The activity is only created, not started or resumed, so no launch is counted until the
        // launch test calls start and resume.
        controller = Robolectric.buildActivity(Activity.class).create();
        server = TestSdk.startBackend(app);
        YSDKApi.onCreate(controller.get());
        // Cleared after onCreate, so the counts asserted below cover only events the test itself
        // triggers.
        UserAction.clearRecordedEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gameEventsAndRoleInfoReachMainStreamAndTunnel() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item", "sword");
        // The third argument is true here and false for Game_Level; the checks below show it
        // becomes the realtime flag of the recorded event.
        YSDKApi.reportEvent("YSDK_Game_Buy", params, true);
        YSDKApi.reportEvent("Game_Level", new HashMap<String, String>(), false);

        // The main-stream copy keeps the full name and the app key 1000001. The tunnel copy drops
        // the "YSDK_" prefix, uses StatModule.TUNNEL_APPKEY and carries the same params.
        UserAction.RecordedEvent main = only("YSDK_Game_Buy", false);
        assertTrue(main.realtime);
        assertTrue(main.success);
        assertEquals("sword", main.params.get("item"));
        assertEquals("1000001", main.appKey);
        UserAction.RecordedEvent tunnel = only("Game_Buy", true);
        assertEquals(StatModule.TUNNEL_APPKEY, tunnel.appKey);
        assertEquals("sword", tunnel.params.get("item"));
        assertFalse(only("Game_Level", false).realtime);

        HashMap<String, String> tlog = new HashMap<String, String>();
        tlog.put("vip", "2");
        // Times and level go in as longs and come out as decimal strings, e.g. 35L as "35". The
        // tlog entries such as vip are merged into the same params, next to ret "0", and the event
        // is realtime.
        YSDKApi.reportGameRoleInfo("z1", "Zone One", "r9", "Hero", 1600000000L, 35L, 1600000100L, tlog);
        UserAction.RecordedEvent role = only("YSDK_User_Role_Info", false);
        assertEquals("z1", role.params.get("zoneId"));
        assertEquals("Zone One", role.params.get("zoneName"));
        assertEquals("r9", role.params.get("roleId"));
        assertEquals("Hero", role.params.get("roleName"));
        assertEquals("1600000000", role.params.get("roleCTime"));
        assertEquals("35", role.params.get("roleLevel"));
        assertEquals("1600000100", role.params.get("roleLevelMTime"));
        assertEquals("2", role.params.get("vip"));
        assertEquals("0", role.params.get("ret"));
        assertTrue(role.realtime);
    }

    @Test
    public void coldLaunchOnceThenWarmLaunchAfterAMinuteInBackground() throws Exception {
        // The first start and resume must give exactly one launch event, with launchType cold and
        // event_type media.
        controller.start().resume();
        assertEquals("cold", only("YSDK_System_Launch", false).params.get("launchType"));
        assertEquals("media", only("YSDK_System_Launch", false).params.get("event_type"));

        // A short trip to the background is no new launch.
        controller.pause().stop().restart().resume();
        // Still one launch after the pause, stop, restart and resume, since lastStopTime was not
        // moved back.
        assertEquals(1, events("YSDK_System_Launch", false).size());

        controller.pause().stop();
        LaunchTracker tracker = tracker();
        Field stop = LaunchTracker.class.getDeclaredField("lastStopTime");
        stop.setAccessible(true);
        // Moves lastStopTime back by 61 seconds, so this stop looks longer than a minute ago when
        // the next resume comes.
        stop.setLong(tracker, stop.getLong(tracker) - 61 * 1000L);
        controller.restart().resume();
        List<UserAction.RecordedEvent> launches = events("YSDK_System_Launch", false);
        assertEquals(2, launches.size());
        assertEquals("warm", launches.get(1).params.get("launchType"));
        // The tunnel copies, named without the prefix, number two as well: one per launch.
        assertEquals(2, events("System_Launch", true).size());
    }

    @Test
    public void playTimeIsReportedWhenTheDurationCounterFills() throws Exception {
        // onCreate registers this counter under "YSDKDuration"; assertNotNull fails early if it
        // was not registered.
        RetryCounter counter = ModuleRegistry.getInstance().find("YSDKDuration");
        assertNotNull(counter);
        Field start = counter.getClass().getDeclaredField("startTime");
        start.setAccessible(true);
        // Moving startTime back by 125 must yield a gameTime of 125 to 134 seconds; the upper
        // bound leaves room for the time the test itself takes.
        start.setLong(counter, start.getLong(counter) - 125);

        // tick is private, so it is invoked by reflection; one call is expected to report the play
        // time.
        Method tick = ModuleRegistry.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        tick.invoke(ModuleRegistry.getInstance());

        UserAction.RecordedEvent playTime = only("YSDK_Game_GameTime", false);
        long seconds = Long.parseLong(playTime.params.get("gameTime"));
        assertTrue("gameTime " + seconds, seconds >= 125 && seconds < 135);
        assertEquals("5", playTime.params.get("gameType"));
        assertNotNull(playTime.params.get("platform"));
        assertFalse(playTime.realtime);
        assertEquals(1, events("Game_GameTime", true).size());
    }

    /**
     * On a count other than one, the failure message lists every recorded event, so a wrong name
     * or tunnel flag shows what was actually recorded.
     */
    private UserAction.RecordedEvent only(String name, boolean tunnel) {
        List<UserAction.RecordedEvent> found = events(name, tunnel);
        assertEquals(name + " in " + UserAction.getRecordedEvents(), 1, found.size());
        return found.get(0);
    }

    /**
     * Keeps the recording order, so in the launch test get(1) is the second launch.
     */
    private static List<UserAction.RecordedEvent> events(String name, boolean tunnel) {
        List<UserAction.RecordedEvent> found = new ArrayList<UserAction.RecordedEvent>();
        for (UserAction.RecordedEvent event : UserAction.getRecordedEvents()) {
            if (event.name.equals(name) && event.tunnel == tunnel) {
                found.add(event);
            }
        }
        return found;
    }

    /**
     * The SDK keeps no handle the test can reach, so the tracker is found in Application's private
     * mActivityLifecycleCallbacks list; an AssertionError is thrown if none was registered.
     */
    private static LaunchTracker tracker() throws Exception {
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        for (Object callback : (List<?>) field.get(RuntimeEnvironment.getApplication())) {
            if (callback instanceof LaunchTracker) {
                return (LaunchTracker) callback;
            }
        }
        throw new AssertionError("no LaunchTracker registered");
    }
}
