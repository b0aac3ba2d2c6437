/*
 * Parses the message-box reply into MsgBoxInfo objects. A list under data becomes msgBoxInfos
 * keyed by push id, and one object under pay_data becomes payInfo along with the payEnable switch.
 * parseResponse runs the common parse first and reads these sections only when ret is 0. parseData
 * reads data before pay_data inside one try block, so a JSON error in either section stops all
 * later parsing and keeps whatever was already filled. Callers read the public fields once parsing
 * is done.
 */
package com.tencent.ysdk.module.msgbox.impl.push;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.module.msgbox.impl.MsgBoxInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgBoxResponse extends BaseResponse {
    private final String dataKey = "data";
    private final String bgPicUrlKey = "bg_pic_url";
    private final String endTimeKey = "end_time";
    private final String h5UrlKey = "h5_url";
    private final String messageIdKey = "message_id";
    private final String messageTypeKey = "message_type";
    private final String pushButtonTextKey = "push_button_text";
    private final String pushButtonUrlKey = "push_button_url";
    private final String showDelaySecKey = "show_delay_sec";
    private final String showAfterSecKey = "show_after_sec";
    private final String showFrequencyKey = "show_frequency";
    private final String showTypeKey = "show_type";
    private final String textKey = "text";
    private final String titleKey = "title";
    private final String payDataKey = "pay_data";
    private final String payEnableKey = "pay_enable";
    private final String bussinessIdKey = "bussiness_id";
    /**
     * Raw map from push id string to MsgBoxInfo. It starts empty and is filled only when ret is 0
     * and data holds a non-null array.
     */
    public HashMap msgBoxInfos = new HashMap();
    //付费数据
    public boolean payEnable = true;//pay switch on|off
    /**
     * Null unless pay_data is present and not JSON null; in that case it is always a new
     * MsgBoxInfo, even if none of the known keys are present.
     */
    public MsgBoxInfo payInfo = null;//pay data

    @Override
    public void parseResponse(HttpResponse httpResponse) {
        super.parseCommon(httpResponse);
        // Any nonzero ret skips parseData, which leaves msgBoxInfos empty and payInfo null; only
        // the raw response is logged.
        if (0 == this.ret) {
            parseData(httpResponse);
        } else {
            Logger.warn("YSDK MSGBOX", httpResponse.toString());
        }
    }

    private void parseData(HttpResponse httpResponse) {
        try {
            if (httpResponse.has("data")) {
                Object responseData = httpResponse.get("data");
                // A JSON null under data returns from parseData at once, so for such a reply
                // pay_data is never read and payInfo stays null.
                if (responseData == JSONObject.NULL) {
                    Logger.warn("YSDK MSGBOX", httpResponse.toString());
                    return;
                }
                // The value is read back as a string and reparsed, so data must be a JSON array or
                // its text. Anything else throws, and the catch at the end swallows it.
                JSONArray msgBoxInfos = new JSONArray(httpResponse.getString("data"));
                for (int i = 0; i < msgBoxInfos.length(); i++) {
                    JSONObject msgBoxData = msgBoxInfos.getJSONObject(i);
                    if (null != msgBoxData) {
                        MsgBoxInfo msgBoxInfo = new MsgBoxInfo();
                        // Each key is optional; when a key is missing, this code leaves that
                        // property of the MsgBoxInfo unset.
                        if (msgBoxData.has("bg_pic_url")) {
                            msgBoxInfo.setImageUrl(msgBoxData.getString("bg_pic_url"));
                        }
                        if (msgBoxData.has("h5_url")) {
                            msgBoxInfo.setAppId(msgBoxData.getString("h5_url"));
                        }
                        if (msgBoxData.has("message_id")) {
                            msgBoxInfo.setPushId(msgBoxData.getString("message_id"));
                        }
                        if (msgBoxData.has("message_type")) {
                            // getInt and getLong throw if the value cannot be read as a number,
                            // which aborts the rest of the parse through the outer catch.
                            msgBoxInfo.setType(msgBoxData.getInt("message_type"));
                        }
                        if (msgBoxData.has("push_button_text")) {
                            msgBoxInfo.setButtonText(msgBoxData.getString("push_button_text"));
                        }
                        if (msgBoxData.has("push_button_url")) {
                            msgBoxInfo.setUrl(msgBoxData.getString("push_button_url"));
                        }
                        if (msgBoxData.has("show_delay_sec")) {
                            msgBoxInfo.setDuration(msgBoxData.getInt("show_delay_sec"));
                        }
                        if (msgBoxData.has("show_after_sec")) {
                            msgBoxInfo.setDelay(msgBoxData.getLong("show_after_sec"));
                        }
                        if (msgBoxData.has("show_frequency")) {
                            msgBoxInfo.setPriority(msgBoxData.getInt("show_frequency"));
                        }
                        if (msgBoxData.has("end_time")) {
                            msgBoxInfo.setMsgId(msgBoxData.getLong("end_time"));
                        }
                        if (msgBoxData.has("show_type")) {
                            msgBoxInfo.setKind(msgBoxData.getInt("show_type"));
                        }
                        if (msgBoxData.has("text")) {
                            msgBoxInfo.setTitle(msgBoxData.getString("text"));
                        }
                        if (msgBoxData.has("title")) {
                            msgBoxInfo.setContent(msgBoxData.getString("title"));
                        }
                        if (msgBoxData.has("bussiness_id")) {
                            msgBoxInfo.setBusinessId(msgBoxData.getString("bussiness_id"));
                        }
                        // The expiry comes from the top-level duration_time, not from the item, so
                        // every item in one reply gets the same value; optLong gives 0 when the
                        // key is absent.
                        msgBoxInfo.setExpireTime(httpResponse.optLong("duration_time"));
                        // Entries are keyed by push id, so two items with the same message_id
                        // collapse into one entry and the later item wins.
                        this.msgBoxInfos.put(msgBoxInfo.getPushId(), msgBoxInfo);
                    }
                }
            } else {
                Logger.warn("YSDK MSGBOX", httpResponse.toString());
            }
            // pay_data is handled after the list, so an exception while reading data also prevents
            // payInfo from being set.
            if (httpResponse.has("pay_data")) {
                Object payData = httpResponse.get("pay_data");
                if (payData == JSONObject.NULL) {
                    Logger.warn("YSDK MSGBOX", httpResponse.toString());
                    return;
                }
                // Reparsed from its string form, so pay_data has to be a JSON object or its text.
                JSONObject msgBoxData = new JSONObject(httpResponse.getString("pay_data"));
                if (null != msgBoxData) {
                    if (msgBoxData.has("pay_enable")) {
                        // Only the exact string 1 enables pay; for example 0 or an empty string
                        // sets payEnable to false.
                        this.payEnable = msgBoxData.getString("pay_enable").equals("1");
                    }

                    // payInfo is assigned before its fields are filled, so if a getter below
                    // throws, payInfo is left partly filled rather than null.
                    this.payInfo = new MsgBoxInfo();
                    if (msgBoxData.has("bg_pic_url")) {
                        this.payInfo.setImageUrl(msgBoxData.getString("bg_pic_url"));
                    }
                    if (msgBoxData.has("h5_url")) {
                        this.payInfo.setAppId(msgBoxData.getString("h5_url"));
                    }
                    if (msgBoxData.has("message_id")) {
                        this.payInfo.setPushId(msgBoxData.getString("message_id"));
                    }
                    if (msgBoxData.has("message_type")) {
                        this.payInfo.setType(msgBoxData.getInt("message_type"));
                    }
                    if (msgBoxData.has("push_button_text")) {
                        this.payInfo.setButtonText(msgBoxData.getString("push_button_text"));
                    }
                    if (msgBoxData.has("push_button_url")) {
                        this.payInfo.setUrl(msgBoxData.getString("push_button_url"));
                    }
                    if (msgBoxData.has("show_delay_sec")) {
                        this.payInfo.setDuration(msgBoxData.getInt("show_delay_sec"));
                    }
                    if (msgBoxData.has("show_after_sec")) {
                        this.payInfo.setDelay(msgBoxData.getLong("show_after_sec"));
                    }
                    if (msgBoxData.has("show_frequency")) {
                        this.payInfo.setPriority(msgBoxData.getInt("show_frequency"));
                    }
                    if (msgBoxData.has("end_time")) {
                        this.payInfo.setMsgId(msgBoxData.getLong("end_time"));
                    }
                    if (msgBoxData.has("show_type")) {
                        this.payInfo.setKind(msgBoxData.getInt("show_type"));
                    }
                    if (msgBoxData.has("text")) {
                        this.payInfo.setTitle(msgBoxData.getString("text"));
                    }
                    if (msgBoxData.has("title")) {
                        this.payInfo.setContent(msgBoxData.getString("title"));
                    }
                    if (msgBoxData.has("bussiness_id")) {
                        this.payInfo.setBusinessId(msgBoxData.getString("bussiness_id"));
                    }
                    // Uses the same top-level duration_time as the list items, with 0 when it is
                    // absent.
                    this.payInfo.setExpireTime(httpResponse.optLong("duration_time"));
                }
            } else {
                Logger.warn("YSDK MSGBOX", httpResponse.toString());
            }
        } catch (Exception e) {
            // Parse errors are only printed. The caller still gets a response with ret 0, whose
            // outputs may be empty or partly filled.
            e.printStackTrace();
        }
    }
}
