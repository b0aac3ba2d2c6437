package com.tencent.ysdk.framework.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.ysdk.framework.YSDKFramework;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** jsb:// calls from a page are answered to the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * The browser type this test opens and finally checks with destroyBrowser.
     */
    private static final int TYPE = 4;

    private Activity activity;
    private BrowserView view;
    private android.webkit.WebView page;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        setFramework("appContext", activity.getApplicationContext());
        setFramework("currentActivity", activity);
        // Opens the window and its web view before any URL is loaded.
        BrowserHandle handle = BrowserManager.getOrCreate(TYPE, activity, 0, 0);
        handle.loadUrl("https://pages.example/page.html");
        Field field = BrowserHandle.class.getDeclaredField("view");
        field.setAccessible(true);
        view = (BrowserView) field.get(handle);
        page = (android.webkit.WebView) view.getWebView().getChildAt(0);
        // Drains the main looper so the load has run before the test sends any call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bridgeCallsAreAnsweredToThePage() throws Exception {
        JSONObject answer = call("jsb://getYSDKVersion/3/onVersion", "onVersion");
        assertEquals(0, answer.getInt("result"));
        assertEquals(3, answer.getInt("seqid"));
        assertEquals(YSDKFramework.getInstance().getVersion(), answer.getString("data"));

        // The content parameter carries the text to copy; the answer is awaited but not checked,
        // so that the get that follows sees the stored text.
        call("jsb://setClipboard/4/onSet?content=hello", "onSet");
        answer = call("jsb://getClipboard/5/onGet", "onGet");
        // Here data holds a JSON string, so it is parsed a second time to reach content.
        assertEquals("hello", new JSONObject(answer.getString("data")).getString("content"));

        // a method the bridge does not have is answered with -3
        assertEquals(-3, call("jsb://noSuchMethod/6/onFail", "onFail").getInt("result"));

        // closeWebView closes this window
        assertTrue(view.isAttachedToWindow());
        // Sent directly instead of through call(), because no answer is awaited.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://closeWebView/7/onClose");
        // Polls up to 500 times at 10 ms, about five seconds, draining the looper on each pass
        // since the close may finish on a later pass.
        for (int i = 0; i < 500 && view.isAttachedToWindow(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(view.isAttachedToWindow());
        // False because closeWebView has already removed the type-4 browser.
        assertFalse(BrowserManager.destroyBrowser(TYPE));
    }

    /** Sends the url as the page does and returns the object handed to the page's callback. */
    private JSONObject call(String url, String callback) throws Exception {
        ShadowWebView shadow = shadowOf(page);
        // The client must claim the jsb URL, so the WebView does not try to load it as a page.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, url));
        // The answer script has the form (function(){var f=window["name"];if(typeof
        // f==='function'){f(JSON);}})(), so the JSON is whatever lies between this prefix and the
        // fixed closing part.
        String prefix = "(function(){var f=window[\"" + callback + "\"];if(typeof f==='function'){f(";
        // The answer may arrive later, so the looper is drained and the last script checked every
        // 10 ms, for about five seconds in all.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadow.getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                // Cuts off the prefix and the seven characters of the closing part, leaving only
                // the JSON argument.
                return new JSONObject(script.substring(prefix.length(), script.length() - ");}})()".length()));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + url);
    }

    private static void setFramework(String name, Object value) throws Exception {
        Field field = YSDKFramework.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(YSDKFramework.getInstance(), value);
    }
}
