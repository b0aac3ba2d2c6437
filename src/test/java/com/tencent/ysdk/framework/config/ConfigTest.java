/*
 * Checks Config.init against the test app's ysdkconf.ini: string and int reads of a present key, a
 * switch whose line carries trailing spaces, and that absent keys return the given default for
 * string, int and switch reads.
 */
package com.tencent.ysdk.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.framework.YSDKFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void readsTheGameIniAndFallsBackToDefaults() throws Exception {
        // YSDKFramework.onCreate sets the app context before Config.init; set it alone here.
        Field appContext = YSDKFramework.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(YSDKFramework.getInstance(), RuntimeEnvironment.getApplication());

        Config.init();

        assertEquals("1000001", Config.readConfig("QQ_APP_ID", ""));
        assertEquals(1000001, Config.readConfig("QQ_APP_ID", 0));
        // The ini points YSDK_URL at a loopback address.
        assertTrue(Config.readConfig("YSDK_URL", "").startsWith("http://127.0.0.1:"));
        // "YSDK_DEBUG = true  " in the file: trimmed, then read as a switch.
        assertEquals(true, Config.isSwitchEnabled("YSDK_DEBUG", false));

        // Each reader returns its default unchanged when the key is absent, for true and false
        // defaults alike.
        assertEquals("def", Config.readConfig("NO_SUCH_KEY", "def"));
        assertEquals(7, Config.readConfig("NO_SUCH_KEY", 7));
        assertEquals(true, Config.isSwitchEnabled("NO_SUCH_KEY", true));
        assertEquals(false, Config.isSwitchEnabled("NO_SUCH_KEY", false));
    }
}
