/*
 * Runs the pay flow: recharges and goods purchases are built into APMidasPayAPI requests and
 * launched, and each result goes back to the caller's PayListener. Public entry points first check
 * the payEnabled switch. In sandbox mode they wait for a sandbox login before going on. They then
 * post a Message to PayHandler, so request building, payment launch and listener notification all
 * run on framework looper 0, with codes 1 to 4 chosen by what the message does. Pay init itself
 * waits until a successful login arrives through LoginCallback. Failures are reported as PayRet
 * values, and most steps also send an analytics event.
 */
package com.tencent.ysdk.module.pay.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.framework.verification.VerificationManager;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.crypto.Signer;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.msgbox.MsgBoxApi;
import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.pay.PayService;
import com.tencent.ysdk.module.sandbox.SandboxConfig;
import com.tencent.ysdk.module.sandbox.SandboxPay;
import com.tencent.ysdk.module.sandbox.pay.SandboxLoginRequest;
import com.tencent.ysdk.module.sandbox.pay.SandboxPayInfo;
import com.tencent.ysdk.module.sandbox.pipe.PipeConnector;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.model.AnalyticsCategory;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PayModule extends BaseModule implements PayService {
  /**
   * Created in init on looper 0. Every message this class posts goes through it, so init must have
   * run before any pay call or login callback reaches this module.
   */
  private Handler handler = null;
  /**
   * Starts true. While false, every public pay entry point returns without posting a message, and
   * the listener is not called.
   */
  private boolean payEnabled = true;
  /**
   * May be null, in which case checkPayEnabled reports the refusal but shows no message box.
   */
  private MsgBoxInfo payDisabledMessage = null;

  public PayModule() {
    name = "pay";
  }

  @Override
  public void init() {
    super.init();
    try {
      // Looper index 0 is shared with the framework, so pay work is queued behind anything else
      // running on that thread.
      Looper mLooper = YSDKFramework.getInstance().getThreadLooper(0);
      handler = new PayHandler(mLooper);
      // Pay init is not done here. It waits for LoginCallback to receive a successful login, which
      // then posts message 1.
      UserApi.setUserInnerLoginListener(new LoginCallback());
      // Picks the APMidasPayAPI environment from the framework's test mode. setEnv can change it
      // later.
      if (YSDKFramework.getInstance().isTestMode()) {
        Logger.info("YSDK_PAY", "YSDK Pay init to test");
        APMidasPayAPI.setLogEnable(true);
        APMidasPayAPI.setEnv("test");
      } else {
        Logger.info("YSDK_PAY", "YSDK Pay init to release");
        APMidasPayAPI.setLogEnable(false);
        APMidasPayAPI.setEnv("release");
      }

      // In sandbox mode, binds to the PipeService action in another package, with PipeConnector as
      // the connection callback. Nothing is bound otherwise.
      if (SandboxConfig.isReady()) {
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
        intent.setPackage("com.tencent.android.qqdownloader");
        YSDKFramework.getInstance().getAppContext()
            .bindService(intent, PipeConnector.getInstance(), Context.BIND_AUTO_CREATE);
      }
    } catch (Exception e) {
      // Any exception is printed and swallowed, and the steps after the failing one are skipped,
      // so handler can stay null.
      e.printStackTrace();
    }
  }

  private void initPayAsync(UserLoginRet ret) {
    Logger.info("YSDK_PAY", "PayModule init async start");
    // A missing activity is only logged. Init still goes on and passes that activity to
    // APMidasPayAPI.init.
    if (null != YSDKFramework.getInstance().getCurrentActivity()) {
      Logger.info("YSDK_PAY",
          "Activity:" + YSDKFramework.getInstance().getCurrentActivity().toString());
    } else {
      Logger.warn("YSDK_PAY", "init Pay Activity maybe wrong");
    }
    VerificationManager.onPayInit();
    APMidasGameRequest gameRequest = new APMidasGameRequest();// 游戏传入参数
    // Fills the request from the login record that LoginCallback delivered, not from a fresh
    // lookup.
    fillLoginInfo(ret, gameRequest);
    APMidasPayAPI.init(YSDKFramework.getInstance().getCurrentActivity(), gameRequest);

    Logger.info("YSDK_PAY", "Midas version:" + APMidasPayAPI.getMidasPluginVersion());
    // Runs after APMidasPayAPI.init, so the class lookups below happen once the payment library is
    // set up.
    checkPayList();
    Logger.info("YSDK_PAY", "PayModule init async end");
  }

  @Override
  protected void selfCheck() {
    PayManifestChecker.checkPermissions();
    PayManifestChecker.checkActivities();
  }

  private void checkPayList() {
    Logger.info("YSDK_PAY", "doctor");
    // The value is a comma-separated list of fully qualified class names, and an empty value skips
    // the check.
    String value = Config.readConfig("YSDK_PAY_LIST", "");
    if (StringUtils.isEmpty(value)) {
      Logger.info("value is null");
    } else {
      String result = "";
      String[] list = value.split(",");
      if (null != list && list.length > 0) {
        // Example: "a.b.C,x.Y" with both classes loadable gives result "C_Y_". A class that fails
        // to load adds nothing.
        for (int index = 0; index < list.length; index++) {
          Object clazz = null;
          try {
            // A missing class throws here. The exception is printed, and clazz stays null so the
            // name is skipped.
            clazz = Class.forName(list[index]);
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (null != clazz) {
            int start = list[index].lastIndexOf(".");
            result = result + list[index].substring(start + 1) + "_";
          }
        }
      }
      if (StringUtils.isEmpty(result)) {
        Logger.info("result is null");
      } else {
        Map<String, Object> repMap = new HashMap<String, Object>();
        repMap.put("payInfo", result);

        // Sent only when at least one listed class was found, with result code 0 and the joined
        // names under "payInfo".
        reportPayEventWithLogin("YSDK_Pay_Init", 0, "pay doctor bad", repMap,
            System.currentTimeMillis());
      }
    }
  }

  @Override
  public void setEnv(String env) {
    // Accepts exactly "test" or "release". Any other value, including null or empty, is logged and
    // ignored.
    if (StringUtils.isEmpty(env)) {
      Logger.info("YSDK_PAY", "YSDK Pay setEnv bad: null env");
    } else if (env.equals("test") || env.equals("release")) {
      APMidasPayAPI.setEnv(env);
    } else {
      Logger.info("YSDK_PAY", "YSDK Pay setEnv bad: bad env," + env);
    }
  }

  @Override
  public void setLogEnable(boolean isEnable) {
    APMidasPayAPI.setLogEnable(isEnable);
  }

  private void initSandboxLogin(final SandboxCallback callback) {
    // Outside sandbox mode no request is made and the callback never runs.
    if (!SandboxConfig.isReady()) {
      return;
    }

    SandboxLoginRequest form = new SandboxLoginRequest(new ResponseCallback<SandboxPayInfo>() {
      @Override
      public void onResponse(SandboxPayInfo data) {
        // Both values are needed. If either is empty the response is dropped, the callback does
        // not run, and the pending purchase is not started.
        if (TextUtils.isEmpty(data.midasKey) || TextUtils.isEmpty(data.offerId)) {
          return;
        }
        // Stored so that getPayProductId and SandboxConfig readers use the sandbox key and offer
        // id from now on.
        SandboxConfig.setOfferId(data.offerId);
        SandboxConfig.setMidasKey(data.midasKey);

        if (callback != null) {
          callback.onCallback(data.midasKey);
        }
      }
    });
    // The request is queued, so onResponse and the purchase it continues happen later, not within
    // the caller's call.
    RequestManager.getInstance().addRequest(form);
  }

  /**
   * 直购接口
   */
  @Override
  public void recharge(final String zoneId, final String saveValue, final boolean isCanChange,
      final byte[] resData, final String ysdkExtInfo, final PayListener listener) {
    Logger.info("YSDK_PAY", "recharge start");

    // When pay is disabled, nothing is queued and the listener gets no PayRet.
    if (!checkPayEnabled()) {
      return;
    }

    // In sandbox mode the recharge waits for a sandbox login response carrying a key and offer id.
    // The key passed to the callback is not used for recharge.
    if (SandboxConfig.isReady()) {
      initSandboxLogin(new SandboxCallback() {
        @Override
        public void onCallback(String midasKey) {
          sendRechargeMessage(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
        }
      });
    } else {
      sendRechargeMessage(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
    }
  }

  /**
   * Packs the arguments so rechargeAsync runs on the handler's thread instead of the caller's.
   */
  private void sendRechargeMessage(String zoneId, String saveValue, boolean isCanChange,
      byte[] resData, String ysdkExtInfo, PayListener listener) {
    RechargePara para = new RechargePara();
    para.zoneId = zoneId;
    para.saveValue = saveValue;
    para.isCanChange = isCanChange;
    para.resData = resData;
    para.ysdkExtInfo = ysdkExtInfo;
    para.listener = listener;

    // What code 3 is routed to rechargeAsync by PayHandler.
    Message message = Message.obtain(handler, 3, para);
    handler.sendMessage(message);
  }

  /**
   * Runs on the handler thread. The caller is told the outcome only through the listener, either
   * from PayCallback or from the login-failure branch below.
   */
  public void rechargeAsync(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
      String ysdkExtInfo, PayListener listener) {
    StatReporter.reportAction("recharge");

    // Without a current activity it returns before any listener call or analytics event.
    if (null == YSDKFramework.getInstance().getCurrentActivity()) {
      Logger.warn("YSDK_PAY", "YSDK Activity is null");
      VerificationManager.onActivityMissing();
      return;
    }

    VerificationManager.onPayStart();
    UserLoginRet loginRe = UserApi.getInstance().getLoginRecord();
    Logger.info("YSDK_PAY", loginRe.toString());

    // Only a login record with ret 0 and flag 0 may pay. Any other value yields a PayRet with ret
    // 1 and flag 3100 instead.
    if (loginRe.ret == 0 && 0 == loginRe.flag) {
      APMidasGameRequest gameRequest = new APMidasGameRequest();// 游戏传入参数
      fillLoginInfo(loginRe, gameRequest);
      gameRequest.zoneId = zoneId;// 传入默认分区
      gameRequest.saveValue = saveValue;// 游戏传入希望充值的金额
      gameRequest.isCanChange = isCanChange;// 是否传入可变的金额
      gameRequest.resData = resData;// 游戏接入 ysdk 客户端不需要理会的字段
      // Sandbox mode routes the same request through SandboxPay. Otherwise APMidasPayAPI opens
      // payment on the current activity, and both paths share one PayCallback.
      if (SandboxConfig.isReady()) {
        SandboxPay.getInstance().pay(gameRequest, new PayCallback(ysdkExtInfo, listener));
      } else {
        APMidasPayAPI.launchPay(YSDKFramework.getInstance().getCurrentActivity(), gameRequest,
            new PayCallback(ysdkExtInfo, listener));
      }
    } else {
      // The failure is posted through the handler as message 2, so the listener is called after
      // this method returns.
      PayRet ePayRet = new PayRet();
      ePayRet.ret = 1;
      ePayRet.flag = 3100;
      ePayRet.msg = "recharge check login record invalid;" + loginRe.msg;
      ePayRet.platform = loginRe.platform;
      ePayRet.ysdkExtInfo = ysdkExtInfo;
      sendNotifyPayMessage(listener, ePayRet);
    }
    // Reported on both branches, using the login record's flag and message as the result.
    Map<String, Object> repMap = new HashMap<String, Object>();
    repMap.put("zoneId", zoneId);
    repMap.put("saveValue", saveValue);
    reportPayEvent("YSDK_Pay_ReCharge", loginRe.flag, loginRe.msg, repMap,
        System.currentTimeMillis(), AnalyticsCategory.Click, "");
  }

  /**
   * 魔石购买gift
   *
   * @param resData 资源ID
   * @param isCanChange 能否修改数量
   * @param url 订单加密串
   */
  @Override
  public void bugGoods(String zoneId, String url, boolean isCanChange, byte[] resData,
      String ysdkExtInfo, PayListener listener) {
    Logger.info("YSDK_PAY", "buyGoods with server order start");
    Logger.info("YSDK_PAY", "url：" + url);

    if (!checkPayEnabled()) {
      return;
    }

    // Builds a server-order purchase from a goods token URL, with no product id.
    PayBuyGoodsPara para = new PayBuyGoodsPara();
    para.zoneId = zoneId;
    para.goodsTokenUrl = url;
    para.resData = resData;
    para.ysdkExt = ysdkExtInfo;
    // Token type 1 pairs with goodsTokenUrl here. The SDK-order path uses 3 with a product id.
    para.tokenType = 1;
    para.isCanChange = isCanChange;

    // buyGoods(para, listener) checks payEnabled again. Having passed the check above, it passes
    // again unless setPayEnabled is called in between.
    buyGoods(para, listener);
  }

  /**
   * 游戏直购
   *
   * @param resData 资源ID
   * @param isCanChange 能否修改数量
   */
  @Override
  public void buyGoods(String zoneId, PayItem item, String payKey, byte[] resData,
      boolean isCanChange, String appMetadata, String ysdkExtInfo, PayListener listener) {
    Logger.info("YSDK_PAY", "buyGoods with sdk order start");

    if (!checkPayEnabled()) {
      return;
    }

    // In sandbox mode the caller's payKey is replaced by the key returned from the sandbox login.
    if (SandboxConfig.isReady()) {
      initSandboxLogin(new SandboxCallback() {
        @Override
        public void onCallback(String midasKey) {
          buyGoodsWithSdkOrder(zoneId, item, midasKey, resData, isCanChange, appMetadata,
              ysdkExtInfo, listener);
        }
      });
    } else {
      buyGoodsWithSdkOrder(zoneId, item, payKey, resData, isCanChange, appMetadata, ysdkExtInfo,
          listener);
    }
  }

  private void buyGoodsWithSdkOrder(String zoneId, PayItem item, String payKey, byte[] resData,
      boolean isCanChange, String appMetadata, String ysdkExtInfo, PayListener listener) {
    // Returns the signed query string from buildPayParams. It is sent as the product id with token
    // type 3.
    String productId = getPayProductId(isCanChange, item, payKey, appMetadata);

    Logger.info("producId:" + productId);

    PayBuyGoodsPara para = new PayBuyGoodsPara();
    para.zoneId = zoneId;
    para.resData = resData;
    para.ysdkExt = ysdkExtInfo;
    para.tokenType = 3;
    para.prodcutId = productId;
    para.isCanChange = isCanChange;
    // item is dereferenced here and in buildPayParams, so it must be non-null.
    para.unit = item.unit;

    buyGoods(para, listener);
  }

  /**
   * 游戏直购
   */
  @Override
  public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
    Logger.info("YSDK_PAY", "buyGoods send start");

    // Checked here as well, since this overload is public and can be called on its own.
    if (!checkPayEnabled()) {
      return;
    }

    BuyGoodsPara myPara = new BuyGoodsPara();
    myPara.para = para;
    myPara.listener = listener;
    // What code 4 is routed to buyGoodsAsync by PayHandler.
    Message message = Message.obtain(handler, 4, myPara);
    handler.sendMessage(message);
  }

  @Override
  public String getPayProductId(boolean isCanChange, PayItem item, String payKey,
      String appMetadata) {
    Logger.info("YSDK_PAY", "buyGoods getPayProductId");


    // In sandbox mode the stored sandbox key overrides the argument, whatever the caller passed.
    if (SandboxConfig.isReady()) {
      payKey = SandboxConfig.getMidasKey();
    }

    return buildPayParams(isCanChange, item, payKey, appMetadata);
  }

  private String buildPayParams(boolean isCanChange, PayItem item, String payKey,
      String appMetadata) {
    int goodsPrice = item.price; // 道具价格
    String goodsName = item.name; // 道具名称
    String goodsDesc = item.desc; // 道具描述
    String payItemId = item.id; // 米大师道具 id
    // Mode "1" when the quantity is fixed and "2" when it may change.
    String appMode = "2";

    String numStr = String.valueOf(item.num);
    if (numStr.length() > 0) {// 内部默认值就是string String.valueOf 返回的不可能为null
      if (isCanChange) {
        appMode = "2";
      } else {
        appMode = "1";
      }
    } else {
      appMode = "2";
      numStr = "1";
    }

    // Kept in the order put below: payitem, appmode, goodsmeta, app_metadata, sig.
    HashMap<String, String> hashMap = new LinkedHashMap<String, String>();

    // Example: id "i", price 10, num 1 gives "i*10*1".
    String payitem = payItemId + "*" + goodsPrice + "*" + numStr; // 道具ID*道具价格*购买道具数量
    String goodsmeta = goodsName + "*" + goodsDesc; // 道具名称*道具描述
    String[] sigItensArray = {payitem, appMode, goodsmeta, appMetadata, payKey};

    // Sorting makes the signed string independent of field order. Example: payitem "i*10*1",
    // appMode "1", goodsmeta "n*d", appMetadata "m", key "k" sort to "1", "i*10*1", "k", "m",
    // "n*d", signed as "1i*10*1kmn*d". Every element must be non-null, or the sort throws
    // NullPointerException. The key is signed but never put in the map.
    Arrays.sort(sigItensArray);
    String sigSource = "";
    for (int index = 0; index < sigItensArray.length; index++) {
      sigSource += sigItensArray[index];
    }

    // Every field but the key goes into the map, and the signature of the sorted concatenation is
    // added as "sig".
    hashMap.put("payitem", payitem);
    hashMap.put("appmode", appMode);
    hashMap.put("goodsmeta", goodsmeta);
    hashMap.put("app_metadata", appMetadata);
    // Example result: "payitem=i*10*1&appmode=1&goodsmeta=n*d&app_metadata=m&sig=" followed by the
    // signature of "1i*10*1kmn*d".
    hashMap.put("sig", new Signer().sign(sigSource));

    return toQueryString(hashMap);
  }

  private String toQueryString(HashMap<String, String> map) {
    StringBuffer stringBuffer = new StringBuffer();
    // Parameters come out in the map's order. Values are appended as they are. An empty map
    // yields "".
    Set<Entry<String, String>> set = map.entrySet();
    Iterator<Entry<String, String>> it = set.iterator();

    while (it.hasNext()) {
      Entry<String, String> entry = it.next();
      stringBuffer.append(entry.getKey());
      stringBuffer.append("=");
      stringBuffer.append(entry.getValue());
      stringBuffer.append("&");
    }

    // Drops the trailing "&" left by the loop. Example: {a=1, b=2} gives "a=1&b=2".
    if (stringBuffer.length() > 0) {
      stringBuffer.deleteCharAt(stringBuffer.length() - 1);
    }
    return stringBuffer.toString();
  }

  @Override
  @YSDKSupportVersion("1.3.5")
  public void setPayEnabled(boolean enable, final MsgBoxInfo msgBoxInfo) {
    // Only stores the values. They take effect at the next checkPayEnabled call, and purchases
    // already queued are not affected.
    payEnabled = enable;
    payDisabledMessage = msgBoxInfo;
  }

  private boolean checkPayEnabled() {
    // Each refused attempt sends a YSDK_Pay_Disable event with code -1, and shows the stored
    // message box if one is set.
    if (!payEnabled) {
      reportPayEventWithLogin("YSDK_Pay_Disable", -1, "Pay is disable by Server", null,
          System.currentTimeMillis());

      if (payDisabledMessage != null) {
        MsgBoxApi.getInstance().showMessage(payDisabledMessage);
      }
    }
    return payEnabled;
  }

  /**
   * Runs on the handler thread. It copies the optional fields only when they are set, then
   * launches payment or reports a login failure to the listener.
   */
  public void buyGoodsAsync(PayBuyGoodsPara para, PayListener listener) {
    StatReporter.reportAction("buygoods");
    Logger.info("YSDK_PAY", "buyGoodsAsync start，" + " zoneId：" + para.zoneId);
    Logger.info("YSDK_PAY", "buyGoodsAsync start，" + " unit：" + para.unit);
    Logger.info("YSDK_PAY", "buyGoodsAsync start，" + " isShowNum：" + para.isShowNum);
    Logger.info("YSDK_PAY", "buyGoodsAsync start，" + " payChannel：" + para.payChannel);
    Logger.info("YSDK_PAY", "buyGoodsAsync start，" + " isCanChange：" + para.isCanChange);

    if (null == YSDKFramework.getInstance().getCurrentActivity()) {
      Logger.warn("YSDK_PAY", "YSDK Activity is null");
      VerificationManager.onActivityMissing();
      return;
    }

    VerificationManager.onPayStart();
    UserLoginRet loginRe = UserApi.getInstance().getLoginRecord();
    Logger.info("YSDK_PAY", loginRe.toString());

    if (loginRe.ret == 0 && 0 == loginRe.flag) {
      APMidasGoodsRequest gameRequest = new APMidasGoodsRequest();// 游戏传入参数
      fillLoginInfo(loginRe, gameRequest);
      gameRequest.zoneId = para.zoneId;// 传入默认分区
      gameRequest.mallType = para.mallType;
      gameRequest.tokenType = para.tokenType;

      // An empty product id is left unset, as on the server-order path, which relies on
      // goodsTokenUrl instead.
      if (!StringUtils.isEmpty(para.prodcutId)) {
        Logger.info("prodcutId:" + para.prodcutId);
        gameRequest.prodcutId = para.prodcutId;
      }

      gameRequest.goodsTokenUrl = para.goodsTokenUrl;
      gameRequest.isCanChange = para.isCanChange;

      // A null resData is logged and not copied, so the request keeps its own default.
      if (null != para.resData) {
        gameRequest.resData = para.resData;// 游戏接入
        // ysdk
        // 客户端不需要理会的字段
      } else {
        Logger.warn("resData is null");
      }

      if (!StringUtils.isEmpty(para.reserv)) {
        Logger.info("reserv:" + para.reserv);
        gameRequest.reserv = para.reserv;
      }

      // An empty or null unit is sent as "".
      if (StringUtils.isEmpty(para.unit)) {
        Logger.info("bad unit:" + para.unit);
        gameRequest.setUnit("");
      } else {
        gameRequest.setUnit(para.unit);
      }

      gameRequest.setShowNum(para.isShowNum);

      // An empty or null pay channel is likewise sent as "".
      if (StringUtils.isEmpty(para.payChannel)) {
        Logger.info("bad payChannel:" + para.payChannel);
        gameRequest.setPayChannel("");
      } else {
        gameRequest.setPayChannel(para.payChannel);
      }

      // Only positive logo values are copied. Zero or negative leave the request's default.
      if (para.gameLogo > 0) {
        Logger.info("game logo:" + para.gameLogo);
        gameRequest.gameLogo = para.gameLogo;
      }
      // The same sandbox and APMidasPayAPI split as in rechargeAsync, with para.ysdkExt handed
      // back to the listener in every PayRet.
      if (SandboxConfig.isReady()) {
        SandboxPay.getInstance().pay(gameRequest, new PayCallback(para.ysdkExt, listener));
      } else {
        APMidasPayAPI.launchPay(YSDKFramework.getInstance().getCurrentActivity(), gameRequest,
            new PayCallback(para.ysdkExt, listener));
      }
    } else {
      // Uses the same ret 1, flag 3100 failure and message text as rechargeAsync.
      PayRet ePayRet = new PayRet();
      ePayRet.ret = 1;
      ePayRet.flag = 3100;
      ePayRet.msg = "recharge check login record invalid;" + loginRe.msg;
      ePayRet.platform = loginRe.platform;
      ePayRet.ysdkExtInfo = para.ysdkExt;
      sendNotifyPayMessage(listener, ePayRet);
    }
    Map<String, Object> repMap = new HashMap<String, Object>();
    repMap.put("zoneId", para.zoneId);
    // tokenType is sent as a string, and productId may be null on the server-order path.
    repMap.put("tokenType", String.valueOf(para.tokenType));
    repMap.put("productId", para.prodcutId);

    reportPayEvent("YSDK_Pay_BuyGoods", loginRe.flag, loginRe.msg, repMap,
        System.currentTimeMillis(), AnalyticsCategory.Click, "");
  }

  private void fillLoginInfo(UserLoginRet ret, APMidasBaseRequest gameRequest) {
    // offerId always comes from the framework, and the rest is filled from the login record passed
    // in.
    gameRequest.offerId = YSDKFramework.getInstance().getOfferId();
    Logger.info("YSDK_PAY", gameRequest.offerId);

    gameRequest.openId = ret.open_id;
    // The pay token, not the login token, is used as openKey.
    gameRequest.openKey = ret.getPayToken();

    // Session type and id are set only for platforms 2, 1 and 7. Any other platform leaves the
    // request's defaults.
    if (2 == ret.platform) {
      gameRequest.sessionType = "wc_actoken";
      gameRequest.sessionId = "hy_gameid";
    } else if (1 == ret.platform) {
      gameRequest.sessionType = "kp_actoken";
      gameRequest.sessionId = "openid";
    } else if (7 == ret.platform) {
      gameRequest.sessionType = "st_dummy";
      gameRequest.sessionId = "hy_gameid";
    }

    gameRequest.pf = ret.pf;
    gameRequest.pfKey = ret.pf_key;
    // Account type is fixed as "common" for every request.
    gameRequest.acctType = "common";
  }

  private void sendNotifyPayMessage(PayListener listener, PayRet ret) {
    Logger.info("YSDK_PAY", "notifyPay start");
    NotifyPayPara para = new NotifyPayPara();
    para.listener = listener;
    para.payRet = ret;
    // What code 2 is routed to notifyPayAsync by PayHandler, so listeners are always called on the
    // handler thread.
    Message message = Message.obtain(handler, 2, para);
    handler.sendMessage(message);
  }

  /**
   * Exceptions thrown by the listener are printed and swallowed, so they do not stop the handler
   * thread.
   */
  private void notifyPayAsync(PayListener listener, PayRet ret) {
    Logger.info("YSDK_PAY", "notifyPayAsync: " + ret.toString());
    Logger.info("YSDK_DOCTOR", "OK-notifyPayAsync");
    if (null != listener) {
      try {
        listener.OnPayNotify(ret);
        Logger.info("YSDK_PAY", " listener.OnPayNotify");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Logger.error("YSDK_DOCTOR", "ERROR-listener is null");
    }
  }

  /**
   * The listener that triggers pay init. It was registered in init through
   * UserApi.setUserInnerLoginListener.
   */
  private class LoginCallback implements UserLoginListener {
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      // Failed or null logins are ignored. Pay init runs once for each successful login
      // notification.
      if (null != ret && 0 == ret.ret && 0 == ret.flag) {
        Logger.info("YSDK_PAY", "PayModule init start");
        Message message = Message.obtain(handler, 1, ret);
        handler.sendMessage(message);
        Logger.info("YSDK_PAY", "PayModule init end");
      }
    }
  }

  /**
   * Carries recharge arguments from sendRechargeMessage to rechargeAsync as message 3.
   */
  protected class RechargePara {
    String zoneId;
    String saveValue;
    boolean isCanChange;
    byte[] resData;
    String ysdkExtInfo;
    PayListener listener;

    public RechargePara() {
      zoneId = "";
      saveValue = "";
      isCanChange = true;
      resData = null;
      ysdkExtInfo = "";
      listener = null;
    }
  }

  /**
   * Carries a listener and its result from sendNotifyPayMessage to notifyPayAsync as message 2.
   */
  protected class NotifyPayPara {
    PayListener listener;
    PayRet payRet;

    public NotifyPayPara() {
      listener = null;
      payRet = null;
    }
  }

  /**
   * Holds the caller's listener and ysdkExtInfo for one payment, turns the library's result into a
   * PayRet, and sends the analytics events for it.
   */
  public class PayCallback implements IAPMidasPayCallBack {
    private PayListener listener;
    private String ysdkExtInfo;

    protected PayCallback(String ysdkExtInfo, PayListener listener) {
      this.listener = listener;
      this.ysdkExtInfo = ysdkExtInfo;
    }

    /**
     * The library asks for login again. This becomes a PayRet with ret 1 and flag 3100, the same
     * as a bad login record before launch.
     */
    @Override
    public void MidasPayNeedLogin() {
      Log.i("YSDK_PAY", "UnipayNeedLogin");
      PayRet ePayRet = new PayRet();
      ePayRet.ret = 1;
      ePayRet.flag = 3100;
      ePayRet.msg = "MidasPayNeedLogin";
      // The platform is read from the current login record when the result arrives.
      ePayRet.platform = UserApi.getInstance().getLoginRecord().platform;
      ePayRet.ysdkExtInfo = ysdkExtInfo;

      sendNotifyPayMessage(listener, ePayRet);
      // A Notify event and a Fail event are both sent for the same outcome.
      reportPayEventWithLogin("YSDK_Pay_Notify", ePayRet.flag, ePayRet.msg, null,
          System.currentTimeMillis());

      reportPayEventWithLogin("YSDK_Pay_Fail", ePayRet.flag, ePayRet.msg, null,
          System.currentTimeMillis());
    }

    /**
     * Example: resultCode 2 gives ret 1, flag 4001, message "<resultMsg>;code:2", payErrorCode "2"
     * and a YSDK_Pay_Cancel event.
     */
    @Override
    public void MidasPayCallBack(APMidasResponse response) {
      Logger.info("YSDK_PAY", "response");
      String strError = "";
      PayRet ret = new PayRet();
      ret.platform = UserApi.getInstance().getLoginRecord().platform;
      // A null response gives ret 1, flag -1 and payErrorCode "-2". The payment detail fields on
      // ret stay at their defaults.
      if (null == response) {
        Logger.error("APMidasResponse is null");
        ret.ret = 1;
        ret.flag = -1;
        ret.msg = "APMidasResponse is null";
        strError = String.valueOf(-2);
      } else {
        Logger
            .info("YSDK_PAY", "APMidasResponse" + "\nresultCode = " + response.resultCode
                + "\npayChannel = " + response.payChannel + "\npayState = " + response.payState
                + "\nproviderState = " + response.provideState + "\nsavetype = "
                + response.extendInfo);

        strError = String.valueOf(response.resultCode);
        // Only resultCode 0 counts as success.
        if (0 == response.resultCode) {
          ret.ret = 0;
          ret.flag = 0;
          ret.msg = response.resultMsg;

          // 本地广播 通知充值成功
          Intent intent = new Intent();
          // On success a local broadcast with this action goes to receivers in this app process.
          intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
          LocalBroadcastManager.getInstance(YSDKFramework.getInstance().getAppContext())
              .sendBroadcast(intent);

        } else {
          ret.ret = 1;
          // Codes 2 and 3 are renumbered to 4001 and 4002. Any other non-zero code is passed on as
          // the flag unchanged.
          if (2 == response.resultCode) {
            ret.flag = 4001;
          } else if (3 == response.resultCode) {
            ret.flag = 4002;
          } else {
            ret.flag = response.resultCode;
          }
          ret.msg = response.resultMsg + ";code:" + response.resultCode;
        }

        // These detail fields are copied for success and failure alike.
        ret.payChannel = response.payChannel;
        ret.realSaveNum = response.realSaveNum;
        ret.payState = response.payState;
        ret.provideState = response.provideState;
        ret.extendInfo = response.extendInfo;
        ret.payReserve1 = response.payReserve1;
        ret.payReserve2 = response.payReserve2;
        ret.payReserve3 = response.payReserve3;
      }
      // The caller's ysdkExtInfo is echoed back in every result, including a null response.
      ret.ysdkExtInfo = ysdkExtInfo;

      sendNotifyPayMessage(listener, ret);
      // Only in test mode is a non-zero flag also passed to VerificationManager.
      if (YSDKFramework.getInstance().isTestMode() && 0 != ret.flag) {
        Logger.warn("YSDK_PAY", ret.toString());
        VerificationManager.onPayFailure();
      }

      // The same map goes to both events below. event_type is put into it only after the Notify
      // event has been sent.
      Map<String, Object> repMap = new HashMap<String, Object>();
      repMap.put("payChannel", String.valueOf(ret.payChannel));
      repMap.put("saveValue", String.valueOf(ret.realSaveNum));
      repMap.put("payState", String.valueOf(ret.payState));
      repMap.put("extendInfo", ret.extendInfo);
      repMap.put("provideState", String.valueOf(ret.provideState));
      repMap.put("payErrorCode", strError);

      reportPayEventWithLogin("YSDK_Pay_Notify", ret.flag, ret.msg, repMap,
          System.currentTimeMillis());

      // Fail is the default, and it covers a null response and every code other than 0 and 2.
      String eventName = "YSDK_Pay_Fail";
      if (null != response) {
        if (0 == response.resultCode) {
          eventName = "YSDK_Pay_Success";
        } else if (2 == response.resultCode) {
          eventName = "YSDK_Pay_Cancel";
          repMap.put("event_type", AnalyticsCategory.Click.getValue());
        }
      }
      reportPayEventWithLogin(eventName, ret.flag, ret.msg, repMap, System.currentTimeMillis());
    }
  }

  /**
   * Carries a buy request and its listener from buyGoods to buyGoodsAsync as message 4.
   */
  protected class BuyGoodsPara {
    PayBuyGoodsPara para;
    PayListener listener;

    public BuyGoodsPara() {
      listener = null;
    }
  }

  /**
   * Adds offerid and buyType to the given map, or to a new one when it is null, so callers' maps
   * are changed in place. Errors while adding are printed and the event is still sent.
   */
  private void reportPayEvent(String eventName, int resultCode, String resultMsg,
      Map<String, Object> extendInfo, long cost, AnalyticsCategory category,
      String sessionFlag) {
    Map<String, Object> ext = (extendInfo != null ? extendInfo : new HashMap<String, Object>());
    try {
      ext.put("offerid", YSDKFramework.getInstance().getOfferId());
      ext.put("buyType", StatReporter.getBuyType());
    } catch (Exception e) {
      e.printStackTrace();
    }

    StatReporter
        .reportEvent(eventName, resultCode, resultMsg, ext, cost, true, category, sessionFlag);
  }

  /**
   * Unlike reportPayEvent, it also sends the platform and open id from the current login record,
   * and it passes no category or session flag.
   */
  private void reportPayEventWithLogin(String eventName, int resultCode, String resultMsg,
      Map<String, Object> extendInfo, long cost) {
    UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
    Map<String, Object> ext = (extendInfo != null ? extendInfo : new HashMap<String, Object>());
    try {
      ext.put("offerid", YSDKFramework.getInstance().getOfferId());
      ext.put("buyType", StatReporter.getBuyType());
    } catch (Exception e) {
      e.printStackTrace();
    }

    StatReporter.reportEvent(eventName, resultCode, resultMsg, loginRet.platform, loginRet.open_id,
        ext, cost, true);
  }

  /**
   * The single consumer of this module's messages. Messages run one at a time in posting order on
   * the looper passed in.
   */
  private class PayHandler extends Handler {

    public PayHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // Codes: 1 pay init, 2 listener notify, 3 recharge, 4 buy goods. An object of the wrong type
      // is reported as YSDK_Pay_Error, and any other code is ignored.
      switch (msg.what) {
        case 3:
          if (msg.obj instanceof RechargePara) {
            RechargePara para = (RechargePara) msg.obj;
            rechargeAsync(para.zoneId, para.saveValue, para.isCanChange, para.resData,
                para.ysdkExtInfo, para.listener);
          } else {
            Logger.warn("YSDK_PAY", "RechargePara is bad , not instanceof RechargePara");
            reportPayEventWithLogin("YSDK_Pay_Error", -1, "RechargePara is bad", null,
                System.currentTimeMillis());
          }
          break;
        case 4:
          if (msg.obj instanceof BuyGoodsPara) {
            BuyGoodsPara para = (BuyGoodsPara) msg.obj;
            buyGoodsAsync(para.para, para.listener);
          } else {
            Logger.warn("YSDK_PAY", "BuyGoodsPara is bad , not instanceof BuyGoodsPara");
            reportPayEventWithLogin("YSDK_Pay_Error", -1, "BuyGoodsPara is bad", null,
                System.currentTimeMillis());
          }
          break;

        case 2:
          if (msg.obj instanceof NotifyPayPara) {
            NotifyPayPara para = (NotifyPayPara) msg.obj;
            notifyPayAsync(para.listener, para.payRet);
          } else {
            Logger.warn("YSDK_PAY", "NotifyPayPara is bad , not instanceof NotifyPayPara");
            reportPayEventWithLogin("YSDK_Pay_Error", -1, "NotifyPayPara is bad", null,
                System.currentTimeMillis());
          }
          break;

        case 1:
          if (msg.obj instanceof UserLoginRet) {
            UserLoginRet ret = (UserLoginRet) msg.obj;
            initPayAsync(ret);
          } else {
            Logger.warn("YSDK_PAY", "initPayAsync is bad , not instanceof UserLoginRet");
            reportPayEventWithLogin("YSDK_Pay_Error", -1, "initPayAsync is bad", null,
                System.currentTimeMillis());
          }
          break;
      }
    }
  }

  /**
   * Continues a purchase once the sandbox login has stored a key and offer id. It gets the new key
   * as its argument.
   */
  interface SandboxCallback {
    public void onCallback(String midasKey);
  }
}
