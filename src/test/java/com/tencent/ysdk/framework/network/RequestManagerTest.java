/*
 * Sends the login-verify request through RequestManager to a BackendServer started at the
 * configured YSDK_URL, then checks both what the server received and what reached the request's
 * callback. setUp writes the fields that requests read into the YSDKFramework singleton by
 * reflection and then starts the server. tearDown stops the server unless a test already did. Each
 * test queues a request, and verify blocks on the results queue that the callback fills, so the
 * callback may run on any thread. The server produces the failure cases through failNext,
 * emptyNext or by being stopped, and the tests compare the codes that come back in the response.
 */
package com.tencent.ysdk.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.module.user.impl.qq.QQUserLoginRet;
import com.tencent.ysdk.module.user.impl.qq.network.QQVerifyLoginRequest;
import com.tencent.ysdk.module.user.impl.qq.network.QQVerifyLoginResponse;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The QQ login check, sent the way QQUserModule sends it, against the backend stand-in at
 * YSDK_URL: BaseRequest's URL and parsing, RequestManager's HTTP exchange, the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * The path the verify request goes to; last() filters the server's request log by it.
     */
    private static final String PATH = "/auth/qq_verify_login";

    private BackendServer server;
    /**
     * Filled by the callback of every request built by request(); verify takes one item per call,
     * so a response a test triggers but never takes would be read by the next verify.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        // The part of YSDKFramework.onCreate that requests read: app context, config, app ids.
        setField("appContext", RuntimeEnvironment.getApplication());
        // Config is loaded first because the readConfig calls below and the server's base URL all
        // come from it.
        Config.init();
        setField("qqAppId", Config.readConfig("QQ_APP_ID", ""));
        setField("wxAppId", Config.readConfig("WX_APP_ID", ""));
        setField("offerId", Config.readConfig("OFFER_ID", ""));
        // The server starts at the same base URL that the requests read from config, so every
        // request in these tests reaches it.
        server = BackendServer.start(Config.readConfig("YSDK_URL", ""));
    }

    @After
    public void tearDown() {
        // Null when the no-connection test has already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void successCarriesCommonParamsAndSigAndReachesTheCallback() throws Exception {
        // A non-empty token, so the server takes its success path.
        QQVerifyLoginResponse response = verify(request("atk1"));

        // The stand-in answers ret -1 when sig does not match timestamp/appid/openid/version.
        assertEquals(0, response.ret);
        assertEquals("ok", response.msg);
        assertEquals("user_qqopen", response.nickName);
        assertFalse(response.pf.isEmpty());

        // Reads the query the request actually built from the login result and from config.
        BackendServer.Request sent = last();
        assertEquals("GET", sent.method);
        assertEquals("1000001", sent.query.get("appid"));
        assertEquals("qqopenid", sent.query.get("openid"));
        assertEquals("1", sent.query.get("loginplatform"));
        assertEquals("atk1", sent.query.get("atk"));
        // These keys are only checked for presence, since values such as timestamp and sig change
        // from request to request.
        for (String key : new String[]{"timestamp", "sig", "version", "channel_id", "qq_appid", "offerid"}) {
            assertTrue(key, sent.query.containsKey(key));
        }
    }

    @Test
    public void nonZeroRetReachesTheCallbackWithTheServerCode() throws Exception {
        // An empty access token makes the server answer ret 1 with this message, and errorCode
        // carries the same value as ret.
        QQVerifyLoginResponse noToken = verify(request(""));
        assertEquals(1, noToken.ret);
        assertEquals(1, noToken.errorCode);
        assertEquals("empty access token", noToken.msg);

        // "errcode" is the code QQUserModule tests for the real-name page; the login fields stay.
        server.realNameRequired = true;
        QQVerifyLoginResponse realName = verify(request("atk1"));
        assertEquals(1, realName.ret);
        assertEquals(1200, realName.errorCode);
        assertFalse(realName.pf.isEmpty());
    }

    @Test
    public void httpErrorEmptyBodyAndNoServerGiveTheFailureCodes() throws Exception {
        // Only the next request on PATH gets HTTP 500, and the response then carries 100102 as
        // both errorCode and ret.
        server.failNext(PATH, 500);
        QQVerifyLoginResponse serverError = verify(request("atk1"));
        assertEquals(100102, serverError.errorCode);
        assertEquals(100102, serverError.ret);

        // HTTP 200 with an empty body is a failure too, and the caller hears of it.
        server.emptyNext(PATH);
        QQVerifyLoginResponse emptyBody = verify(request("atk1"));
        assertEquals(100103, emptyBody.errorCode);

        // Stopping the server and nulling the field makes the next request fail to connect, and
        // keeps tearDown from stopping it a second time.
        server.stop();
        server = null;
        QQVerifyLoginResponse noConnection = verify(request("atk1"));
        assertEquals(100000, noConnection.errorCode);
    }

    @Test
    public void hostResolvedByHttpDnsKeepsThePortAndPath() throws Exception {
        // YSDK_URL names the host; HttpDNS answers its IP, and the request still reaches the
        // server's port and the request's path.
        MSDKDnsResolver.ANSWERS.put("localhost", "127.0.0.1;0");
        // The IP in the base URL is swapped for localhost, so the host must go through the
        // resolver while the port and path are kept.
        BaseRequest.domain = Config.readConfig("YSDK_URL", "").replace("127.0.0.1", "localhost");
        try {
            QQVerifyLoginResponse response = verify(request("atk1"));
            assertEquals(0, response.ret);
            assertEquals("atk1", last().query.get("atk"));
        } finally {
            // Both are static and shared with later tests, so they are restored even when an
            // assertion fails.
            MSDKDnsResolver.ANSWERS.clear();
            BaseRequest.domain = "";
        }
    }

    private QQVerifyLoginRequest request(String accessToken) {
        QQUserLoginRet loginRet = new QQUserLoginRet();
        loginRet.open_id = "qqopenid";
        loginRet.accessToken = accessToken;
        loginRet.payToken = "ptk1";
        return new QQVerifyLoginRequest(0, loginRet, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                results.add(response);
            }
        });
    }

    private QQVerifyLoginResponse verify(QQVerifyLoginRequest request) throws InterruptedException {
        // addRequest returns before the exchange ends; the poll bounds the wait at ten seconds,
        // and a null result fails the test instead of hanging it.
        RequestManager.getInstance().addRequest(request);
        Object response = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", response);
        return (QQVerifyLoginResponse) response;
    }

    /** The last request on PATH: a late request of another test may reach the server too. */
    private BackendServer.Request last() {
        BackendServer.Request last = null;
        // Keeps overwriting, so the most recent request on PATH is returned; null when none was
        // made.
        for (BackendServer.Request request : server.requests()) {
            if (PATH.equals(request.path)) {
                last = request;
            }
        }
        return last;
    }

    private static void setField(String name, Object value) throws Exception {
        // Writes a private field of the YSDKFramework singleton by reflection; getDeclaredField
        // throws if no field has that name.
        Field field = YSDKFramework.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(YSDKFramework.getInstance(), value);
    }
}
