/*
 * Prepares the framework singleton by hand without starting it. The application context and the
 * configured QQ app id are written into private fields by reflection, and Config.init loads the
 * config in between. The test then registers a listener through YSDKApi and simulates a crash. The
 * returned record must carry the app id, the framework's own version and channel, and both of the
 * listener's extras.
 */
package com.tencent.ysdk.module.bugly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The game's BuglyListener set through YSDKApi: the Bugly stand-in is started with the QQ app id,
 * the SDK version and the channel, and a crash carries the listener's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class BuglyApiTest {

    @Test
    public void crashReportCarriesTheGameListenersExtras() throws Exception {
        setField("appContext", RuntimeEnvironment.getApplication());
        Config.init();
        setField("qqAppId", Config.readConfig("QQ_APP_ID", ""));

        YSDKApi.setBuglyListener(new BuglyListener() {
            @Override
            public String OnCrashExtMessageNotify() {
                return "scene=battle";
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[] {1, 2, 3};
            }
        });
        // A null record is reported by the next assertion as Bugly not being initialised.
        CrashReport.CrashRecord crash = CrashReport.simulateCrash(0, "java.lang.IllegalStateException", "boom", "at Game.update");

        assertNotNull("Bugly not initialised", crash);
        assertEquals("1000001", crash.appId);
        assertEquals(YSDKFramework.getInstance().getVersion(), crash.appVersion);
        assertEquals(YSDKFramework.getInstance().getChannelId(), crash.appChannel);
        // The listener's message is expected under the key extmsg, while its bytes come back
        // unchanged as extraData.
        assertEquals("scene=battle", crash.extraMessage.get("extmsg"));
        assertArrayEquals(new byte[] {1, 2, 3}, crash.extraData);
    }

    /**
     * Writes a named private field of the YSDKFramework singleton. getDeclaredField throws
     * NoSuchFieldException if the name no longer matches a field.
     */
    private static void setField(String name, Object value) throws Exception {
        Field field = YSDKFramework.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(YSDKFramework.getInstance(), value);
    }
}
