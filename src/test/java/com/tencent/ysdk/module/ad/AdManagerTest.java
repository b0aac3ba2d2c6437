/*
 * Runs one end-to-end ad scenario against a local backend. The SDK starts and requests its ad, a
 * QQ login through TestSdk succeeds, and the test polls the activity's windows until the ad image
 * has a drawable. The logins queue is passed to TestSdk.start, and TestSdk.next blocks on it until
 * the login result arrives. Teardown stops the server and destroys browser 2, then idles the main
 * looper so that queued UI work finishes.
 */
package com.tencent.ysdk.module.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The ad fetched at start (/ad/getadinfo) is shown in its window after the next interactive
 * login; a tap on it opens its action url in the browser and closes the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * TestSdk.start is given this queue, and TestSdk.next(logins) takes each login result from it
     * in order.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Static SDK state survives between tests in one run, so it is reset before anything
        // starts.
        TestSdk.resetSingletons();
        server = TestSdk.startBackend(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(activity, logins);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(2);
        TestSdk.idleMain();
    }

    @Test
    public void adFromStartIsShownAfterLoginAndTapOpensItsPage() throws Exception {
        // The ad request goes out during start, so the start-up requests are awaited before the ad
        // request is looked up.
        TestSdk.awaitStartRequests(server);
        assertNotNull(TestSdk.lastRequest(server, "/ad/getadinfo"));
        TestSdk.qqLogin(activity, "QQADS");
        assertEquals(0, TestSdk.next(logins).flag);

        ImageView image = null;
        // Polls up to 1000 times at 10 ms, which is about 10 s of sleeping. Each round idles the
        // main looper so posted UI work runs, and the loop ends once the image view exists and has
        // a drawable.
        for (int i = 0; i < 1000 && (image == null || image.getDrawable() == null); i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            image = (ImageView) TestSdk.windowView(activity, "com_tencent_ysdk_ad_imageView");
        }
        assertNotNull("ad image not loaded", image.getDrawable());
        // The root view is kept so that, after the tap, the ad's whole window can be checked as
        // detached.
        View ad = image.getRootView();

        image.performClick();
        // Idling runs the work the click posts, so the ad window is removed before the check.
        TestSdk.idleMain();
        assertFalse(ad.isAttachedToWindow());
        TestSdk.awaitPage(activity, Config.readConfig("YSDK_URL", "") + "/page/ad.html");
    }
}
