/*
 * Drives the share module as a game would, with QQ and WeChat registered as installed and a local
 * backend serving uploads and images. Each test starts a share through ShareApi, YSDKApi or a JS
 * bridge URL. It then polls the Robolectric shadows for the result: the intent started for QQ, the
 * intent the application started for WeChat, the share panel window or the browser page. Results
 * come back through YSDKApi.onActivityResult, YSDKApi.handleIntent or bridge URLs. They are
 * checked as strings on the results queue or as JSON handed to the page. setUp and tearDown clear
 * the module singletons so that no test sees another test's ShareApi or windows.
 */
package com.tencent.ysdk.module.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.WXShareSender;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.wx.WXUserManager;
import com.tencent.ysdk.stub.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screenshot and link shares driven through ShareApi/YSDKApi and a page's JS bridge, as a game does. */
@RunWith(RobolectricTestRunner.class)
public class ShareApiTest {

    /**
     * Login results from TestSdk.start; the qqLogin helper takes one from this queue.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    /** "success 7000 QQFriend" etc., as the game's ShareCallBack is told. */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private BackendServer server;
    private Activity activity;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps our singletons between tests: start from a fresh SDK and fresh DBs.
        TestSdk.resetSingletons();
        // Clears the instance fields of the share, icon and message-box classes listed in the
        // resetSingletons helper below.
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The QQ and WeChat packages are registered with the shadow package manager so the SDK
        // finds both apps installed.
        installApp(Tencent.QQ_PACKAGE);
        installApp("com.tencent.mm");
        server = TestSdk.startBackend(app);
        TestSdk.start(activity, logins);
        // The backend address; thumbnails are given as URLs under it so the backend serves them.
        baseUrl = Config.readConfig("YSDK_URL", "");
        // Each callback becomes one string of kind, retCode and shareType, so a test can compare a
        // whole result in one assertEquals.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet ret) {
                results.add("success " + ret.retCode + " " + ret.shareType);
            }

            @Override
            public void onError(ShareRet ret) {
                results.add("error " + ret.retCode + " " + ret.shareType);
            }

            @Override
            public void onCancel(ShareRet ret) {
                results.add("cancel " + ret.retCode + " " + ret.shareType);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Browser 1 is the one pageShareIsALinkShareAnsweredToThePage opens; the main looper is
        // idled afterwards so any work the destroy left there runs before the singletons are
        // cleared.
        BrowserManager.destroyBrowser(1);
        TestSdk.idleMain();
        // the modules loaded here leave no singleton to the next tests
        resetSingletons();
        // Config.init is called again because theCapturerIsTakenWhileSharingIsSwitchedOff changes
        // a setting in Config's props.
        Config.init();
    }

    @Test
    public void capturerAndCallbackAreTheGames() throws Exception {
        // Collects the name of the thread each capture runs on.
        final BlockingQueue<String> threads = new LinkedBlockingQueue<String>();
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap capture() {
                threads.add(Thread.currentThread().getName());
                return picture();
            }
        });
        ShareApi.getInstance().captureScreen();
        // Waits up to ten seconds; null here means the game's capturer was never called.
        String thread = threads.poll(10, TimeUnit.SECONDS);
        assertNotNull("the game's capturer was not asked", thread);
        // The capture must not run on the main looper's thread.
        assertTrue(!thread.equals(Looper.getMainLooper().getThread().getName()));

        // A link share follows to check that the callback registered in setUp still receives
        // results; RESULT_OK with an empty intent is expected to arrive as 7000.
        ShareApi.getInstance().shareURLToQQFriend(baseUrl + "/img/thumb.png", "https://game.example/a", "t", "d", "e");
        startedForResult();
        YSDKApi.onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK, new Intent());
        assertEquals("success 7000 QQFriendURL", TestSdk.next(results));
    }

    @Test
    public void screenshotAndGamePictureOpenThePanel() throws Exception {
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap capture() {
                return picture();
            }
        });
        ShareApi.getInstance().captureScreen();
        View panel = waitForPanel();
        // Each of the five buttons must be visible and laid out with a width above zero.
        for (String button : new String[] {"bbs", "wx", "wx_time_line", "qq", "qzone"}) {
            assertEquals(button, View.VISIBLE, button(panel, button).getVisibility());
            assertTrue(button + " fits the upright screen", button(panel, button).getWidth() > 0);
        }
        // Clicking the panel's root view, not a button, must take the window away, so panel() then
        // finds none.
        panel.performClick();
        assertNull("a tap outside keeps the panel", panel());

        // With a picture from the game instead of a screenshot, the panel must hide the bbs button
        // while the qq button stays.
        ShareApi.getInstance().share(picture(), "Game", "title", "ext");
        panel = waitForPanel();
        assertEquals(View.GONE, button(panel, "bbs").getVisibility());
        assertEquals(View.VISIBLE, button(panel, "qq").getVisibility());

        // the game's activity made anew: the panel goes over the new one
        panel.performClick();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // YSDKApi.onCreate with the second activity is what must make later panels use that
        // activity as their context.
        YSDKApi.onCreate(second);
        ShareApi.getInstance().share(picture(), "Game", "title", "ext");
        assertSame(second, waitForPanel().getContext());
    }

    @Test
    public void imageSharesUploadThenHandTheImageToQQAndWX() throws Exception {
        qqLogin("QQSHARE1");
        // After a QQ login the picture is uploaded before QQ is started, and the upload must name
        // the share type and the logged-in openid.
        ShareApi.getInstance().shareToQQFriend(picture(), "Game", "title", "ext");
        Intent qq = startedForResult();
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
        BackendServer.Request upload = lastRequest("/share/upload");
        assertEquals("QQFriend", upload.param("share_type"));
        assertEquals("QQSHARE1", upload.param("openid"));
        // QQ gets the url the uploaded picture is served at
        assertArrayEquals(png(picture()), fetch(qq.getStringExtra("imageUrl")));

        // WeChat is expected to get image media and scene 0 for a friend share; the timeline share
        // in linkSharesGoToQQAndWX expects scene 1.
        ShareApi.getInstance().shareToWXFriend(picture(), "Game", "title", "ext");
        Intent wx = startedByApp();
        assertEquals("image", wx.getStringExtra("wx_media_type"));
        assertEquals(0, wx.getIntExtra("wx_scene", -1));
        assertTrue(wx.getByteArrayExtra("wx_image_data").length > 0);
        // WeChat gets the picture downloaded again from the url the upload answered
        List<BackendServer.Request> requests = server.requests();
        BackendServer.Request upload2 = lastRequest("/share/upload");
        assertEquals("WXFriend", upload2.param("share_type"));
        assertTrue(requests.indexOf(lastRequest("/share/img/")) > requests.indexOf(upload2));
    }

    @Test
    public void linkSharesGoToQQAndWX() throws Exception {
        // QZone receives the thumbnail URL as a string list under imageUrl, while the page URL
        // goes in targetUrl.
        ShareApi.getInstance().shareURLToQZone(baseUrl + "/img/thumb.png", "https://game.example/page", "t", "d", "e");
        Intent qzone = startedForResult();
        assertEquals(Tencent.ACTION_SHARE_TO_QZONE, qzone.getAction());
        assertEquals("https://game.example/page", qzone.getStringExtra("targetUrl"));
        assertEquals(Arrays.asList(baseUrl + "/img/thumb.png"), qzone.getStringArrayListExtra("imageUrl"));

        ShareApi.getInstance().shareURLToWXTimeline(baseUrl + "/img/thumb.png", "https://game.example/page", "t", "d", "e");
        Intent wx = startedByApp();
        assertEquals("webpage", wx.getStringExtra("wx_media_type"));
        assertEquals("https://game.example/page", wx.getStringExtra("wx_webpage_url"));
        assertEquals(1, wx.getIntExtra("wx_scene", -1));
        // The thumbnail reaches WeChat as bytes rather than as a URL.
        assertTrue(wx.getByteArrayExtra("wx_thumb_data").length > 0);
    }

    @Test
    public void resultsReachTheGameThroughOnActivityResultAndHandleIntent() throws Exception {
        ShareApi.getInstance().shareURLToQQFriend(baseUrl + "/img/thumb.png", "https://game.example/a", "t", "d", "e");
        startedForResult();
        // A cancelled QQ result is expected as 8001, and an OK result carrying error code -6 is
        // expected as 8002.
        YSDKApi.onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals("cancel 8001 QQFriendURL", TestSdk.next(results));
        YSDKApi.onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6));
        assertEquals("error 8002 QQFriendURL", TestSdk.next(results));

        ShareApi.getInstance().shareURLToWXFriend(baseUrl + "/img/thumb.png", "https://game.example/a", "t", "d", "e");
        // The transaction id WeChat was given is echoed in each answer; the same id is answered
        // three times, and each answer must still be delivered, with 0, -2 and -3 mapping to 7000,
        // 7001 and 7003.
        String transaction = startedByApp().getStringExtra("wx_transaction");
        YSDKApi.handleIntent(wxAnswer(transaction, 0));
        assertEquals("success 7000 WXFriendURL", TestSdk.next(results));
        YSDKApi.handleIntent(wxAnswer(transaction, -2));
        assertEquals("cancel 7001 WXFriendURL", TestSdk.next(results));
        YSDKApi.handleIntent(wxAnswer(transaction, -3));
        assertEquals("error 7003 WXFriendURL", TestSdk.next(results));
    }

    @Test
    public void bbsButtonOpensTheForumPageWithTheUploadedImage() throws Exception {
        qqLogin("QQBBS1");
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap capture() {
                return picture();
            }
        });
        ShareApi.getInstance().captureScreen();
        // The bbs button must upload the screenshot with share type BBS and open the forum page in
        // a browser window, which is polled for like the panel.
        button(waitForPanel(), "bbs").performClick();
        android.webkit.WebView page = null;
        for (int i = 0; i < 1000 && page == null; i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            page = page();
        }
        assertNotNull("no forum page", page);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("community/index.html"));
        assertEquals("BBS", lastRequest("/share/upload").param("share_type"));

        JSONObject image = new JSONObject(call(page, "jsb://getShareImage/1/onImage", "onImage").getString("data"));
        assertArrayEquals(png(picture()), Base64.decode(image.getString("image"), Base64.DEFAULT));
        // Forum results come back as bridge URLs: success gives 7000, error gives 8004 and cancel
        // gives 8003, each reaching the game's callback as a BBS share.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://onBbsSuccess/2/onPosted");
        assertEquals("success 7000 BBS", TestSdk.next(results));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://onBbsError/3/onPosted?sp=1&errMsg=x");
        assertEquals("error 8004 BBS", TestSdk.next(results));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://onBbsCancel/4/onPosted");
        assertEquals("cancel 8003 BBS", TestSdk.next(results));
    }

    @Test
    public void pageShareIsALinkShareAnsweredToThePage() throws Exception {
        // Browser 1 is opened directly with a page from the backend; the loop idles up to 500
        // times without sleeping until the page window appears.
        BrowserManager.getOrCreate(1, activity, 0, 0).loadUrl(baseUrl + "/page/share.html");
        android.webkit.WebView page = null;
        for (int i = 0; i < 500 && page == null; i++) {
            TestSdk.idleMain();
            page = page();
        }
        // pageURL is percent-encoded and must reach QQ decoded as targetUrl; extInfo h5 must come
        // back in the page's answer.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://shareToQQFriend/5/onShared?thumbURL="
                + baseUrl + "/img/thumb.png&pageURL=https%3A%2F%2Fgame.example%2Fh5&title=t&description=d&extInfo=h5");
        Intent qq = startedForResult();
        assertEquals("https://game.example/h5", qq.getStringExtra("targetUrl"));
        YSDKApi.onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK, new Intent());

        // The answer carries seqid 5, taken from the bridge URL, and a data string holding the
        // share result fields.
        JSONObject answer = answer(page, "onShared");
        assertEquals(5, answer.getInt("seqid"));
        JSONObject ret = new JSONObject(answer.getString("data"));
        assertEquals("QQFriendURL", ret.getString("shareType"));
        assertEquals(7000, ret.getInt("retCode"));
        assertEquals("h5", ret.getString("extInfo"));
        // the game's own callback still hears of shares
        assertEquals("success 7000 QQFriendURL", TestSdk.next(results));
    }

    @Test
    public void aPictureThatCannotBeReadIsNotSentToWeChat() throws Exception {
        // the picture to share is gone before WeChat's turn comes; as on a device, it decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // This test does not create the file named here.
        File missing = new File(activity.getCacheDir(), "game.png");
        // The sender is driven directly instead of through ShareApi, using the WeChat API object
        // from WXUserManager.
        WXShareSender sender = new WXShareSender(WXUserManager.getInstance().getWXApi());
        sender.shareImageToWXFriend(missing, "Game", "title");
        sender.shareImageToWXTimeline(missing, "Game", "title");
        Application app = RuntimeEnvironment.getApplication();
        // Drains every intent the application started; the test passes if none went to the WeChat
        // package, including when nothing was started at all.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue("WeChat was started", !"com.tencent.mm".equals(started.getPackage()));
        }
    }

    @Test
    public void theCapturerIsTakenWhileSharingIsSwitchedOff() throws Exception {
        // the game's ysdkconf.ini switches sharing off
        ((Properties) TestSdk.getStatic(Config.class, "props")).setProperty("YSDK_SHARE_SWITCH", "false");
        resetSingletons();
        ((Map<?, ?>) TestSdk.getField(ModuleManager.getInstance(), "modules")).remove("share");
        ShareApi.getInstance().setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap capture() {
                return picture();
            }
        });
        ShareApi.getInstance().captureScreen();
        // One idle of the main looper gives any panel the chance to appear before the check.
        TestSdk.idleMain();
        assertNull("a share panel while sharing is off", panel());
    }

    private static Bitmap picture() {
        // The picture is 64 by 48 and a single colour, so every call yields an equal picture and
        // png() output can be compared byte for byte.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new java.net.URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1, keeping only the n bytes each read
        // filled.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void qqLogin(String openId) throws Exception {
        TestSdk.qqLogin(activity, openId);
        // flag 0 marks the successful login that the share tests need before they upload with an
        // openid.
        assertEquals(0, TestSdk.next(logins).flag);
    }

    /** WeChat's answer, handed to the game as its launch intent's extras. */
    private Intent wxAnswer(String transaction, int errCode) {
        // Built as an intent to the game's activity class with WeChat's answer fields as extras;
        // errCode selects success, cancel or error.
        return new Intent(activity, Activity.class).putExtra("wx_callback", "onResp")
                .putExtra("wx_errCode", errCode).putExtra("wx_errStr", "").putExtra("wx_transaction", transaction);
    }

    /** The intent the QQ stand-in started for result. */
    private Intent startedForResult() throws Exception {
        ShadowActivity.IntentForResult started = null;
        // getNextStartedActivityForResult takes the intent off the queue, so each call sees only a
        // newer start; the wait is up to 1000 tries at 10 ms.
        for (int i = 0; i < 1000 && started == null; i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the QQ app was not started", started);
        return started.intent;
    }

    /** The intent the WeChat stand-in started (from the application context; QQ's are passed over). */
    private Intent startedByApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            // Each non-WeChat intent is consumed and dropped, so a QQ start in between does not
            // block the search.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && "com.tencent.mm".equals(started.getPackage())) {
                return started;
            }
        }
        throw new AssertionError("WeChat was not started");
    }

    private View waitForPanel() throws Exception {
        View panel = null;
        for (int i = 0; i < 1000 && panel == null; i++) {
            Thread.sleep(10);
            TestSdk.idleMain();
            panel = panel();
        }
        assertNotNull("no share panel", panel);
        return panel;
    }

    /** The share panel window over the activity, or null. */
    private View panel() {
        // Scans every view the shadow window manager holds and picks an attached one that contains
        // the qzone button, which marks the share panel; detached views from dismissed panels are
        // skipped.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.isAttachedToWindow() && view.findViewById(ResourceUtil.getId("com_tencent_ysdk_qzone")) != null) {
                return view;
            }
        }
        return null;
    }

    private static View button(View panel, String name) {
        // Panel button ids are com_tencent_ysdk_ followed by the short name, such as qq or
        // wx_time_line.
        return panel.findViewById(ResourceUtil.getId("com_tencent_ysdk_" + name));
    }

    /** The page of the browser window over the activity, or null. */
    private android.webkit.WebView page() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            View webView = view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_webView"));
            // The view with that id is a com.tencent.smtt WebView whose first child is the
            // platform WebView that Robolectric shadows.
            if (view.isAttachedToWindow() && webView != null) {
                return (android.webkit.WebView) ((WebView) webView).getChildAt(0);
            }
        }
        return null;
    }

    /** Sends the url as the page does and returns the object handed to the page's callback. */
    private static JSONObject call(android.webkit.WebView page, String url, String callback) throws Exception {
        // shouldOverrideUrlLoading must return true, meaning the bridge handled the URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        return answer(page, callback);
    }

    private static JSONObject answer(android.webkit.WebView page, String callback) throws Exception {
        ShadowWebView shadow = shadowOf(page);
        // With callback onShared, the script starts with this prefix for onShared and ends with
        // );}})(), so cutting off both leaves just the JSON argument.
        String prefix = "(function(){var f=window[\"" + callback + "\"];if(typeof f==='function'){f(";
        for (int i = 0; i < 1000; i++) {
            TestSdk.idleMain();
            // Only the last evaluated script is checked, and the wait is bounded at 1000 tries
            // with a 10 ms sleep after each.
            String script = shadow.getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                return new JSONObject(script.substring(prefix.length(), script.length() - ");}})()".length()));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + callback);
    }

    private BackendServer.Request lastRequest(String path) {
        BackendServer.Request last = null;
        for (BackendServer.Request request : server.requests()) {
            // A path ending in / matches as a prefix, as with /share/img/, and any other path must
            // match exactly; the last match in request order wins.
            if (path.endsWith("/") ? request.path.startsWith(path) : path.equals(request.path)) {
                last = request;
            }
        }
        assertNotNull("no request to " + path, last);
        return last;
    }

    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package name is filled in before the package is installed in the shadow package
        // manager.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }


    private static void resetSingletons() throws Exception {
        for (String name : new String[] {"module.share.ShareApi", "module.share.impl.ShareJSBManager",
                "module.icon.IconApi", "module.icon.impl.IconWindowManager", "module.immersiveicon.ImmersiveIconApi",
                "module.msgbox.MsgBoxApi"}) {
            // Each name is prefixed with com.tencent.ysdk. and its static instance field is set to
            // null; Class.forName throws if a class is absent, failing the test.
            TestSdk.setStatic(Class.forName("com.tencent.ysdk." + name), "instance", null);
        }
    }
}
