/*
 * Robolectric tests that drive YSDKApi as a game would, against a local backend started at the
 * ini's YSDK_URL. Before each test, setUp clears the framework and module-manager singletons,
 * builds an activity and clears the recorded analytics events. Each test then calls onCreate and
 * checks config values, loaded modules, recorded events, lifecycle effects, platform app detection
 * or self-check toasts. The backend's traffic is observed through the server's request list.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK started and driven through the public facade, as a game does. */
@RunWith(RobolectricTestRunner.class)
public class YSDKApiTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps our singletons between tests: start each test from a fresh SDK.
        TestSdk.setStatic(YSDKFramework.class, "instance", null);
        TestSdk.setStatic(ModuleManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Events recorded by earlier tests would otherwise satisfy the eventNames checks.
        UserAction.clearRecordedEvents();
        // startBackend also sets nativeLibraryDir, so it has to run before onCreate.
        server = TestSdk.startBackend(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startUpReadsConfigLoadsModulesAndPullsCloudSettings() throws Exception {
        YSDKApi.onCreate(activity);
        YSDKFramework framework = YSDKFramework.getInstance();
        // These values come from the game configuration that onCreate reads.
        assertEquals("1000001", framework.getQqAppId());
        assertEquals("wx0000000000000001", framework.getWxAppId());
        assertEquals("1000001", framework.getOfferId());
        assertNotNull(ModuleManager.getInstance().getModule("stat"));
        assertTrue((Boolean) TestSdk.getField(framework, "sdkInitialized"));
        assertTrue(eventNames().contains("YSDK_System_Init"));
        assertTrue(eventNames().contains("YSDK_System_Fix"));
        // The cloud settings request is sent in the background; waitForPath polls the server for
        // about 5 s.
        assertTrue(waitForPath("/cloud/settings"));
    }

    @Test
    public void lifecycleAndIntentsReachTheFramework() throws Exception {
        YSDKApi.onCreate(activity);
        // The duration counter exists only while the activity is started: onStop removes it and
        // onRestart registers it again.
        assertNotNull(ModuleRegistry.getInstance().find("YSDKDuration"));
        YSDKApi.onPause(activity);
        assertTrue(YSDKFramework.getInstance().getLastPauseTime() > 0);
        YSDKApi.onStop(activity);
        assertNull(ModuleRegistry.getInstance().find("YSDKDuration"));
        YSDKApi.onRestart(activity);
        assertNotNull(ModuleRegistry.getInstance().find("YSDKDuration"));
        YSDKApi.onResume(activity);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        YSDKApi.handleIntent(intent);
        // handleIntent sets the intent on the current activity, which is checked here by identity.
        assertSame(intent, activity.getIntent());
        YSDKApi.onActivityResult(1, Activity.RESULT_OK, null);

        YSDKApi.onDestroy(activity);
        // onDestroy drops the framework's reference to the activity.
        assertNull(YSDKFramework.getInstance().getCurrentActivity());
    }

    @Test
    public void versionChannelAndPlatformApps() throws Exception {
        YSDKApi.onCreate(activity);
        assertEquals("1.6.0", YSDKApi.getVersion());
        // The test APK carries no channel block or comment, so assets/channel.ini gives it.
        assertEquals("10000144", YSDKApi.getChannelId());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "8.9.0";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        // Installing a package under the QQ app's name makes QQ count as installed and reports its
        // versionName; WX is not installed, so its version is the empty string.
        assertTrue(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        assertEquals("8.9.0", YSDKApi.getPlatformAppVersion(ePlatform.QQ));
        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.WX));
        assertEquals("", YSDKApi.getPlatformAppVersion(ePlatform.WX));
    }

    @Test
    public void selfCheckInTestModeReportsWhatTheManifestLacks() throws Exception {
        YSDKApi.onCreate(activity);
        // Test mode is switched on by reflection after onCreate; the self-check's findings are
        // then checked as toasts.
        TestSdk.setField(YSDKFramework.getInstance(), "testMode", true);
        // The game's launch activity, declared without the configChanges and launchMode it needs.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher activity must be both registered and given a MAIN/LAUNCHER filter for the
        // check to find and inspect it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ModuleManager.getInstance().runSelfCheck();
        // Idling the main looper lets work posted to it, the toasts included, run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = "YSDK配置自检发现配置错误,请结合日志进一步分析 \nYSDK Error: ";
        assertTrue(ShadowToast.showedToast(prefix + "Missing Android Permission android.permission.SYSTEM_ALERT_WINDOW"));
        assertTrue(ShadowToast.showedToast(prefix + "AndroidMainfest: the configChanges of "
                + Activity.class.getName() + " must be orientation|screenSize|keyboardHidden"));
        // This finding quotes the configured YSDK_URL, which here is the local server's address.
        assertTrue(ShadowToast.showedToast(prefix + "ysdkconf.ini: the YSDK_URL config is bad, u are usring:"
                + Config.readConfig("YSDK_URL", "")));
    }

    /**
     * Names of the analytics events recorded since setUp cleared them.
     */
    private List<String> eventNames() {
        List<String> names = new ArrayList<String>();
        for (UserAction.RecordedEvent event : UserAction.getRecordedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    /**
     * Polls the request list 50 times at 100 ms intervals, about 5 s, and returns true on the
     * first request with exactly this path.
     */
    private boolean waitForPath(String path) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (BackendServer.Request request : server.requests()) {
                if (path.equals(request.path)) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
