/*
 * Opens the same page four times through UrlRouter with browser type 2 and closes the window a
 * different way each round. The four ways are the close button after an error page and refresh, a
 * click on the view itself, the back key, and BrowserManager.destroyBrowser. Each round takes the
 * handle BrowserManager holds for type 2, attaches a listener, and reaches the private BrowserView
 * by reflection to drive it. After the main looper drains, the view must be detached, the listener
 * must have been called and the view must have dropped its web view.
 */
package com.tencent.ysdk.framework.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.router.UrlRouter;
import com.tencent.ysdk.libware.res.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** A page opened through UrlRouter shows in a window over the game and each close path removes it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserWindowTest {

    private static final String URL = "https://pages.example/page.html";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window the
        // browser view can attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The browser reads its context and current activity from the framework singleton, so both
        // are set before any window opens.
        setFramework("appContext", activity.getApplicationContext());
        setFramework("currentActivity", activity);
    }

    @Test
    public void pageOpensInAWindowAndEveryClosePathRemovesIt() throws Exception {
        // closeType 1 to 4 picks one close path per round, and the same type-2 page is opened
        // again in each round.
        for (int closeType = 1; closeType <= 4; closeType++) {
            UrlRouter.openUrlWithType(activity, URL, 2);
            // Takes the type-2 handle for the window UrlRouter just opened, so the listener and
            // view belong to the window on screen.
            BrowserHandle handle = BrowserManager.getOrCreate(2, activity, 0, 0);
            // An array, so the anonymous listener can change it.
            final boolean[] closed = {false};
            handle.setListener(new BrowserHandle.Listener() {
                @Override
                public void onEvent() {
                    closed[0] = true;
                }
            });
            BrowserView view = viewOf(handle);
            WebView webView = view.getWebView();
            // The SDK WebView holds an android.webkit.WebView as its first child, and that child's
            // shadow records loads and holds the WebViewClient.
            android.webkit.WebView page = (android.webkit.WebView) webView.getChildAt(0);
            // Runs the tasks queued on the main looper before the load and the attachment are
            // checked.
            idle();
            assertEquals(URL, shadowOf(page).getLastLoadedUrl());
            assertTrue(view.isAttachedToWindow());

            if (closeType == 1) {
                // a load error shows the error page; its refresh button brings the page back
                shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", URL);
                View errorPage = view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_errorpage"));
                assertEquals(View.VISIBLE, errorPage.getVisibility());
                // The refresh button must hide the error page and show the web view again before
                // the close button is tried.
                errorPage.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_fresh_btn")).performClick();
                assertEquals(View.GONE, errorPage.getVisibility());
                assertEquals(View.VISIBLE, webView.getVisibility());

                view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_h5_xx")).performClick();
            } else if (closeType == 2) {
                view.performClick(); // a tap outside the page area
            } else if (closeType == 3) {
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                // True here because a type-2 browser is open; JsBridgeTest expects false once its
                // window has already closed.
                assertTrue(BrowserManager.destroyBrowser(2));
            }
            // Drains the main looper so any queued part of the close has run before the checks.
            idle();

            assertFalse("close " + closeType, view.isAttachedToWindow());
            assertTrue("close " + closeType, closed[0]);
            // A closed view keeps no web view.
            assertNull(view.getWebView());
        }
    }

    private static BrowserView viewOf(BrowserHandle handle) throws Exception {
        // The handle keeps its BrowserView in a private field named view, and reading it gives the
        // test the real widget tree.
        Field field = BrowserHandle.class.getDeclaredField("view");
        field.setAccessible(true);
        return (BrowserView) field.get(handle);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setFramework(String name, Object value) throws Exception {
        // Writes a private field of the framework singleton by reflection.
        Field field = YSDKFramework.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(YSDKFramework.getInstance(), value);
    }
}
