/*
 * Drives the pay API after a QQ login against a local backend, checking what reaches Midas and
 * what reaches the game's PayListener. Midas records every launched request, and that list is
 * cleared in setUp. It answers with the unpaid code set by setUnpaidAnswer. Results land on a
 * queue read by TestSdk.next, and lastOrder requires exactly one launched request. Other tests
 * cover the product id signature, a server that disables pay, after-pay messages started by a
 * local broadcast, and the encode requests sent by sandbox pay. The PayApi and MsgBoxApi instances
 * and the sandbox offer id are reset before and after each test.
 */
package com.tencent.ysdk.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.module.msgbox.MsgBoxApi;
import com.tencent.ysdk.module.sandbox.SandboxConfig;
import com.tencent.ysdk.module.sandbox.SandboxPay;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pay through the YSDKApi facade after a QQ login, with the Midas stand-in, which answers every
 * order unpaid; and the orders sandbox pay sends the server to encode.
 */
@RunWith(RobolectricTestRunner.class)
public class PayApiTest {

    private Activity activity;
    private BackendServer server;
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    /**
     * Every PayRet the listener receives is queued here, and TestSdk.next takes them in order.
     */
    private final BlockingQueue<PayRet> results = new LinkedBlockingQueue<PayRet>();
    private final PayListener listener = new PayListener() {
        @Override
        public void OnPayNotify(PayRet ret) {
            results.add(ret);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSdk.resetSingletons();
        resetApis();
        server = TestSdk.startBackend(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.start(activity, logins);
        APMidasPayAPI.clearLaunchedRequests();
        // Unless a test overrides it, each order is answered with code 2, which the tests expect
        // back as flag 4001.
        APMidasPayAPI.setUnpaidAnswer(2, "user cancelled");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(8);
        TestSdk.idleMain();
        resetApis();
    }

    @Test
    public void rechargeChecksTheLoginAndPassesItsTokensToMidas() throws Exception {
        // Paying before any login must return flag 3100 without launching a Midas request.
        YSDKApi.recharge("1", "60", true, null, "ext1", listener);
        PayRet loggedOut = TestSdk.next(results);
        assertEquals(3100, loggedOut.flag);
        assertTrue(APMidasPayAPI.getLaunchedRequests().isEmpty());

        UserLoginRet login = qqLogin();
        YSDKApi.recharge("1", "60", true, null, "ext1", listener);
        PayRet cancelled = TestSdk.next(results);
        // ret 1 with flag 4001 comes from the unpaid answer set in setUp, and the game's ext info
        // is passed back unchanged.
        assertEquals(1, cancelled.ret);
        assertEquals(4001, cancelled.flag);
        assertEquals("ext1", cancelled.ysdkExtInfo);
        APMidasGameRequest order = (APMidasGameRequest) lastOrder();
        assertEquals("1000001", order.offerId);
        // The open key is expected to be ptk- followed by the open id, sent with session type
        // kp_actoken.
        assertEquals("QQPAYER", order.openId);
        assertEquals("ptk-QQPAYER", order.openKey);
        assertEquals("kp_actoken", order.sessionType);
        assertEquals(login.pf, order.pf);
        assertEquals(login.pf_key, order.pfKey);
        assertEquals("60", order.saveValue);
    }

    @Test
    public void buyGoodsWithAServerOrderSendsTokenType1() throws Exception {
        qqLogin();
        // Answer code 3 is expected back as flag 4002.
        APMidasPayAPI.setUnpaidAnswer(3, "pay failed");
        YSDKApi.buyGoods("1", "order-from-game-server", true, null, "ext2", listener);
        PayRet failed = TestSdk.next(results);
        assertEquals(4002, failed.flag);
        assertEquals("ext2", failed.ysdkExtInfo);
        APMidasGoodsRequest order = (APMidasGoodsRequest) lastOrder();
        // An order from the game server goes out with token type 1, and its string is sent as
        // goodsTokenUrl.
        assertEquals(1, order.tokenType);
        assertEquals("order-from-game-server", order.goodsTokenUrl);
        assertEquals("ptk-QQPAYER", order.openKey);
    }

    @Test
    public void buyGoodsFromAPayItemSendsItsSignedProductId() throws Exception {
        qqLogin();
        // The PayItem overload must send token type 3 and the same signed product id that
        // getPayProductId computes for the same arguments.
        YSDKApi.buyGoods("1", sword(), "midaskey", null, false, "meta1", "ext3", listener);
        assertEquals(4001, TestSdk.next(results).flag);
        APMidasGoodsRequest order = (APMidasGoodsRequest) lastOrder();
        assertEquals(3, order.tokenType);
        assertEquals(YSDKApi.getPayProductId(false, sword(), "midaskey", "meta1"), order.prodcutId);
        assertEquals("gem", order.extendInfo.unit);
    }

    @Test
    public void buyGoodsWithParametersPassesThemToMidas() throws Exception {
        qqLogin();
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "2";
        // Every field set here is expected on the order, some of them on its mpInfo or extendInfo.
        para.tokenType = 1;
        para.goodsTokenUrl = "order2";
        para.unit = "gem";
        para.isShowNum = true;
        para.payChannel = "wechat";
        para.ysdkExt = "ext4";
        YSDKApi.buyGoods(para, listener);
        assertEquals("ext4", TestSdk.next(results).ysdkExtInfo);
        APMidasGoodsRequest order = (APMidasGoodsRequest) lastOrder();
        assertEquals("2", order.zoneId);
        assertEquals("order2", order.goodsTokenUrl);
        assertEquals("wechat", order.mpInfo.payChannel);
        assertTrue(order.extendInfo.isShowNum);
    }

    @Test
    public void productIdIsTheSignedQueryOfTheItem() throws Exception {
        // the signature covers the sorted values and the key; the key itself is not sent
        String sig = md5("1" + "Sword*Sharp" + "item1*10*2" + "meta1" + "midaskey");
        assertEquals("payitem=item1*10*2&appmode=1&goodsmeta=Sword*Sharp&app_metadata=meta1&sig=" + sig,
                YSDKApi.getPayProductId(false, sword(), "midaskey", "meta1"));
    }

    @Test
    public void payDisabledByTheServerShowsItsMessageAndStopsPay() throws Exception {
        // The backend is set to report pay as disabled before the login happens.
        server.payEnabled = false;
        qqLogin();
        // the message box fetches msg_push 3 s after the login; the user closes its login message
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String base = Config.readConfig("YSDK_URL", "");
        TestSdk.awaitPage(activity, base + "/page/loginmsg.html");
        TestSdk.windowView(activity, "com_tencent_ysdk_icon_h5_xx").performClick();

        YSDKApi.recharge("1", "60", true, null, "ext6", listener);
        YSDKApi.buyGoods("1", "order6", true, null, "ext6", listener);
        TestSdk.awaitPage(activity, base + "/page/paymsg.html");
        // No PayRet arrives within 200 ms and Midas launches nothing, so the pay message page is
        // the only response to either call.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
        assertTrue(APMidasPayAPI.getLaunchedRequests().isEmpty());
    }

    @Test
    public void afterPayMessagesAreFetchedAndShown() throws Exception {
        qqLogin();
        // what the pay callback sends after a paid order (the Midas stand-in never answers paid)
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .sendBroadcast(new Intent("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY"));
        // The broadcast alone triggers the after-pay fetch, and the page opening shows that the
        // fetch completed.
        TestSdk.awaitPage(activity, Config.readConfig("YSDK_URL", "") + "/page/afterpaymsg.html");
        boolean afterPayScene = false;
        for (BackendServer.Request request : server.requests()) {
            // Any request to msg_push with scene afterpay sets the flag, and the loop scans every
            // request the server received.
            afterPayScene |= "/msg/msg_push".equals(request.path) && "afterpay".equals(request.param("scene"));
        }
        assertTrue(afterPayScene);
    }

    @Test
    public void sandboxPaySendsTheItemDataInBase64() throws Exception {
        qqLogin();
        // Sandbox pay needs the offer id, and resApis clears it again after the test.
        SandboxConfig.setOfferId("1000001");
        APMidasGameRequest recharge = new APMidasGameRequest();
        recharge.saveValue = "60";
        SandboxPay.getInstance().pay(recharge, null);
        BackendServer.Request sent = sandboxOrder(1);
        assertEquals("60", sent.param("saveValue"));
        // A recharge carries only its save value, and its resData parameter is sent empty.
        assertEquals("", sent.param("resData"));

        APMidasGoodsRequest goods = new APMidasGoodsRequest();
        goods.resData = "sword".getBytes(StandardCharsets.UTF_8);
        SandboxPay.getInstance().pay(goods, null);
        // A goods order's bytes are sent Base64-encoded with Android's DEFAULT flags, which end
        // the text with a newline.
        assertEquals(Base64.encodeToString(goods.resData, Base64.DEFAULT), sandboxOrder(2).param("resData"));
    }

    /** The count-th order sandbox pay sent to be encoded, waited for. */
    private BackendServer.Request sandboxOrder(int count) throws Exception {
        List<BackendServer.Request> orders = new ArrayList<BackendServer.Request>();
        // Rescans the server's requests every 20 ms, up to 500 times (about 10 s), until count
        // encode requests have arrived. The list is rebuilt on each pass.
        for (int i = 0; i < 500 && orders.size() < count; i++) {
            Thread.sleep(20);
            orders.clear();
            for (BackendServer.Request request : server.requests()) {
                if ("/sandbox/pay_info_encode".equals(request.path)) {
                    orders.add(request);
                }
            }
        }
        assertEquals(count, orders.size());
        // count is 1-based, so sandboxOrder(2) returns the second encode request.
        return orders.get(count - 1);
    }

    private UserLoginRet qqLogin() throws Exception {
        TestSdk.qqLogin(activity, "QQPAYER");
        UserLoginRet login = TestSdk.next(logins);
        assertEquals(0, login.flag);
        return login;
    }

    /**
     * Fixed item for the goods tests: id item1, price 10 and count 2, which makes payitem
     * item1*10*2.
     */
    private static PayItem sword() {
        PayItem item = new PayItem();
        item.id = "item1";
        item.name = "Sword";
        item.desc = "Sharp";
        item.price = 10;
        item.num = 2;
        item.unit = "gem";
        return item;
    }

    private static APMidasBaseRequest lastOrder() {
        List<APMidasBaseRequest> orders = APMidasPayAPI.getLaunchedRequests();
        // Exactly one launched request is required, so each test may reach Midas once after setUp
        // clears the list.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x keeps the leading zeros that BigInteger drops, so the hex is always 32 characters
        // long.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void resetApis() throws Exception {
        TestSdk.setStatic(PayApi.class, "instance", null);
        TestSdk.setStatic(MsgBoxApi.class, "instance", null);
        // Clearing the offer id keeps a sandbox setting from carrying into the next test.
        SandboxConfig.setOfferId("");
    }
}
