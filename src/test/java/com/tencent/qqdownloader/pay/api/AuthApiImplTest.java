package com.tencent.qqdownloader.pay.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqdownloader.pay.a.PayAccountStore;
import com.tencent.qqdownloader.pay.d.AuthDialog;
import com.tencent.ysdk.stub.BackendServer;
import com.tencent.ysdk.stub.LicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The copyright check with a stored token, against the licence stand-in that refuses. The
 * JDK's TLS (not Conscrypt) trusts the stand-in's certificate through javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthApiImplTest {
    /**
     * The three trust-store properties; saved holds their earlier values at the same index so
     * tearDown can restore or clear each one.
     */
    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};
    private final String[] saved = new String[TRUST.length];
    private LicenceServer server;

    @Before
    public void setUp() {
        server = LicenceServer.start();
        String[] values = {server.trustStore().getPath(), LicenceServer.PASSWORD, "PKCS12"};
        // Each value is saved before it is overwritten, so tearDown can put back exactly what the
        // JVM had, including an unset (null) property.
        for (int i = 0; i < TRUST.length; i++) {
            saved[i] = System.getProperty(TRUST[i]);
            System.setProperty(TRUST[i], values[i]);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        for (int i = 0; i < TRUST.length; i++) {
            // A property that was unset before is cleared, because System.setProperty rejects a
            // null value.
            if (saved[i] == null) {
                System.clearProperty(TRUST[i]);
            } else {
                System.setProperty(TRUST[i], saved[i]);
            }
        }
    }

    @Test
    public void refusedLicenceShowsTheDialogAndNeverPasses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Bundle meta = new Bundle();
        meta.putString("YSDK_AUTH_KEY", "auth-key");
        meta.putInt("YSDK_AUTH_KEY_VERSION", 3);
        meta.putString("YSDK_AUTH_URL", server.url());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        PayAccountStore.saveToken(activity, "token-1");
        PayAccountStore.saveAccountId(activity, "account-1");
        final AtomicBoolean passed = new AtomicBoolean();

        new AuthApiImpl(activity).auth(() -> passed.set(true));

        Dialog dialog = null;
        // Polls up to 500 times with 20 ms sleeps, about 10 s, and idles the main looper each time
        // so that work posted to it, such as showing the dialog, can run.
        for (int i = 0; i < 500 && !(dialog instanceof AuthDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof AuthDialog && dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), "认证失败(" + LicenceServer.REFUSED + ")"));
        assertFalse(passed.get());
        // The first request the server received carries the stored token, the metadata key version
        // as text and a non-empty crypto field.
        BackendServer.Request sent = server.requests().get(0);
        assertEquals("token-1", sent.param("token"));
        assertEquals("3", sent.param("keyVer"));
        assertFalse(sent.param("crypto").isEmpty());
        // -105 drops the stored token
        assertEquals("", PayAccountStore.getStoredToken(activity));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
