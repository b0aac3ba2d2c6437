/*
 * Parses a judge response from JSON into public fields and turns each element of its
 * "instructions" array into a SingleInstructionModel. Fields whose keys are absent keep their
 * defaults: ret is -1 and the other fields are null. A JSONException is caught and logged, so
 * fields parsed before the failing key stay set and the later ones do not.
 */
package com.tencent.ysdk.module.AntiAddiction.impl.model;

import com.tencent.ysdk.libware.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JudgeModel {

    /**
     * 接口返回码
     */
    public int ret = -1;

    /**
     * 成功或者错误信息
     */
    public String msg;

    /**
     * 请求的事件及指令ID
     */
    public String traceId;

    /**
     * 请求时携带的透传字段
     */
    public String context;

    /**
     * 指令列表
     */
    public List instructions;

    /**
     * 构造方法解析json
     *
     * @param jsonObject 返回的json
     */
    public JudgeModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // The other fields are read only when "ret" is present, so a JSON object without
                // "ret" leaves every field at its default, including ret = -1.
                if (jsonObject.has("ret")) {
                    ret = jsonObject.getInt("ret");

                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    if (jsonObject.has("traceId")) {
                        traceId = jsonObject.getString("traceId");
                    }

                    if (jsonObject.has("context")) {
                        context = jsonObject.getString("context");
                    }

                    if (jsonObject.has("instructions")) {
                        JSONArray array = jsonObject.getJSONArray("instructions");
                        // instructions stays null, not an empty list, when the key is absent or
                        // the array is empty, so readers must null-check it.
                        if (array.length() > 0) {
                            instructions = new ArrayList();
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws if an element is not an object, which ends
                                // the loop in the catch and leaves instructions holding only the
                                // earlier elements.
                                SingleInstructionModel instruction = new SingleInstructionModel(array.getJSONObject(i));
                                instructions.add(instruction);
                            }

                        }
                    }


                }

            } catch (JSONException e) {
                Logger.error("LoginJudgeModel parse json error");
            }
        }
    }
}
