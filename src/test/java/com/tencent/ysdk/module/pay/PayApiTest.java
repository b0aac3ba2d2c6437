package com.tencent.ysdk.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.TestSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.web.browser.BrowserManager;
import com.tencent.ysdk.libware.res.util.ResourceUtil;
import com.tencent.ysdk.module.ModuleManager;
import com.tencent.ysdk.module.msgbox.MsgBoxApi;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserInterface;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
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
 * P1-P7: pay through the YSDKApi facade with the Midas stand-in, which answers every order unpaid.
 * The user module stands in as its login record (a QQ login with access and pay tokens).
 */
@RunWith(RobolectricTestRunner.class)
public class PayApiTest {

    private Activity activity;
    private BackendServer server;
    private List<Object> listeners;
    private Object userInterface;
    private volatile UserLoginRet login = new UserLoginRet();
    private final BlockingQueue<PayRet> results = new LinkedBlockingQueue<PayRet>();
    private final PayListener listener = new PayListener() {
        @Override
        public void OnPayNotify(PayRet ret) {
            results.add(ret);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSdk.setStatic(YSDKFramework.class, "instance", null);
        TestSdk.setStatic(ModuleManager.class, "instance", null);
        resetApis();
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestSdk.startBackend(app);
        listeners = new ArrayList<Object>(UserApi.getInnerLoginListener());
        YSDKApi.onCreate(activity);
        userInterface = TestSdk.getField(UserApi.getInstance(), "userInterface");
        TestSdk.setField(UserApi.getInstance(), "userInterface", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserInterface.class}, (proxy, method, args) -> "getLoginRecord".equals(method.getName()) ? login : null));
        APMidasPayAPI.clearLaunchedRequests();
        APMidasPayAPI.setUnpaidAnswer(2, "user cancelled");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BrowserManager.destroyBrowser(8);
        shadowOf(Looper.getMainLooper()).idle();
        UserApi.getInnerLoginListener().retainAll(listeners);
        TestSdk.setField(UserApi.getInstance(), "userInterface", userInterface);
        resetApis();
    }

    @Test
    public void rechargeChecksTheLoginAndPassesItsTokensToMidas() throws Exception {
        YSDKApi.recharge("1", "60", true, null, "ext1", listener);
        PayRet loggedOut = awaitResult();
        assertEquals(3100, loggedOut.flag);
        assertTrue(APMidasPayAPI.getLaunchedRequests().isEmpty());

        login = qqLogin();
        YSDKApi.recharge("1", "60", true, null, "ext1", listener);
        PayRet cancelled = awaitResult();
        assertEquals(1, cancelled.ret);
        assertEquals(4001, cancelled.flag);
        assertEquals("ext1", cancelled.ysdkExtInfo);
        APMidasGameRequest order = (APMidasGameRequest) lastOrder();
        assertEquals("1000001", order.offerId);
        assertEquals("qqopenid", order.openId);
        assertEquals("ptk1", order.openKey);
        assertEquals("kp_actoken", order.sessionType);
        assertEquals("pf1", order.pf);
        assertEquals("pfkey1", order.pfKey);
        assertEquals("60", order.saveValue);
    }

    @Test
    public void buyGoodsWithAServerOrderSendsTokenType1() throws Exception {
        login = qqLogin();
        APMidasPayAPI.setUnpaidAnswer(3, "pay failed");
        YSDKApi.buyGoods("1", "order-from-game-server", true, null, "ext2", listener);
        PayRet failed = awaitResult();
        assertEquals(4002, failed.flag);
        assertEquals("ext2", failed.ysdkExtInfo);
        APMidasGoodsRequest order = (APMidasGoodsRequest) lastOrder();
        assertEquals(1, order.tokenType);
        assertEquals("order-from-game-server", order.goodsTokenUrl);
        assertEquals("ptk1", order.openKey);
    }

    @Test
    public void buyGoodsFromAPayItemSendsItsSignedProductId() throws Exception {
        login = qqLogin();
        YSDKApi.buyGoods("1", sword(), "midaskey", null, false, "meta1", "ext3", listener);
        assertEquals(4001, awaitResult().flag);
        APMidasGoodsRequest order = (APMidasGoodsRequest) lastOrder();
        assertEquals(3, order.tokenType);
        assertEquals(YSDKApi.getPayProductId(false, sword(), "midaskey", "meta1"), order.prodcutId);
        assertEquals("gem", order.extendInfo.unit);
    }

    @Test
    public void buyGoodsWithParametersPassesThemToMidas() throws Exception {
        login = qqLogin();
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "2";
        para.tokenType = 1;
        para.goodsTokenUrl = "order2";
        para.unit = "gem";
        para.isShowNum = true;
        para.payChannel = "wechat";
        para.ysdkExt = "ext4";
        YSDKApi.buyGoods(para, listener);
        assertEquals("ext4", awaitResult().ysdkExtInfo);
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
        server.payEnabled = false;
        login = qqLogin();
        // the user module tells the inner listeners (here only the message box's, so no other
        // module keeps working after this test); it fetches msg_push 3 s later
        for (Object inner : UserApi.getInnerLoginListener()) {
            if (!listeners.contains(inner) && inner.getClass().getName().contains(".msgbox.")) {
                ((UserLoginListener) inner).OnLoginNotify(login);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String base = Config.readConfig("YSDK_URL", "");
        waitForPage(base + "/page/loginmsg.html");

        YSDKApi.recharge("1", "60", true, null, "ext6", listener);
        YSDKApi.buyGoods("1", "order6", true, null, "ext6", listener);
        BrowserManager.destroyBrowser(8);
        waitForPage(base + "/page/paymsg.html");
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
        assertTrue(APMidasPayAPI.getLaunchedRequests().isEmpty());
    }

    @Test
    public void afterPayMessagesAreFetchedAndShown() throws Exception {
        login = qqLogin();
        // what the pay callback sends after a paid order (the Midas stand-in never answers paid)
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .sendBroadcast(new Intent("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY"));
        waitForPage(Config.readConfig("YSDK_URL", "") + "/page/afterpaymsg.html");
        boolean afterPayScene = false;
        for (BackendServer.Request request : server.requests()) {
            afterPayScene |= "/msg/msg_push".equals(request.path) && "afterpay".equals(request.param("scene"));
        }
        assertTrue(afterPayScene);
    }

    private static UserLoginRet qqLogin() {
        UserLoginRet ret = new UserLoginRet(0, 0, "", 1);
        ret.open_id = "qqopenid";
        ret.pf = "pf1";
        ret.pf_key = "pfkey1";
        ret.token.add(token(1, "atk1"));
        ret.token.add(token(2, "ptk1"));
        return ret;
    }

    private static UserToken token(int type, String value) {
        UserToken token = new UserToken();
        token.type = type;
        token.value = value;
        return token;
    }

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

    /** The Midas stand-in answers on the main thread; PayModule tells the listener on its looper. */
    private PayRet awaitResult() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PayRet ret = results.poll(10, TimeUnit.MILLISECONDS);
            if (ret != null) {
                return ret;
            }
        }
        throw new AssertionError("no pay result");
    }

    private static APMidasBaseRequest lastOrder() {
        List<APMidasBaseRequest> orders = APMidasPayAPI.getLaunchedRequests();
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** Waits until a browser window over the activity has loaded url. */
    private void waitForPage(String url) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
            for (View view : windows.getViews()) {
                View webView = view.findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_webView"));
                if (view.isAttachedToWindow() && webView != null
                        && url.equals(shadowOf((android.webkit.WebView) ((WebView) webView).getChildAt(0)).getLastLoadedUrl())) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + url);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void resetApis() throws Exception {
        TestSdk.setStatic(PayApi.class, "instance", null);
        TestSdk.setStatic(MsgBoxApi.class, "instance", null);
    }
}
