/*
 * Rewrites a URL so that its host is replaced by an IP looked up through MSDKDnsResolver, falling
 * back to the original URL whenever that is not possible. getInstance builds the single instance
 * lazily with double-checked locking. The constructor initialises the resolver and, in test mode,
 * first checks whether the app allows cleartext HTTP. BaseRequest sends its configured domain
 * through resolveUrl.
 */
package com.tencent.ysdk.framework.network;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.libware.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 处理HttpDnsApi相关的解析
 */

public class HttpDnsManager {
    private static volatile HttpDnsManager instance;
    private MSDKDnsResolver dnsResolver;

    private HttpDnsManager() {
        if (YSDKFramework.getInstance().isTestMode()) {
            checkCleartextConfig();
        }
        MSDKDnsResolver.getInstance().init(YSDKFramework.getInstance().getAppContext(), "appkey", YSDKFramework.getInstance().isTestMode(), 1000);
        dnsResolver = MSDKDnsResolver.getInstance();
        dnsResolver.WGSetDnsOpenId(null);
    }

    private void checkCleartextConfig() {
        try {
            ApplicationInfo applicationInfo = YSDKFramework.getInstance().getAppContext().getPackageManager().getApplicationInfo(YSDKFramework.getInstance().getAppContext().getPackageName(), 0);
            // Only apps targeting Android 9 or later with cleartext traffic disallowed get the
            // warning; a failed package lookup is just printed.
            if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.P && (applicationInfo.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) == 0) {
                Logger.info("YSDK_DOCTOR","注意！！android:usesCleartextTraffic为false，HTTP请求可能无法访问将导致HttpDNS功能异常");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static HttpDnsManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                if (instance == null) {
                    instance = new HttpDnsManager();
                }
            }
        }
        instance.resolveUrl("");
        return instance;
    }

    /**
     * @param originUrl 输入url
     * @return 解析域名后的url
     */
    public String resolveUrl(String originUrl) {
        // With both JVM proxy properties set the URL is returned unchanged, so proxied traffic
        // keeps the host name.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (null != proxyHost && null != proxyPort) {
            return originUrl;
        }
        URL url = null;
        // An empty or malformed URL is returned as given.
        try {
            url = new URL(originUrl);
        } catch (MalformedURLException e) {
            return originUrl;
        }
        String ipString = dnsResolver.getAddrByName(url.getHost());
        Log.i("HttpDNSManager", ipString);
        // The resolver result is used only when it splits on ";" into exactly two parts whose
        // first is not "0"; e.g. "A;B" turns the host into A, while "A" alone or "0;B" leaves the
        // URL as it was.
        String[] ipArray = ipString.split(";");
        if (2 == ipArray.length && !"0".equals(ipArray[0])) {
            // only the host is swapped for the IP: port, path and query stay
            return url.getProtocol() + "://" + ipArray[0] + (url.getPort() == -1 ? "" : ":" + url.getPort()) + url.getFile();
        } else {
            return originUrl;
        }
    }
}
