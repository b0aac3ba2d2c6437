package com.tencent.ysdk.module.report.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.module.report.impl.cache.ReportTableModel;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The HTTP quality report against the backend stand-in at YSDK_REPORT_URL: with no server the
 * item is tried three times and then kept in YSDK_R; the next report sends it along and the cache
 * is emptied.
 */
@RunWith(RobolectricTestRunner.class)
public class HaboReportModuleTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void failedReportIsCachedAndSentWithTheNextOne() throws Exception {
        Field context = YSDKFramework.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(YSDKFramework.getInstance(), RuntimeEnvironment.getApplication());
        Config.init();
        HaboReportModule module = new HaboReportModule();
        module.init();

        module.report("/auth/first", System.currentTimeMillis(), 0, 10, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReportTableModel.loadByType(HaboReportModule.REPORT_CGI).size() == 1;
            }
        });

        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
        module.report("/auth/second", System.currentTimeMillis(), 0, 20, 100102);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports().size() == 1;
            }
        });

        BackendServer.Request sent = reports().get(0);
        assertEquals("POST", sent.method);
        assertEquals("/auth/first", sent.fields.get("0_3"));
        assertEquals("/auth/second", sent.fields.get("1_3"));
        assertEquals("100102", sent.fields.get("1_4"));
        assertTrue(sent.fields.get("1_10"), sent.fields.get("1_10").contains("&network="));
        assertTrue(ReportTableModel.loadByType(HaboReportModule.REPORT_CGI).isEmpty());
    }

    private List<BackendServer.Request> reports() {
        List<BackendServer.Request> found = new ArrayList<BackendServer.Request>();
        for (BackendServer.Request r : server.requests()) {
            if ("/w.cgi".equals(r.path)) {
                found.add(r);
            }
        }
        return found;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
