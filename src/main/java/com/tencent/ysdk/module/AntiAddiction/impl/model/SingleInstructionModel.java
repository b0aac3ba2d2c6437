/*
 * Holds one instruction from a judge response and fills each field from the JSON key of the same
 * name when that key is present. When their keys are absent, type stays -1, modal stays 0 and the
 * string fields stay null. The keys are read in order, and a JSONException, such as a "type" that
 * is not numeric, jumps to the catch. Fields after the failing key are then left unread. toString
 * gives a one-line dump of every field for logging.
 */
package com.tencent.ysdk.module.AntiAddiction.impl.model;

import androidx.annotation.NonNull;

import com.tencent.ysdk.libware.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleInstructionModel {
    /**
     * 指令类型
     */
    public int type = -1;

    /**
     * 指令对应的标题
     */
    public String title;

    /**
     * 指令对应的内容
     */
    public String msg;

    /**
     * 客户端需要打开的链接
     */
    public String url;

    /**
     * url打开方式，默认为0
     */
    public int modal = 0;

    /**
     * 指令对应的规则名称
     */
    public String ruleName;

    /**
     * 指令分类
     */
    public String ruleFamily;

    /**
     * @param jsonObject 单条指令的json
     */
    public SingleInstructionModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("type")) {
                    // getInt throws JSONException when the value cannot be read as a number, which
                    // skips the remaining keys.
                    type = jsonObject.getInt("type");
                }

                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }

                if (jsonObject.has("msg")) {
                    msg = jsonObject.getString("msg");
                }

                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }

                if (jsonObject.has("modal")) {
                    // Without a "modal" key the open mode stays 0, as the field's own comment
                    // states.
                    modal = jsonObject.getInt("modal");
                }

                if (jsonObject.has("ruleName")) {
                    ruleName = jsonObject.getString("ruleName");
                }

                if (jsonObject.has("ruleFamily")) {
                    ruleFamily = jsonObject.getString("ruleFamily");
                }

            } catch (JSONException e) {
                Logger.error("SingleInstructionModel parse json error");
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Null strings are printed as the text "null", so an instruction with only type 1 gives
        // "type=1 title=null msg=null url=null modal=0 ruleName=null ruleFamily=null".
        builder.append("type=").append(type)
                .append(" title=").append(title)
                .append(" msg=").append(msg)
                .append(" url=").append(url)
                .append(" modal=").append(modal)
                .append(" ruleName=").append(ruleName)
                .append(" ruleFamily=").append(ruleFamily);

        return builder.toString();
    }
}
