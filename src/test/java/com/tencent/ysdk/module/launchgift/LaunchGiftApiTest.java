/*
 * Follows the launch gift flow. An intent flagged as a store launch sets the gift flag, a QQ login
 * follows, and showLaunchGiftView clears the flag and opens the gift page. The test then hands the
 * page's web view client a jsb url and expects its query values to reach the registered listener.
 * The immersive icon switch is set after start and both modules are dropped before the immersive
 * icon module is loaded again, so the gift entry exists. Teardown drops them again and reloads the
 * config.
 */
package com.tencent.ysdk.module.launchgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A launch from the store app sets the flag; after a QQ login, showLaunchGiftView opens the
 * gift page (the immersive icon menu's "launchGift" entry) in the browser; the page's
 * jsb://notifyLaunchGift reaches the game's OnLaunchGiftListener.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGiftApiTest {

    /**
     * TestSdk.start is given this queue, and TestSdk.next takes the login result from it.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        TestSdk.resetSingletons();
        server = TestSdk.startBackend(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(activity, logins);
        // the gift page is an entry of the immersive icon's menu, switched on in the game's ysdkconf.ini
        ((Properties) TestSdk.getStatic(Config.class, "props")).setProperty("YSDK_IMMERSIVE_ICON_SWITCH", "true");
        resetModules();
        // getModule loads the immersive icon module anew, now with the switch set to true.
        ModuleManager.getInstance().getModule("immersiveIcon");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(1);
        TestSdk.idleMain();
        resetModules();
        Config.init();
    }

    @Test
    public void launchFromStoreOpensTheGiftPageAndThePageTellsTheListener() throws Exception {
        // The INTENT_LAUNCH_FROM_YYB extra set to true is what makes checkLaunchGift report a
        // pending gift.
        YSDKApi.handleIntent(new Intent().putExtra("INTENT_LAUNCH_FROM_YYB", true));
        assertTrue(LaunchGiftApi.getInstance().checkLaunchGift());
        TestSdk.qqLogin(activity, "QQGIFT");
        assertEquals(0, TestSdk.next(logins).flag);

        final BlockingQueue<String> gifts = new LinkedBlockingQueue<String>();
        LaunchGiftApi.getInstance().setGameUID("role1");
        LaunchGiftApi.getInstance().regOnLaunchGiftListener(new OnLaunchGiftListener() {
            @Override
            public void notifyLaunchGift(int resultCode, String resultMsg, String data) {
                // Each notification is queued as code, message and data joined by single spaces.
                gifts.add(resultCode + " " + resultMsg + " " + data);
            }
        });
        LaunchGiftApi.getInstance().showLaunchGiftView();
        // Showing the view consumes the flag, so a second check is false.
        assertFalse(LaunchGiftApi.getInstance().checkLaunchGift());

        android.webkit.WebView page = TestSdk.awaitPage(activity, Config.readConfig("YSDK_URL", "") + "/page/launchGift.html");
        // Calling shouldOverrideUrlLoading directly plays the page navigating to the jsb url. Its
        // resultCode, resultMsg and data query values become the listener's three arguments.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "jsb://notifyLaunchGift/1/onGift?resultCode=0&resultMsg=ok&data=gift1");
        // For this url the queued text is 0 ok gift1, which is the three query values in order.
        assertEquals("0 ok gift1", TestSdk.next(gifts));
    }

    /** Drops the launch gift and immersive icon modules, so they load again with this test's config. */
    private static void resetModules() throws Exception {
        // Nulling both instances and removing both keys from the module map makes getInstance and
        // getModule build them again.
        TestSdk.setStatic(LaunchGiftApi.class, "instance", null);
        TestSdk.setStatic(ImmersiveIconApi.class, "instance", null);
        ((Map<?, ?>) TestSdk.getField(ModuleManager.getInstance(), "modules")).keySet()
                .removeAll(Arrays.asList("launchGift", "immersiveIcon"));
    }
}
