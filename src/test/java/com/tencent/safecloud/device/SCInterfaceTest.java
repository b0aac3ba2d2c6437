/*
 * Checks the SCInterface singleton when its core cannot load: start returns the argument or init
 * error code, the load error is recorded in ErrorManager's map, and later calls return ERR_INIT or
 * an empty string without calling the callback.
 */
package com.tencent.safecloud.device;

import android.content.Context;

import com.tencent.safecloud.device.openlib.ErrorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The core is hidden (encrypted, not in the tree); the wrapper answers its error codes. */
@RunWith(RobolectricTestRunner.class)
public class SCInterfaceTest {

    @Test
    public void withoutTheHiddenCoreItAnswersItsErrorCodes() {
        Context context = RuntimeEnvironment.getApplication();
        SCInterface sc = SCInterface.instance;

        // An empty app id gives ERR_ARGUMENTS, while a non-empty one reaches the core load and
        // gives ERR_INIT.
        assertEquals(ErrorManager.ERR_ARGUMENTS, sc.startWithAppId(context, ""));
        assertEquals(ErrorManager.ERR_INIT, sc.startWithAppId(context, "app-1"));
        assertFalse(sc.isInited());
        assertTrue(ErrorManager.getErrorMap().containsKey(ErrorManager.eError.ERROR_LOAD_CORE.code()));

        // The callback fails the test if it is ever called.
        assertEquals(ErrorManager.ERR_INIT, sc.generatorToken(context, code -> fail("core answered " + code)));
        assertEquals(ErrorManager.ERR_INIT, sc.getDeviceId(context, null));
        assertEquals("", sc.getToken());
        assertEquals("", sc.getIP());
    }
}
