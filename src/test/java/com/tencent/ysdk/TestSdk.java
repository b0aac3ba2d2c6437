package com.tencent.ysdk;

import android.app.Application;
import android.content.Context;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.counter.ModuleRegistry;
import com.tencent.ysdk.stub.BackendServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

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
                "framework.AvatarLoader"}) {
            setStatic(Class.forName("com.tencent.ysdk." + name), "instance", null);
        }
        setStatic(Class.forName("com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi"), "mInstance", null);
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
