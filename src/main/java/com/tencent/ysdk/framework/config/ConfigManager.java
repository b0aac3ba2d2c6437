/*
 * Holds one process-wide configuration parsed from JSON into an HttpResponse object. getInstance
 * creates that single instance lazily with double-checked locking, and loadDefaultConfig or
 * parseConfig then replaces the stored config.
 */
package com.tencent.ysdk.framework.config;

import com.tencent.ysdk.libware.util.HttpResponse;

import org.json.JSONException;

public class ConfigManager {
    private static volatile ConfigManager instance = null;
    private HttpResponse config = null;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void loadDefaultConfig() {
        parseConfig(
                "{ \"WGLoginQQ\" : 1,\"WGLoginWX\" : 1 ,\"WGSendToQQ\" : 1 ,\"WGSendToWeixin\" : 1 ,\"WGSendToWeixinWithPhoto\" : 1 ,\"WGRefreshWXToken\" : 1 }");
    }

    /**
     * A null string leaves the previous config in place, and malformed JSON prints the stack trace
     * and also keeps it.
     */
    public void parseConfig(String configJson) {
        if (null != configJson) {
            try {
                config = new HttpResponse(configJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
