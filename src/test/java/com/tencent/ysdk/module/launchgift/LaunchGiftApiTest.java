package com.tencent.ysdk.module.launchgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserInterface;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * W5: a launch from the store app sets the flag; showLaunchGiftView opens the gift page (the
 * immersive icon menu's "launchGift" entry) in the browser; the page's jsb://notifyLaunchGift
 * reaches the game's OnLaunchGiftListener.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGiftApiTest {

    private Activity activity;
    private BackendServer server;
    private List<Object> listeners;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.initFramework(activity.getApplicationContext());
        TestSdk.setField(YSDKFramework.getInstance(), "currentActivity", activity);
        // the gift page is an entry of the immersive icon's menu, switched on in the game's ysdkconf.ini
        ((Properties) TestSdk.getStatic(Config.class, "props")).setProperty("YSDK_IMMERSIVE_ICON_SWITCH", "true");
        // the user module (a later issue) stands in as its login record: a QQ login
        final UserLoginRet login = new UserLoginRet(0, 0, "", 1);
        login.open_id = "qqopenid";
        UserToken accessToken = new UserToken();
        accessToken.type = 1;
        accessToken.value = "atk1";
        login.token.add(accessToken);
        TestSdk.setField(UserApi.getInstance(), "userInterface", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserInterface.class}, (proxy, method, args) -> "getLoginRecord".equals(method.getName()) ? login : null));
        listeners = new ArrayList<Object>(UserApi.getInnerLoginListener());
        resetModules();
        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(1);
        shadowOf(Looper.getMainLooper()).idle();
        UserApi.getInnerLoginListener().retainAll(listeners);
        TestSdk.setField(UserApi.getInstance(), "userInterface", null);
        resetModules();
        Config.init();
    }

    @Test
    public void launchFromStoreOpensTheGiftPageAndThePageTellsTheListener() throws Exception {
        YSDKFramework.getInstance().handleIntent(new Intent().putExtra("INTENT_LAUNCH_FROM_YYB", true));
        assertTrue(LaunchGiftApi.getInstance().checkLaunchGift());

        // loaded at start; after the login the user module tells the inner listeners
        ModuleManager.getInstance().getModule("immersiveIcon");
        for (Object listener : UserApi.getInnerLoginListener()) {
            if (!listeners.contains(listener)) {
                ((UserLoginListener) listener).OnLoginNotify(UserApi.getInstance().getLoginRecord());
            }
        }

        final BlockingQueue<String> gifts = new LinkedBlockingQueue<String>();
        LaunchGiftApi.getInstance().setGameUID("role1");
        LaunchGiftApi.getInstance().regOnLaunchGiftListener(new OnLaunchGiftListener() {
            @Override
            public void notifyLaunchGift(int resultCode, String resultMsg, String data) {
                gifts.add(resultCode + " " + resultMsg + " " + data);
            }
        });
        LaunchGiftApi.getInstance().showLaunchGiftView();
        assertFalse(LaunchGiftApi.getInstance().checkLaunchGift());

        String giftPage = Config.readConfig("YSDK_URL", "") + "/page/launchGift.html";
        android.webkit.WebView page = null;
        for (int i = 0; i < 1000 && (page == null || !giftPage.equals(shadowOf(page).getLastLoadedUrl())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            page = page();
        }
        assertNotNull("no browser window", page);
        assertEquals(giftPage, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "jsb://notifyLaunchGift/1/onGift?resultCode=0&resultMsg=ok&data=gift1");
        assertEquals("0 ok gift1", gifts.poll(10, TimeUnit.SECONDS));
    }

    /** The page of the browser window over the activity, or null. */
    private android.webkit.WebView page() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            View webView = view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_webView"));
            if (view.isAttachedToWindow() && webView != null) {
                return (android.webkit.WebView) ((WebView) webView).getChildAt(0);
            }
        }
        return null;
    }

    /** Drops the launch gift and immersive icon modules, so they load again with this test's config. */
    private static void resetModules() throws Exception {
        TestSdk.setStatic(LaunchGiftApi.class, "instance", null);
        TestSdk.setStatic(ImmersiveIconApi.class, "instance", null);
        ((Map<?, ?>) TestSdk.getField(ModuleManager.getInstance(), "modules")).keySet()
                .removeAll(Arrays.asList("launchGift", "immersiveIcon"));
    }
}
