package com.tencent.ysdk.module.cloud.update;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.util.HttpResponse;

/**
 * The settings reply: besides ret/flag/msg, "config" (JSON text for CloudConfigManager) and
 * "patch" (JSON array text of patch items for PatchManager); both "" when absent.
 */
public class SettingsResponse extends BaseResponse {
    public String config = "";
    public String patch = "";

    @Override
    public void parseResponse(HttpResponse response) {
        super.parseCommon(response);
        config = response.optString("config", "");
        patch = response.optString("patch", "");
    }

    @Override
    public String toString() {
        return super.toString() + "&config=" + config + "&patch=" + patch;
    }
}
