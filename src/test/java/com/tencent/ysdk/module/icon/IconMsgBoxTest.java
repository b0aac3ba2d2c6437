/*
 * Exercises the floating icon, its slide-out menu, the immersive icon and the message box through
 * the real window manager of a Robolectric activity, with a local backend answering the SDK's
 * requests. Each test starts from a fresh SDK and a QQ login, then waits on window views. await
 * finds an attached view of a given type, and awaitPage finds a browser window whose inner Android
 * WebView last loaded a url with a given prefix. Both poll through waitUntil, which idles the main
 * looper between checks. Config properties and module singletons a test changes are undone in
 * tearDown by resetSingletons and Config.init.
 */
package com.tencent.ysdk.module.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.icon.impl.floatmenu.FloatMenuView;
import com.tencent.ysdk.module.icon.impl.floatmenu.IconItemView;
import com.tencent.ysdk.module.icon.impl.floatmenu.IconView;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.msgbox.MsgBoxApi;
import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;
import com.tencent.ysdk.module.msgbox.impl.ObjectStorage;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The floating icon, its menu, the immersive icon and the message box after a QQ login. */
@RunWith(RobolectricTestRunner.class)
public class IconMsgBoxTest {

    /**
     * TestSdk.start is given this queue, and qqLogin takes each login result from it in order.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    private BackendServer server;
    private Activity activity;
    /**
     * The backend's base url from the config; every expected page url is built on it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps our singletons between tests: start from a fresh SDK.
        TestSdk.resetSingletons();
        resetSingletons();
        // Browsers 1 and 8 are the ones these tests open and tearDown destroys; removing them here
        // starts each test without them.
        BrowserManager.removeBrowser(1);
        BrowserManager.removeBrowser(8);
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestSdk.startBackend(app);
        TestSdk.start(activity, logins);
        base = Config.readConfig("YSDK_URL", "");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(1);
        BrowserManager.destroyBrowser(8);
        // Idling lets the work posted by the destroy calls run before the singletons are dropped.
        TestSdk.idleMain();
        resetSingletons();
        // Reloading the config undoes any property a test set directly on Config's props.
        Config.init();
    }

    @Test
    public void loginShowsTheIconAndHideIconRemovesIt() throws Exception {
        qqLogin("QQICON1");
        IconView icon = await(IconView.class);
        // The icon's menu request must carry the login's access token, which is expected to be
        // atk- followed by the open id.
        BackendServer.Request menu = TestSdk.lastRequest(server, "/icon/myapp_game_assist_menu");
        assertEquals("get_menu", menu.param("cmd"));
        assertEquals("atk-QQICON1", menu.param("access_token"));

        // hideIcon takes effect once the main looper runs. loadIcon must then put an attached
        // IconView back, which await finds afresh.
        IconApi.getInstance().hideIcon();
        TestSdk.idleMain();
        assertFalse(icon.isAttachedToWindow());

        IconApi.getInstance().loadIcon();
        assertTrue(await(IconView.class).isAttachedToWindow());
    }

    @Test
    public void iconTapOpensTheMenuWhoseRowsOpenPagesAndWhichClosesByMaskSwipeAndBack() throws Exception {
        qqLogin("QQICON2");
        FloatMenuView menu = openMenu();
        ImageView avatar = (ImageView) menu.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_xiaoxi_icon"));
        // The avatar is filled in asynchronously; the wait ends when its drawable becomes a
        // BitmapDrawable.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        LinearLayout rows = (LinearLayout) menu.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        // The backend's menu yields three rows, and row 1 is the one titled forum.
        assertEquals(3, rows.getChildCount());
        // once slid in, the first row is opened; a tap on another row opens its page
        awaitPage(base + "/page/gift.html?uniq_id=gift");
        assertEquals("forum", ((IconItemView) rows.getChildAt(1)).titleView.getText().toString());
        rows.getChildAt(1).performClick();
        awaitPage(base + "/page/forum.html?uniq_id=forum");

        // a tap on the mask beside the menu closes the page, and with it the menu; the icon is back
        windowViews().get(windowViews().indexOf(menu) - 1).performClick();
        closed(menu);

        // a swipe to the left over the menu (above its avatar) closes it
        menu = openMenu();
        long t = SystemClock.uptimeMillis();
        // The pointer goes from x 45 to 0 in steps over 50 ms while y stays at 2, so this is a
        // purely leftward swipe.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 45, 2, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 25, 2, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 5, 2, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 2, 0));
        closed(menu);

        // so does a tap on the column below the rows
        menu = openMenu();
        t = SystemClock.uptimeMillis();
        // Down and up at the same point (27, 400) with no move in between makes a tap rather than
        // a swipe.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 27, 400, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 27, 400, 0));
        closed(menu);

        // the back key reaches the menu window and closes it
        menu = openMenu();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) menu.getLayoutParams();
        // A window flagged FLAG_NOT_FOCUSABLE does not receive key events, so the menu window must
        // lack that flag for the back key to close it.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        closed(menu);
    }

    @Test
    public void immersiveIconOpensPagesByTagAndTellsTheGameTheRedPoints() throws Exception {
        // the game switches the immersive icon on in its ysdkconf.ini; the module loads again with it
        ((Properties) TestSdk.getStatic(Config.class, "props")).setProperty("YSDK_IMMERSIVE_ICON_SWITCH", "true");
        // Dropping the instance and the module entry makes the next getInstance load the module
        // again and read the switch just set.
        TestSdk.setStatic(ImmersiveIconApi.class, "instance", null);
        ((Map<?, ?>) TestSdk.getField(ModuleManager.getInstance(), "modules")).remove("immersiveIcon");
        // Calling getIconVersion creates the fresh instance before the login, so the instance
        // hears of that login.
        assertEquals("YSDK_1", ImmersiveIconApi.getInstance().getIconVersion());
        qqLogin("QQICON3");
        // the list is asked for after the login (beside the floating icon's get_menu)
        waitUntil(() -> server.requests().stream().anyMatch(r -> "/icon/myapp_game_assist_menu".equals(r.path)
                && "get_game_menu".equals(r.param("cmd")) && "atk-QQICON3".equals(r.param("access_token"))));

        // Each state change arrives as tag=isNew. Registering reports the current gift state at
        // once, so the first poll needs no wait.
        final BlockingQueue<String> states = new LinkedBlockingQueue<String>();
        ImmersiveIconApi.getInstance().performFeature("forum");
        awaitPage(base + "/page/forum.html");
        ImmersiveIconApi.getInstance().regOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(String tag, boolean isNew) {
                states.add(tag + "=" + isNew);
            }
        });
        assertEquals("gift=true", states.poll());
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("role", "r1");
        // Opening the gift page with extras is expected to clear its red point, and gift=false is
        // then waited for for up to 10 s.
        ImmersiveIconApi.getInstance().performFeature("gift", extra);
        awaitPage(base + "/page/gift.html");
        assertEquals("gift=false", states.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void messagesAfterLoginAfterAPushClickAndGivenAreShownAndCounted() throws Exception {
        final UserLoginRet login = qqLogin("QQICON4");
        // the message box asks 3 s after it hears of the login, which may be after the game does
        waitUntil(() -> login.open_id.equals(msgBoxOpenId()));
        // idleFor advances the main looper's clock by 3 s, which runs the delayed message-box
        // request without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitPage(base + "/page/loginmsg.html");
        assertEquals("login", TestSdk.lastRequest(server, "/msg/msg_push").param("scene"));
        // Per-user counts are stored under YSDK MSGBOX plus the open id; the login message's entry
        // is expected to have priority 0.
        Map<?, ?> counts = (Map<?, ?>) ObjectStorage.load("YSDK MSGBOX" + login.open_id);
        assertEquals(0, ((MsgBoxInfo) counts.get("loginmsg")).getPriority());

        // a notification click: shown once the login message is closed
        String message = new JSONObject().put("message_id", "push1").put("h5_url", base + "/page/push1.html").toString();
        // The push's custom content carries the logged-in open id, plus the message JSON nested as
        // a string under extra_msg.
        String custom = new JSONObject().put("openid", login.open_id).put("extra_msg", message).toString();
        List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(
                new Intent("com.tencent.android.tpush.stub.CALLBACK").setPackage(activity.getPackageName()), 0);
        // The receiver class is the first one the manifest registers for the CALLBACK action, and
        // it is instantiated directly.
        XGPushBaseReceiver receiver = (XGPushBaseReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        XGPushManager.deliverNotificationClick(activity, receiver, new XGPushClickedResult("news", custom, 0L));
        TestSdk.idleMain();
        // Destroying browser 8 closes the login message's page, which lets the queued push page
        // show.
        BrowserManager.destroyBrowser(8);
        awaitPage(base + "/page/push1.html");

        MsgBoxInfo given = new MsgBoxInfo();
        given.setPushId("given1");
        // setAppId is given the page url, and that page is the one expected to open.
        given.setAppId(base + "/page/given1.html");
        MsgBoxApi.getInstance().showMessage(given);
        // Browser 8, now showing push1, is destroyed so that the given message can show next.
        BrowserManager.destroyBrowser(8);
        awaitPage(base + "/page/given1.html");
    }

    /** With their switches off in the game's config, the immersive icon and the message box pass over the game's calls. */
    @Test
    public void switchedOffImmersiveIconAndMessageBoxPassOverTheGamesCalls() throws Exception {
        // the immersive icon's switch is off unless the game turns it on
        ImmersiveIconApi.getInstance().performFeature("forum");
        // Both overloads are called, and neither may add a window; the final count depends on
        // this.
        ImmersiveIconApi.getInstance().performFeature("gift", new HashMap<String, String>());

        ((Properties) TestSdk.getStatic(Config.class, "props")).setProperty("YSDK_MSG_BOX_SWITCH", "false");
        ((Map<?, ?>) TestSdk.getField(ModuleManager.getInstance(), "modules")).remove("msgBox");
        MsgBoxInfo given = new MsgBoxInfo();
        given.setPushId("given1");
        given.setAppId(base + "/page/given1.html");
        // With the switch false and the module entry dropped, the reloaded message box must not
        // show this message.
        MsgBoxApi.getInstance().showMessage(given);
        TestSdk.idleMain();
        // no window over the game's own
        assertEquals(1, windowViews().size());
    }

    /** Taps the icon and waits for the menu window. */
    private FloatMenuView openMenu() throws Exception {
        // A down and an up at (5, 5), 50 ms apart, form a tap. The icon must then be GONE while
        // the menu is open.
        IconView icon = await(IconView.class);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        FloatMenuView menu = await(FloatMenuView.class);
        assertEquals(View.GONE, icon.getVisibility());
        return menu;
    }

    /** The menu slides out and its window goes; the icon is shown again. */
    private void closed(FloatMenuView menu) throws Exception {
        // One second of main-looper time lets the slide-out finish and the menu window be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isAttachedToWindow());
        assertEquals(View.VISIBLE, await(IconView.class).getVisibility());
    }

    /**
     * Logs in with the given open id and requires flag 0 on the result before returning it.
     */
    private UserLoginRet qqLogin(String openId) throws Exception {
        TestSdk.qqLogin(activity, openId);
        UserLoginRet ret = TestSdk.next(logins);
        assertEquals(0, ret.flag);
        return ret;
    }

    /** The open id whose login the message box's login listener last took in, or null. */
    private static Object msgBoxOpenId() throws Exception {
        // The message box's login listener is found by its class-name suffix, and its private
        // lastOpenId is read by reflection.
        for (Object listener : UserApi.getInnerLoginListener()) {
            if (listener.getClass().getName().endsWith("MsgBoxManager$LoginMsgSource")) {
                Field field = listener.getClass().getDeclaredField("lastOpenId");
                field.setAccessible(true);
                return field.get(listener);
            }
        }
        return null;
    }

    /** Views in windows over the activity, oldest first. */
    private List<View> windowViews() {
        // Only views added through the activity's window manager are listed, so the activity's own
        // window is the first entry.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        return windows.getViews();
    }

    /** Waits for an attached window view of this type. */
    private <T extends View> T await(final Class<T> type) throws Exception {
        // The lambda may only capture effectively final locals, so the match is handed out through
        // this list.
        final List<T> found = new ArrayList<T>();
        waitUntil(() -> {
            for (View view : windowViews()) {
                if (type.isInstance(view) && view.isAttachedToWindow()) {
                    found.add(type.cast(view));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Waits until a browser window over the activity has loaded a url starting with prefix. */
    private void awaitPage(final String prefix) throws Exception {
        waitUntil(() -> {
            for (View view : windowViews()) {
                // Each window is searched for the SDK's web view. The url is read from the Android
                // WebView that is its first child, since the Robolectric shadow records loads
                // there.
                View webView = view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_webView"));
                if (view.isAttachedToWindow() && webView != null) {
                    String url = shadowOf((android.webkit.WebView) ((WebView) webView).getChildAt(0)).getLastLoadedUrl();
                    if (url != null && url.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds of idle, check and a 10 ms sleep, which is about 10 s of sleeping
        // before it fails with timed out.
        for (int i = 0; i < 1000; i++) {
            TestSdk.idleMain();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void resetSingletons() throws Exception {
        // Each class is loaded by name and its static instance field nulled; Class.forName throws
        // if a class is no longer under that name.
        for (String name : new String[] {"module.icon.IconApi", "module.icon.impl.IconWindowManager",
                "module.icon.impl.floatmenu.IconState", "module.immersiveicon.ImmersiveIconApi",
                "module.msgbox.MsgBoxApi"}) {
            TestSdk.setStatic(Class.forName("com.tencent.ysdk." + name), "instance", null);
        }
    }
}
