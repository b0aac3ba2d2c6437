/*
 * Gathers message box messages from several sources and passes each one to the MsgItemListener.
 * Push payloads arrive through onJsonReceived; MsgParser turns them into a queue, and each
 * showWhat message on the main handler takes one from the queue and shows it. A login with a new
 * openid schedules LoginMsgSource.fetchMessages on the login handler. That step loads the
 * account's stored messages and asks the server for new ones. On success, saveCounts runs on the
 * main handler to merge, count down, save and show the reply. The two handlers use the loopers
 * from getThreadLooper(0) and getThreadLooper(1), so fetching runs on one looper and saving and
 * showing on the other.
 */
package com.tencent.ysdk.module.msgbox.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.msgbox.impl.push.MsgBoxRequest;
import com.tencent.ysdk.module.msgbox.impl.push.MsgBoxResponse;
import com.tencent.ysdk.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxManager {
    public MsgItemListener listener;
    /**
     * fetchWhat is handled only by LoginDelayHandler; saveWhat and showWhat are handled only by
     * MainHandler.
     */
    private final int fetchWhat = 1;
    private final int saveWhat = 2;
    private final int showWhat = 3;
    private Handler mainHandler = null;
    private Handler loginHandler = null;
    private LoginMsgSource loginSource;
    private MsgParser parser;
    private DataSourceXGPush pushSource;
    private DataSourceAfterPay paySource;

    MsgBoxManager(MsgItemListener listener){
        this.listener = listener;
        // Both handlers and the parser are created before the sources, because the login listener
        // and the push source post to them through this object.
        Looper mainLooper = YSDKFramework.getInstance().getThreadLooper(0);
        this.mainHandler = new MsgBoxManager.MainHandler(mainLooper);
        Looper loginLooper = YSDKFramework.getInstance().getThreadLooper(1);
        this.loginHandler = new MsgBoxManager.LoginDelayHandler(loginLooper);
        this.loginSource = new LoginMsgSource();
        this.parser = new MsgParser();
        this.pushSource = new DataSourceXGPush(this);
        this.paySource = new DataSourceAfterPay(this);
    }

    /**
     * Bad JSON is logged and dropped; nothing is queued and no show message is posted.
     */
    public void onJsonReceived(String json){
        try {
            this.parser.parseMessage(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("MsgBox Data Source get Bad Json String");
        }
    }

    /**
     * storedMessages maps message id to MsgBoxInfo for the current account. pendingMessages holds
     * the latest successful server reply until saveCounts merges it. saveCounts relies on
     * fetchMessages having filled both maps first, and saveWhat is posted only from the fetch
     * callback.
     */
    class LoginMsgSource implements UserLoginListener {
        private String lastOpenId = null;
        private HashMap storedMessages;
        private HashMap pendingMessages;

        public LoginMsgSource(){
            UserApi.setUserInnerLoginListener(this);
        }

        public void fetchMessages(){
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            // The storage key is "YSDK MSGBOX" plus the openid, so each account keeps its own map;
            // a missing entry loads as null and an empty map is used instead.
            storedMessages = (HashMap) ObjectStorage.load("YSDK MSGBOX" + loginRet.open_id);
            StringBuilder pushIds = new StringBuilder();
            if (null == storedMessages) {
                storedMessages = new HashMap();
            }

            Iterator iterator = storedMessages.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                MsgBoxInfo storedMsg = (MsgBoxInfo)entry.getValue();
                // getMsgId is compared with the current time in seconds; parseMessage fills this
                // field from end_time. Entries whose value is not later than now are removed. Of
                // the remaining entries, only those with priority 0 or less have their push ids
                // collected, each followed by "_".
                if (storedMsg.getMsgId() > System.currentTimeMillis()/1000) {
                    if (storedMsg.getPriority() <= 0) {
                        pushIds.append(storedMsg.getPushId());
                        pushIds.append("_");
                    }
                }else {
                    iterator.remove();
                }
            }
            // Example: exhausted ids p1 and p2 build "p1_p2_", and the trailing "_" is cut to give
            // "p1_p2". An empty builder stays empty and is sent as "".
            if (pushIds.toString().endsWith("_")) {
                pushIds.deleteCharAt(pushIds.lastIndexOf("_"));
            }

            String token;
            // Platform value 7 sends the pay token; every other platform sends the access token.
            if (7 == loginRet.platform) {
               token = loginRet.getPayToken();
            }else {
                token = loginRet.getAccessToken();
            }

            ResponseCallback<MsgBoxResponse> requestListener = new ResponseCallback<MsgBoxResponse>() {
                @Override
                public void onResponse(MsgBoxResponse msgBoxResp) {
                    // Only ret 0 stores the reply and posts saveWhat; a failed reply leaves the
                    // previous pendingMessages and the stored map untouched.
                    if (0 == msgBoxResp.ret) {
                        pendingMessages = msgBoxResp.msgBoxInfos;
                        // setPayEnabled is called only when payEnable is false.
                        if (!msgBoxResp.payEnable) {
                            PayApi.getInstance().getPayInterfaceImp().setPayEnabled(msgBoxResp.payEnable, msgBoxResp.payInfo);
                        }
                        // Posting saveWhat moves the merge and the show calls onto the main
                        // handler's looper, rather than the thread that delivered the response.
                        mainHandler.sendEmptyMessage(saveWhat);
                    }else {
                        Logger.warn("YSDK MSGBOX", "get bad response");
                    }
                }
            };

            MsgBoxRequest request = new MsgBoxRequest(MsgBoxRequest.Source.login,
                    ePlatform.getEnum(loginRet.platform), loginRet.open_id,
                    token, pushIds.toString(),
                    requestListener);
            RequestManager.getInstance().addRequest(request);
        }

        /**
         * Every message in the reply is shown here once and its remaining count drops by one,
         * starting from the stored count when the id is already known. Example: a stored count of
         * 3 and a reply count of 5 for the same id give 2, and a new id with count 5 gives 4. The
         * merged map, including entries kept from fetchMessages, is then saved under the current
         * openid.
         */
        public void saveCounts() {
            Iterator newMsgIt = pendingMessages.entrySet().iterator();
            while (newMsgIt.hasNext()) {
                Map.Entry<String,MsgBoxInfo> entry = (Map.Entry)newMsgIt.next();
                String id = entry.getKey();
                MsgBoxInfo msg = entry.getValue();
                if (this.storedMessages.containsKey(id)) {
                    int savedCount = ((MsgBoxInfo)this.storedMessages.get(id)).getPriority();
                    msg.setPriority(savedCount - 1);
                }else {
                    int count = msg.getPriority();
                    msg.setPriority(count - 1);
                }
                this.storedMessages.put(id, msg);
                listener.show(msg);
            }
            ObjectStorage.save("YSDK MSGBOX" + UserApi.getInstance().getLoginRecord().open_id, this.storedMessages);

        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (null != loginRet) {
                if (0 == loginRet.ret && 0 == loginRet.flag) {
                    if (0 == loginRet.getLoginType() || 1 == loginRet.getLoginType()) {
                        // Only a change of openid schedules a fetch, 3000 ms later, so repeated
                        // logins with the same account do not fetch again.
                        if (this.lastOpenId == null || !loginRet.open_id.equals(this.lastOpenId)) {
                            loginHandler.sendEmptyMessageDelayed(fetchWhat, 3000L);
                            this.lastOpenId = loginRet.open_id;
                        }

                    }else if (3 == loginRet.getLoginType()) {
                    }

                }else {
                    Logger.error("YSDK MSGBOX", "MsgBox login Fail");
                }
            }
        }
    }

    /**
     * Maps push JSON keys onto MsgBoxInfo setters, including h5_url to setAppId, show_frequency to
     * setPriority, end_time to setMsgId, text to setTitle and title to setContent. A missing key
     * leaves that field unset, and a value of the wrong type throws a JSONException back to
     * onJsonReceived.
     */
    class MsgParser {
        private final String bgPicUrlKey = "bg_pic_url";
        private final String h5UrlKey = "h5_url";
        private final String messageIdKey = "message_id";
        private final String messageTypeKey = "message_type";
        private final String pushButtonTextKey = "push_button_text";
        private final String pushButtonUrlKey = "push_button_url";
        private final String showDelaySecKey = "show_delay_sec";
        private final String showFrequencyKey = "show_frequency";
        private final String endTimeKey = "end_time";
        private final String showTypeKey = "show_type";
        private final String textKey = "text";
        private final String titleKey = "title";
        private final String businessIdKey = "bussiness_id";
        /**
         * A concurrent queue, because parseMessage adds on the caller's thread while the main
         * handler polls it.
         */
        private final Queue<MsgBoxInfo> pendingMessages = new ConcurrentLinkedQueue<MsgBoxInfo>();

        public void parseMessage(String json) throws JSONException {
            JSONObject root = new JSONObject(json);
            if (null != root) {
                MsgBoxInfo msgBoxMsg = new MsgBoxInfo();
                if (root.has(bgPicUrlKey)) {
                    msgBoxMsg.setImageUrl(root.getString(bgPicUrlKey));
                }

                if (root.has(h5UrlKey)) {
                    msgBoxMsg.setAppId(root.getString(h5UrlKey));
                }

                if (root.has(messageIdKey)) {
                    msgBoxMsg.setPushId(root.getString(messageIdKey));
                }

                if (root.has(messageTypeKey)) {
                    msgBoxMsg.setType(root.getInt(messageTypeKey));
                }

                if (root.has(pushButtonTextKey)) {
                    msgBoxMsg.setButtonText(root.getString(pushButtonTextKey));
                }

                if (root.has(pushButtonUrlKey)) {
                    msgBoxMsg.setUrl(root.getString(pushButtonUrlKey));
                }
                if (root.has(showDelaySecKey)) {
                    msgBoxMsg.setDuration(root.getInt(showDelaySecKey));
                }

                if (root.has(showFrequencyKey)) {
                    msgBoxMsg.setPriority(root.getInt(showFrequencyKey));
                }

                if (root.has(endTimeKey)) {
                    msgBoxMsg.setMsgId(root.getLong(endTimeKey));
                }

                if (root.has(showTypeKey)) {
                    msgBoxMsg.setKind(root.getInt(showTypeKey));
                }

                if (root.has(textKey)) {
                    msgBoxMsg.setTitle(root.getString(textKey));
                }

                if (root.has(titleKey)) {
                    msgBoxMsg.setContent(root.getString(titleKey));
                }

                if (root.has(businessIdKey)) {
                    msgBoxMsg.setBusinessId(root.getString(businessIdKey));
                }
                // Messages wait in parse order, one show message each, so a second parse before
                // the handler runs keeps the first.
                pendingMessages.add(msgBoxMsg);
                mainHandler.sendEmptyMessage(showWhat);
            }else {
                Logger.info("MsgBox", "Empty json Str.");
            }
        }

        /**
         * Takes at most one message per showWhat; an empty queue does nothing.
         */
        public void showPendingMessage() {
            MsgBoxInfo pendingMessage = pendingMessages.poll();
            if (null != pendingMessage) {
                listener.show(pendingMessage);
            }
        }
    }

    /**
     * Runs the save and show steps on the looper from getThreadLooper(0) and ignores fetchWhat.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case saveWhat:
                    loginSource.saveCounts();
                    break;
                case showWhat:
                    parser.showPendingMessage();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles only fetchWhat, so the delay set in OnLoginNotify ends here before fetchMessages
     * runs.
     */
    private class LoginDelayHandler extends Handler {
        public LoginDelayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The request is built on the looper 1 thread.
                case fetchWhat:
                    loginSource.fetchMessages();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives every message to display, both from saveCounts and from the parser queue;
     * MsgBoxModule passes its dispatcher here.
     */
    public interface MsgItemListener {
        void show(MsgBoxInfo msgBoxMsg);
    }
}
