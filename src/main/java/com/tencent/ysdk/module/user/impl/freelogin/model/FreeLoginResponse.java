/*
 * Parses a free-login HTTP reply: the top-level "code" and "errmsg" go into the inherited
 * errorCode and msg, and the nested "data" object supplies ret and errmsg.
 */
package com.tencent.ysdk.module.user.impl.freelogin.model;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeLoginResponse extends BaseResponse {
    // -1 until "data" gives it, so a failure or a reply without "data" is no success.
    public int ret = -1;
    public String errmsg;
    public JSONObject data;

    @Override
    public void parseResponse(HttpResponse httpResponse) {
        Logger.log("YSDK_FREE_LOGIN", "parseJson:" + (httpResponse != null ? httpResponse.toString() : ""));

        if (httpResponse != null) {
            try {
                errorCode = httpResponse.getInt("code");
                msg = httpResponse.optString("errmsg");

                // With no "data" object, org.json throws here, so data stays null and ret stays
                // -1. If "data" lacks "ret", data is set but ret still stays -1.
                data = httpResponse.getJSONObject("data");
                ret = data.getInt("ret");
                errmsg = data.getString("errmsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
