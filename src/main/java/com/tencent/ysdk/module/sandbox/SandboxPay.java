/*
 * Passes a Midas payment request on in sandbox mode and relays the result back. pay fills in the
 * request from SandboxConfig and the login record, turns it into JSON with buildRequestJson and
 * queues a PayInfoEncodeRequest. The response goes to onPayInfoEncoded, which sends the encoded
 * pay info through PipeConnector as event 256 for game requests or 4096 for goods requests.
 * Results arrive later in handleCallback, which rebuilds an APMidasResponse and hands it to the
 * callback stored by the latest pay call, so pay must run before handleCallback.
 */
package com.tencent.ysdk.module.sandbox;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.hash.FileHashUtil;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.pay.impl.PayModule;
import com.tencent.ysdk.module.sandbox.pay.PayInfoEncodeRequest;
import com.tencent.ysdk.module.sandbox.pay.PayInfoEncodeResponse;
import com.tencent.ysdk.module.sandbox.pipe.PipeConnector;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SandboxPay {

    private static SandboxPay instance = null;
    /**
     * Static and shared: pay overwrites it and handleCallback reads it. If a second pay starts
     * before the first result comes back, that result reaches the newer callback; before any pay
     * call it is null.
     */
    private static PayModule.PayCallback payCallback = null;

    public static SandboxPay getInstance(){
        if(instance == null){
            instance = new SandboxPay();
        }
        return instance;
    }

    private SandboxPay(){

    }

    /**
     * Returns before queuing anything when SandboxConfig has no offer id; the callback is still
     * stored but is never invoked. The request is changed in place, and its offerId is set only
     * for Guest and QQ logins. Any other platform sends the request as the caller filled it, with
     * need_login_info false.
     */
    public void pay(final APMidasBaseRequest request, PayModule.PayCallback callback){

        SandboxPay.payCallback = callback;

        final String offerId = SandboxConfig.getOfferId();
        if(TextUtils.isEmpty(offerId)){
            Logger.error("sandbox_pay","guest pay failed, offerId == null");
            return;
        }
        boolean needLoginInfo = false;
        // Guest payments carry no login data, so only the offer id is filled. QQ payments also
        // take pf and pfKey from the stored login record and the session fields from
        // SandboxConfig.
        if(UserApi.getInstance().getLoginPlatform() == ePlatform.Guest){
            request.offerId = offerId;
            needLoginInfo = false;
        }else if(UserApi.getInstance().getLoginPlatform() == ePlatform.QQ){
            request.pfKey = FreeLoginManager.getInstance().getLoginRecord().pf_key;
            request.pf = FreeLoginManager.getInstance().getLoginRecord().pf;
            request.offerId = offerId;
            request.sessionType = SandboxConfig.getSessionType();
            request.sessionId = SandboxConfig.getSessionId();
            needLoginInfo = true;
        }

        String requestJson = buildRequestJson(request);

        // needLoginInfo is reassigned above, so the anonymous callback cannot capture it; this
        // final copy keeps the value decided here until the response arrives.
        final boolean needLogin = needLoginInfo;
        // The encode step is asynchronous: pay returns once the request is queued, and
        // onPayInfoEncoded later reads the same request object, so changes made to it after pay
        // returns show up in the parameters sent.
        PayInfoEncodeRequest payInfoEncodeRequest = new PayInfoEncodeRequest(requestJson, new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                onPayInfoEncoded(request,needLogin,(PayInfoEncodeResponse) obj);
            }
        });

        RequestManager.getInstance().addRequest(payInfoEncodeRequest);

    }

    /**
     * Stops with only a log line when the encode response failed or carries an empty payInfo, so
     * the stored callback hears nothing in those cases. Otherwise it builds string parameters and
     * sends one pipe event chosen by the request's runtime type.
     */
    private void onPayInfoEncoded(APMidasBaseRequest baseRequest,boolean needLogin,PayInfoEncodeResponse obj){
        Logger.info("sandbox_pay","PayInfoEncodeResponse == "+obj.toString());
        if(obj.isFailed()){
            Logger.error("sandbox_pay","sandbox pay decode request failed,please check your param");
            return;
        }
        if(TextUtils.isEmpty(obj.payInfo)){
            Logger.error("sandbox_pay","payinfo encode response is null,dose encode request failed ?");
            return;
        }

        Logger.info("sandbox_pay","payinfo encode success, send to yyb");
        Map<String,String> params = new HashMap<String, String>();
        params.put("pay_request",obj.payInfo);
        // need_login_info becomes the text "true" for QQ logins and "false" otherwise.
        params.put("need_login_info",String.valueOf(needLogin));
        // openid and offerid are read from the request, so for Guest and QQ the offer id is the
        // SandboxConfig value that pay wrote into it.
        params.put("openid", baseRequest.openId);
        params.put("appid",YSDKFramework.getInstance().getQqAppId());
        params.put("offerid",baseRequest.offerId);
        // The pay id hashes the plain concatenation of open id, offer id and the current
        // milliseconds: with openId "abc", offerId "123" and a clock of 1000, the hashed input is
        // "abc1231000". Two calls for the same user and offer in the same millisecond hash the
        // same input, and a null open id contributes the text "null".
        String payId = FileHashUtil.hashString(baseRequest.openId + baseRequest.offerId + System.currentTimeMillis());
        params.put("payid",payId);

        // A request that is neither a game request nor a goods request gets through every check
        // above but sends no event.
        if(baseRequest instanceof APMidasGameRequest){
            PipeConnector.getInstance().sendEvent(256,params);
        }else if(baseRequest instanceof APMidasGoodsRequest){
            PipeConnector.getInstance().sendEvent(4096,params);
        }
    }

    /**
     * Copies the request fields into JSON; listeners are not carried. Anything that is not a game
     * request is cast to a goods request. Both send resData as Base64 with Base64.DEFAULT, which inserts
     * line breaks; a null resData is left out.
     */
    private String buildRequestJson(APMidasBaseRequest baseRequest){

        //将请求参数写入到json，目前不支持传递请求的监听
        if(baseRequest instanceof APMidasGameRequest){
            // Game requests write only the shared base fields plus mpInfo and extendInfo; the
            // goods branch below puts five goods fields in front of the same set.
            APMidasGameRequest request = (APMidasGameRequest)baseRequest;

            JSONObject jsonObject = new JSONObject();

            // 游戏LOGO
            try{
                jsonObject.put("gameLogo",request.gameLogo);
                //米大师分配的应用ID
                jsonObject.put("offerId",request.offerId);
                //游戏玩家的Openid
                jsonObject.put("openId",request.openId);
                //游戏玩家的OpenKey
                jsonObject.put("openKey",request.openKey);
                //游戏请求接口的回话ID
                jsonObject.put("sessionId",request.sessionId);
                //游戏请求接口的会话类型
                jsonObject.put("sessionType",request.sessionType);
                //游戏大区ID
                jsonObject.put("zoneId",request.zoneId);
                // 平台
                jsonObject.put("pf",request.pf);
                // 支付Token
                jsonObject.put("pfKey",request.pfKey);
                // 购买的游戏币数量
                jsonObject.put("saveValue",request.saveValue);
                // 是否可改变数目
                jsonObject.put("isCanChange",request.isCanChange);
                // 道具id
                jsonObject.put("resId",request.resId);
                //道具数据，Base64编码
                jsonObject.put("resData", request.resData == null ? null : Base64.encodeToString(request.resData, Base64.DEFAULT));
                // 账户类型
                jsonObject.put("acctType",request.acctType);
                jsonObject.put("reserv",request.reserv);

                // h5 remark(来源)
                jsonObject.put("remark",request.remark);
                // mall type
                jsonObject.put("mallType",request.mallType);
                // h5 caller url
                jsonObject.put("h5Url",request.h5Url);

                // mpInfo and extendInfo are written as nested objects, and the key "discoutId"
                // matches the field name as it stands.
                JSONObject mpInfoJson = new JSONObject();
                mpInfoJson.put("payChannel",request.mpInfo.payChannel);
                //促销方案类型
                mpInfoJson.put("discountType", request.mpInfo.discountType);
                mpInfoJson.put("discountUrl", request.mpInfo.discountUrl);
                mpInfoJson.put("drmInfo", request.mpInfo.drmInfo);
                //促销细则编号
                mpInfoJson.put("discoutId", request.mpInfo.discoutId);
                mpInfoJson.put("extras",request.mpInfo.extras);

                jsonObject.put("mpInfo", mpInfoJson);

                JSONObject extendInfoJson = new JSONObject();
                // 道具单价的单位
                extendInfoJson.put("unit", request.extendInfo.unit);
                //是否展示数量
                extendInfoJson.put("isShowNum", request.extendInfo.isShowNum);
                //是否展示其他商品的数量
                extendInfoJson.put("isShowListOtherNum", request.extendInfo.isShowListOtherNum);

                jsonObject.put("extendInfo", extendInfoJson);

                return jsonObject.toString();
            }catch (JSONException e){
                // A JSONException in either branch falls through to the final empty-string return,
                // and pay still wraps that empty string in a PayInfoEncodeRequest and queues it.
                Logger.exception("sandbox_pay",e);
            }

        }else{
            APMidasGoodsRequest request = (APMidasGoodsRequest)baseRequest;

            JSONObject jsonObject = new JSONObject();

            try {
                //tokenType
                jsonObject.put("tokenType",request.tokenType);
                //goodsTokenUrl
                jsonObject.put("goodsTokenUrl",request.goodsTokenUrl);
                //prodcutId
                jsonObject.put("prodcutId",request.prodcutId);
                //developerPayload
                jsonObject.put("developerPayload",request.developerPayload);
                //mIsReceiptMode
                jsonObject.put("mIsReceiptMode",request.mIsReceiptMode);

                // 游戏LOGO
                jsonObject.put("gameLogo",request.gameLogo);
                //米大师分配的应用ID
                jsonObject.put("offerId",request.offerId);
                //游戏玩家的Openid
                jsonObject.put("openId",request.openId);
                //游戏玩家的OpenKey
                jsonObject.put("openKey",request.openKey);
                //游戏请求接口的回话ID
                jsonObject.put("sessionId",request.sessionId);
                //游戏请求接口的会话类型
                jsonObject.put("sessionType",request.sessionType);
                //游戏大区ID
                jsonObject.put("zoneId",request.zoneId);
                // 平台
                jsonObject.put("pf",request.pf);
                // 支付Token
                jsonObject.put("pfKey",request.pfKey);
                // 购买的游戏币数量
                jsonObject.put("saveValue",request.saveValue);
                // 是否可改变数目
                jsonObject.put("isCanChange",request.isCanChange);
                // 道具id
                jsonObject.put("resId",request.resId);
                //道具数据，Base64编码
                jsonObject.put("resData", request.resData == null ? null : Base64.encodeToString(request.resData, Base64.DEFAULT));
                // 账户类型
                jsonObject.put("acctType",request.acctType);
                jsonObject.put("reserv",request.reserv);

                // h5 remark(来源)
                jsonObject.put("remark",request.remark);
                // mall type
                jsonObject.put("mallType",request.mallType);
                // h5 caller url
                jsonObject.put("h5Url",request.h5Url);

                JSONObject mpInfoJson = new JSONObject();
                mpInfoJson.put("payChannel",request.mpInfo.payChannel);
                //促销方案类型
                mpInfoJson.put("discountType", request.mpInfo.discountType);
                mpInfoJson.put("discountUrl", request.mpInfo.discountUrl);
                mpInfoJson.put("drmInfo", request.mpInfo.drmInfo);
                //促销细则编号
                mpInfoJson.put("discoutId", request.mpInfo.discoutId);
                mpInfoJson.put("extras",request.mpInfo.extras);

                jsonObject.put("mpInfo", mpInfoJson);

                JSONObject extendInfoJson = new JSONObject();
                // 道具单价的单位
                extendInfoJson.put("unit", request.extendInfo.unit);
                //是否展示数量
                extendInfoJson.put("isShowNum", request.extendInfo.isShowNum);
                //是否展示其他商品的数量
                extendInfoJson.put("isShowListOtherNum", request.extendInfo.isShowListOtherNum);

                jsonObject.put("extendInfo", extendInfoJson);

                return jsonObject.toString();

            } catch (JSONException e) {
                Logger.exception("sandbox_pay",e);
            }

        }

        return "";

    }

    /**
     * Routes a result for the earlier pay call by its callback_cmd value: MidasPayNeedLogin asks
     * the stored callback for a login, MidasPayCallBack rebuilds a response, and an empty command
     * is logged and dropped. Any other command is ignored.
     */
    public void handleCallback(Map extras) {
        final String cmd = (String)extras.get("callback_cmd");
        if(TextUtils.isEmpty(cmd)){
            Logger.error("sandbox_pay","cmd is null ,please check your params");
            return;
        }

        if("MidasPayNeedLogin".equals(cmd)){
            payCallback.MidasPayNeedLogin();
        }else if("MidasPayCallBack".equals(cmd)){
            try {
                String responseJson = (String)extras.get("APMidasResponse");
                final APMidasResponse response = new APMidasResponse();

                final JSONObject jsonObject = new JSONObject(responseJson);
                // optInt and optString fill missing keys with 0 and an empty string, so a sparse
                // response still yields an APMidasResponse.
                response.setResultCode(jsonObject.optInt("resultCode"));
                response.setResultInerCode(jsonObject.optInt("resultInerCode"));
                response.setRealSaveNum(jsonObject.optInt("realSaveNum"));
                response.setPayChannel(jsonObject.optInt("payChannel"));
                response.setPayState(jsonObject.optInt("payState"));
                response.setProvideState(jsonObject.optInt("provideState"));
                response.setResultMsg(jsonObject.optString("resultMsg"));
                response.setExtendInfo(jsonObject.optString("extendInfo"));
                response.setPayReserve1(jsonObject.optString("payReserve1"));
                response.setPayReserve2(jsonObject.optString("payReserve2"));
                response.setPayReserve3(jsonObject.optString("payReserve3"));

                // mAPPurchase is required: getJSONObject throws JSONException when it is absent or
                // is not an object, and that exception is logged and the callback is never called,
                // even though the other fields parsed.
                final JSONObject purchaseJson = jsonObject.getJSONObject("mAPPurchase");
                final APPurchase purchase = new APPurchase();
                purchase.mSku = purchaseJson.optString("mSku");
                purchase.mOriginalJson = purchaseJson.optString("mOriginalJson");
                purchase.mSignature = purchaseJson.optString("mSignature");
                response.setReceipt(purchase);

                // The callback is reached only after every field, receipt included, has been set
                // on the response.
                payCallback.MidasPayCallBack(response);

            } catch (JSONException e) {
                Logger.exception("sandbox_pay",e);
            }

        }

    }

}
