package com.tencent.ysdk.module.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * W4: the ad fetched at start (/ad/getadinfo) is shown in its window after the next interactive
 * login; a tap on it opens its action url in the browser and closes the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;
    private BackendServer server;
    private List<Object> listeners;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.initFramework(activity.getApplicationContext());
        TestSdk.setField(YSDKFramework.getInstance(), "currentActivity", activity);
        listeners = new ArrayList<Object>(UserApi.getInnerLoginListener());
        // a fresh AdManager, which registers its login listener again
        TestSdk.setStatic(AdManager.class, "instance", null);
        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(2);
        idle();
        UserApi.getInnerLoginListener().retainAll(listeners);
        TestSdk.setStatic(AdManager.class, "instance", null);
    }

    @Test
    public void adFromStartIsShownAfterLoginAndTapOpensItsPage() throws Exception {
        AdManager.getInstance().loadAdInfo();

        // AdManager registers its login listener once a usable ad has arrived
        UserLoginListener adListener = null;
        for (int i = 0; i < 1000 && adListener == null; i++) {
            for (Object listener : UserApi.getInnerLoginListener()) {
                if (!listeners.contains(listener)) {
                    adListener = (UserLoginListener) listener;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull("no ad listener", adListener);
        assertEquals("/ad/getadinfo", server.requests().get(0).path);

        // an interactive login, told to the inner listeners the way the user module tells them
        UserLoginRet login = new UserLoginRet(0, 0, "", 1);
        login.setLoginType(UserLoginRet.LOGIN_TYPE_AUTH);
        adListener.OnLoginNotify(login);
        idle();

        View ad = window("com_tencent_ysdk_ad_imageView");
        assertNotNull("no ad window", ad);
        ImageView image = (ImageView) ad.findViewById(ResourceUtil.getId("com_tencent_ysdk_ad_imageView"));
        for (int i = 0; i < 1000 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("ad image not loaded", image.getDrawable());
        assertTrue(ad.isAttachedToWindow());

        image.performClick();
        idle();

        assertFalse(ad.isAttachedToWindow());
        View browser = window("com_tencent_ysdk_icon_webView");
        assertNotNull("no browser window", browser);
        WebView webView = (WebView) browser.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_webView"));
        android.webkit.WebView page = (android.webkit.WebView) webView.getChildAt(0);
        assertEquals(Config.readConfig("YSDK_URL", "") + "/page/ad.html", shadowOf(page).getLastLoadedUrl());
    }

    /** The window over the activity that holds a view of this id. */
    private View window(String childId) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.isAttachedToWindow() && view.findViewById(ResourceUtil.getId(childId)) != null) {
                return view;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
