/*
 * Exercises the report cache in two phases. First a report is made while no backend is listening,
 * and the test waits until its item sits in the report table. Then the backend is started and a
 * second report is made, and the test waits until one /w.cgi POST carries both command ids. The
 * helpers read cached items back by type and decode the indexed form fields of each POST.
 */
package com.tencent.ysdk.module.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.module.report.impl.CgiReportItem;
import com.tencent.ysdk.module.report.impl.HaboReportModule;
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
 * The HTTP quality report against the backend stand-in at YSDK_REPORT_URL: with no server an item
 * is tried three times and then kept in YSDK_R; once the server answers, the next report sends
 * the kept item too and it leaves the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportApiTest {
    private BackendServer server;

    @After
    public void tearDown() {
        // server is only set partway through the test, so a failure before that point leaves it
        // null here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void failedReportIsCachedAndSentLater() throws Exception {
        // appContext is set by reflection before Config.init, so the framework holds the
        // application before the config is read and reports are made.
        Field context = YSDKFramework.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(YSDKFramework.getInstance(), RuntimeEnvironment.getApplication());
        Config.init();

        // No backend is running yet, so this report cannot be delivered and has to end up in the
        // cache.
        ReportApi.getInstance().report("/auth/first", System.currentTimeMillis(), 0, 10, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached("/auth/first");
            }
        });

        // The server is started at the YSDK_URL the config names, so reports from here on can
        // reach it.
        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
        // The last argument, 100102, is the value the test later expects in this item's _4 field.
        ReportApi.getInstance().report("/auth/second", System.currentTimeMillis(), 0, 20, 100102);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent("/auth/first") != null && sent("/auth/second") != null;
            }
        });

        BackendServer.Request post = sent("/auth/second");
        assertEquals("POST", post.method);
        // Items in the form are numbered, so the index of the second report is found first and its
        // fields are then read as index_4 and index_10.
        int i = commands(post).indexOf("/auth/second");
        assertEquals("100102", post.fields.get(i + "_4"));
        assertTrue(post.fields.get(i + "_10"), post.fields.get(i + "_10").contains("&network="));
        // Once the first item has been delivered, it must no longer be in the cache.
        assertFalse(cached("/auth/first"));
    }

    private static boolean cached(String command) {
        // Scans every cached CGI item and matches on its commandid parameter.
        for (Object item : ReportTableModel.loadByType(HaboReportModule.REPORT_CGI)) {
            if (command.equals(((CgiReportItem) item).params.get("commandid"))) {
                return true;
            }
        }
        return false;
    }

    /** The report POST that carried command, or null. */
    private BackendServer.Request sent(String command) {
        for (BackendServer.Request r : server.requests()) {
            // Returns the first /w.cgi request whose items include the command; requests to other
            // paths are ignored.
            if ("/w.cgi".equals(r.path) && commands(r).contains(command)) {
                return r;
            }
        }
        return null;
    }

    /** The commandid of each item in a report, by index. */
    private static List<String> commands(BackendServer.Request report) {
        List<String> commands = new ArrayList<String>();
        // Reads indices from 0 until a key i_3 is missing, so fields 0_3 and 1_3 give a two-item
        // list, and a gap at 1_3 stops the count at one item.
        for (int i = 0; report.fields.containsKey(i + "_3"); i++) {
            commands.add(report.fields.get(i + "_3"));
        }
        return commands;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails with "timed out" once ten seconds have passed while the
        // condition is still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
