/*
 * Singleton that fetches an ad description, keeps it only if it has both an image URL and an
 * action URL, and shows it as a popup after a login. loadAdInfo has to run first, because only a
 * usable ad creates the AdLoginListener, and that listener's constructor registers it with
 * UserApi. On each successful authorization login, showAd runs on the UI thread. If the current
 * time lies inside the ad's window, it shows the popup and reports a show event; otherwise it
 * reports a cache event.
 */
package com.tencent.ysdk.module.ad;

import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.network.RequestManager;
import com.tencent.ysdk.framework.network.ResponseCallback;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.ad.data.AdInfo;
import com.tencent.ysdk.module.ad2.AdInfoRequest;
import com.tencent.ysdk.module.ad2.AdInfoResponse;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    public final String ADTAG = "AD_Module";
    private static AdManager instance;
    /**
     * Written by the network callback and read by showAd; it stays null until a response with ret
     * 0 and both URLs arrives.
     */
    private AdInfo adInfo;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAdInfo() {
        Logger.debug(ADTAG, "load ADinfo ");
        RequestManager.getInstance().addRequest(new AdInfoRequest(new ResponseCallback<AdInfoResponse>() {
            @Override
            public void onResponse(AdInfoResponse response) {
                Logger.debug(response.toString());
                if (0 == response.ret) {

                    AdInfo info = response.adInfo;
                    // Both URLs must be non-empty; otherwise any previously stored adInfo is left
                    // unchanged.
                    if (TextUtils.isEmpty(info.getActionUrl()) || TextUtils.isEmpty(info.getImageUrl())) {
                        Logger.error(ADTAG, "load ad get null response, can't show ad");
                    } else {
                        adInfo = info;
                        // The listener is built only once, so later loads reuse the listener that
                        // is already registered.
                        if (loginListener == null) {
                            loginListener = new AdLoginListener();
                        }
                    }
                } else {
                    Logger.warn(ADTAG, "load ad get bad response, don't show ad");
                }
            }
        }));
    }

    public void showAd() {
        // showAd is public and can be called before any ad has loaded, so it checks the ad again.
        if (adInfo == null || TextUtils.isEmpty(adInfo.getImageUrl()) || TextUtils.isEmpty(adInfo.getActionUrl())) {
            Logger.error(ADTAG, "ADinfo not find");
            return;
        }

        long now = System.currentTimeMillis();

        // Both bounds are exclusive and compared with epoch milliseconds; with start 1000 and end
        // 2000, a now of 1000 or 2000 takes the cache branch.
        if (now > adInfo.getStartTime() && now < adInfo.getEndTime()) {
            new AdPopupView(adInfo.getImageUrl(), adInfo.getActionUrl()).show();
            Map map = new HashMap();
            map.put("ACTION_URL", adInfo.getActionUrl());
            map.put("IMAGE_URL", adInfo.getImageUrl());
            AdStatReporter.reportEvent("YSDK_AD_SHOW_AD", 0, "", map);
            Logger.debug(ADTAG, "show ADinfo ");
        } else {
            Map map = new HashMap();
            map.put("ACTION_URL", adInfo.getActionUrl());
            map.put("IMAGE_URL", adInfo.getImageUrl());
            AdStatReporter.reportEvent("YSDK_AD_CACHE_AD", 0, "", map);
            Logger.debug(ADTAG, "cache ADinfo ");
        }
    }

    private AdManager() {
    }

    /**
     * Stays null until the first usable ad is loaded.
     */
    private AdLoginListener loginListener;

    class AdLoginListener implements UserLoginListener {

        public AdLoginListener() {
            UserApi.setUserInnerLoginListener(this);
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (null != ret) {
                // Both ret and flag must be 0; a null ret is ignored without logging.
                if (0 == ret.ret && 0 == ret.flag) {
                    Logger.debug(ADTAG, "ADinfo login Type" + ret.getLoginType());
                    // Only LOGIN_TYPE_AUTH logins show the ad; other successful login types only
                    // log their type.
                    if (UserLoginRet.LOGIN_TYPE_AUTH == ret.getLoginType()) {
                        // Posted to the UI thread because showing the ad adds a window view; this
                        // needs a current activity.
                        YSDKFramework.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAd();
                            }
                        });
                    }
                } else {
                    Logger.error(ADTAG, "ADinfo login Fail");
                }
            }
        }
    }
}
