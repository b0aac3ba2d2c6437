package com.tencent.ysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.stub.BackendServer;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the tests that start the whole SDK through YSDKApi.onCreate. */
public final class TestSdk {

    private TestSdk() {
    }

    /** Robolectric keeps our singletons between tests: drop the SDK's and the user modules'. */
    public static void resetSingletons() throws Exception {
        // The registry's ticker thread outlives the reset: leave it no task of this test to run.
        Object registry = getStatic(ModuleRegistry.class, "instance");
        if (registry != null) {
            Field counters = ModuleRegistry.class.getDeclaredField("counters");
            counters.setAccessible(true);
            ((Map<?, ?>) counters.get(registry)).clear();
        }
        for (String name : new String[] {"framework.YSDKFramework", "module.ModuleManager",
                "module.user.UserApi", "framework.counter.ModuleRegistry", "module.user.impl.qq.QQUserFacade",
                "module.user.impl.wx.WXUserManager", "module.user.impl.qq.db.QQUserDbHelper",
                "module.user.impl.wx.storage.UserDbHelper", "module.user.impl.guest.GuestUserFacade",
                "module.user.impl.freelogin.FreeLoginManager", "module.realName.RealNameApi",
                "framework.AvatarLoader", "module.ad.AdManager"}) {
            setStatic(Class.forName("com.tencent.ysdk." + name), "instance", null);
        }
        setStatic(Class.forName("com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi"), "mInstance", null);
        // login listeners of earlier SDK instances would answer this test's logins too
        UserApi.getInnerLoginListener().clear();
    }

    /** Starts the SDK as the game's activity does; the logins told to the game go to logins. */
    public static void start(Activity activity, final BlockingQueue<UserLoginRet> logins) {
        YSDKApi.onCreate(activity);
        YSDKApi.onResume(activity);
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                logins.add(ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
    }

    /** Logs in with QQ through YSDKApi, playing the QQ app by answering the login it starts. */
    public static void qqLogin(Activity activity, String openId) throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(qq);
        YSDKApi.login(ePlatform.QQ);
        for (int i = 0; i < 500 && shadowOf(activity).getNextStartedActivityForResult() == null; i++) {
            idleMain();
        }
        JSONObject answer = new JSONObject().put("openid", openId).put("access_token", "atk-" + openId)
                .put("pay_token", "ptk-" + openId).put("expires_in", "7776000").put("pf", "qq_m")
                .put("pfkey", "pfkey-" + openId);
        YSDKApi.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, answer.toString()));
    }

    /**
     * Waits until the requests onCreate sent (cloud settings, the ad and others) have been answered:
     * the cloud-settings answer reads the login record, and QQUserModule's record check then marks the
     * record a test's login is about to tell as expired (3600 s token) if it comes in between.
     */
    public static void awaitStartRequests(BackendServer server) throws Exception {
        Field field = RequestManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(RequestManager.getInstance());
        long end = System.currentTimeMillis() + 10000;
        while ((lastRequest(server, "/cloud/settings") == null || requests.getActiveCount() > 0)
                && System.currentTimeMillis() < end) {
            idleMain();
            Thread.sleep(10);
        }
    }

    /** The next item the SDK puts in the queue, the main looper kept running. */
    public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idleMain();
            T item = queue.poll(20, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing reached the listener");
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of this id in a window over the activity, or null. */
    public static View windowView(Activity activity, String id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View window : windows.getViews()) {
            View view = window.findViewById(ResourceUtil.getId(id));
            if (window.isAttachedToWindow() && view != null) {
                return view;
            }
        }
        return null;
    }

    /** Waits until a browser window over the activity has loaded url; its page. */
    public static android.webkit.WebView awaitPage(Activity activity, String url) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idleMain();
            View webView = windowView(activity, "com_tencent_ysdk_icon_webView");
            android.webkit.WebView page = webView == null ? null : (android.webkit.WebView) ((WebView) webView).getChildAt(0);
            if (page != null && url.equals(shadowOf(page).getLastLoadedUrl())) {
                return page;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + url);
    }

    /** Sets nativeLibraryDir (read at start-up) and starts the backend stand-in at the ini's YSDK_URL. */
    public static BackendServer startBackend(Application app) throws Exception {
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getAbsolutePath();
        Properties conf = new Properties();
        InputStream in = app.getAssets().open("ysdkconf.ini");
        conf.load(in);
        in.close();
        return BackendServer.start(conf.getProperty("YSDK_URL"));
    }

    /** The framework's context, config and QQ app id, for tests that do not run YSDKApi.onCreate. */
    public static void initFramework(Context context) throws Exception {
        setField(YSDKFramework.getInstance(), "appContext", context);
        Config.init();
        setField(YSDKFramework.getInstance(), "qqAppId", Config.readConfig("QQ_APP_ID", ""));
    }

    /** The last request the server got on path, or null. */
    public static BackendServer.Request lastRequest(BackendServer server, String path) {
        BackendServer.Request last = null;
        for (BackendServer.Request request : server.requests()) {
            if (path.equals(request.path)) {
                last = request;
            }
        }
        return last;
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
