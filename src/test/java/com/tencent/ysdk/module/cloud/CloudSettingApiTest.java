/*
 * Performs a real start-up cloud pull against a local backend and checks three effects of it.
 * These are the request sent, the patch list saved in the YSDK_PATCH preferences with its type-2
 * item's file deleted, and the config JSON held by CloudConfigManager. Setup points the native
 * library dir at the files dir, builds the framework, clears the three singletons and starts
 * HotfixManager before the server starts. Teardown removes any inner login listeners the test
 * added and clears the singletons again.
 */
package com.tencent.ysdk.module.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.SharedPreferences;

import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.framework.config.CloudConfigManager;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.hotfix.impl.HotfixManager;
import com.tencent.ysdk.module.cloud.settings.CloudSettings;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-up pull (scene 0) reaches /cloud/settings; the config JSON goes to
 * CloudConfigManager and the patch list is saved by PatchManager and applied (a type-2 item
 * deletes the patch file).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingApiTest {

    private Application app;
    private BackendServer server;
    /**
     * Copy of the inner login listeners present before the test, so that teardown can keep only
     * these.
     */
    private List<Object> listeners;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // no libYSDK.so in the app's native library dir: soMd5 is ""
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getAbsolutePath();
        TestSdk.initFramework(app);
        // Singletons are cleared after the framework is built and before HotfixManager.init, so
        // the pull runs on instances made for this test.
        resetSingletons();
        // YSDKApi.onCreate starts HotfixManager (it gives the patch paths) before the framework
        HotfixManager.getInstance().init(app);
        listeners = new ArrayList<Object>(UserApi.getInnerLoginListener());
        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        UserApi.getInnerLoginListener().retainAll(listeners);
        resetSingletons();
    }

    @Test
    public void startPullHandsConfigToCloudConfigManagerAndSavesThePatchList() throws Exception {
        // A one-byte patch file that the type-2 item in the server's list should delete.
        File jar = new File(app.getFilesDir(), "ysdk_patchdex.jar");
        FileOutputStream out = new FileOutputStream(jar);
        out.write(1);
        out.close();
        server.patchList = new JSONArray().put(new JSONObject().put("name", "ysdk_patchdex.jar").put("type", 2)
                .put("url", Config.readConfig("YSDK_URL", "") + "/patch/ysdk_patchdex.jar")).toString();

        CloudSettingApi.pullCloudSettings(0);

        SharedPreferences prefs = app.getSharedPreferences("YSDK_PATCH", 0);
        // The pull completes asynchronously, so this polls every 10 ms, up to 1000 times (about 10
        // s), until the jar is gone and the list is saved.
        for (int i = 0; i < 1000 && (jar.exists() || !prefs.contains("YSDK_PATCH_ITEM")); i++) {
            Thread.sleep(10);
        }
        // The saved value must equal the server's JSON string exactly.
        assertEquals(server.patchList, prefs.getString("YSDK_PATCH_ITEM", null));
        assertFalse(jar.exists());

        // The first request the server received must be the settings pull, with scene 0 from the
        // call above.
        BackendServer.Request sent = server.requests().get(0);
        assertEquals("/cloud/settings", sent.path);
        assertEquals("0", sent.query.get("scene"));
        assertEquals("1000001", sent.query.get("appId"));

        // The parsed config is read from CloudConfigManager's private config field. WGLoginQQ
        // equal to 1 shows that the server's JSON reached it.
        Field config = CloudConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        JSONObject cloudConfig = (JSONObject) config.get(CloudConfigManager.getInstance());
        assertNotNull(cloudConfig);
        assertEquals(1, cloudConfig.getInt("WGLoginQQ"));
    }

    /**
     * Nulls each named static singleton field, so the next getInstance builds a new object.
     */
    private static void resetSingletons() throws Exception {
        TestSdk.setStatic(CloudSettings.class, "instance", null);
        TestSdk.setStatic(CloudConfigManager.class, "instance", null);
        TestSdk.setStatic(HotfixManager.class, "mInstance", null);
    }
}
