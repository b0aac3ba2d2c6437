package com.tencent.ysdk.module.cloud;

import com.tencent.ysdk.module.cloud.settings.CloudSettings;

/**
 * Entry point for the cloud settings: scene 0 at start. Creating CloudSettings also registers its
 * login listener, which pulls scene 1 after each successful login.
 */
public class CloudSettingApi {

    public static void pullCloudSettings(int scene) {
        CloudSettings.getInstance().pullSettings(scene);
    }
}
