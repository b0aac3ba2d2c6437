package com.tencent.ysdk.framework.config;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;

import org.json.JSONException;

/**
 * Keeps the config JSON delivered by the cloud settings, with the login (platform, open id) it
 * was pulled for; the start-up pull has platform 0 and a null open id.
 */
public class CloudConfigManager {
    private static volatile CloudConfigManager instance = null;
    private HttpResponse config = null;
    private int platform = 0;
    private String openId = null;

    public static CloudConfigManager getInstance() {
        if (instance == null) {
            synchronized (CloudConfigManager.class) {
                if (instance == null) {
                    instance = new CloudConfigManager();
                }
            }
        }
        return instance;
    }

    public void setLoginInfo(int platform, String openId) {
        this.platform = platform;
        this.openId = openId;
    }

    /**
     * Null input is ignored, and JSON that fails to parse keeps the previous config, as in
     * ConfigManager.
     */
    public void parseConfig(String configJson) {
        if (null != configJson) {
            try {
                config = new HttpResponse(configJson);
                Logger.info("YSDK Settings", "cloud config for platform " + platform + ": " + config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
