/*
 * Stand-in for the MSDK HttpDNS SDK (com.tencent.msdk.dns.MSDKDnsResolver). Written for YSDK's
 * build and tests; not the vendor's code. There is no HttpDNS service, so no host is resolved:
 * getAddrByName answers "0;0" (no IPv4; no IPv6) and callers keep their URLs as written, unless a
 * test has put an answer for the host in ANSWERS.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSDKDnsResolver {
    private static final String TAG = "MSDKDnsStub";
    /** "ipv4;ipv6" with 0 for an address not found. */
    private static final String NOT_RESOLVED = "0;0";

    /** Host to "ipv4;ipv6", as a test wants the service to answer. */
    public static final Map<String, String> ANSWERS = new ConcurrentHashMap<String, String>();

    private static volatile MSDKDnsResolver instance;

    private Context context;
    private String appKey;
    private boolean debug;
    private int timeoutMs;
    private String openId;

    private MSDKDnsResolver() {
    }

    public static MSDKDnsResolver getInstance() {
        if (instance == null) {
            synchronized (MSDKDnsResolver.class) {
                if (instance == null) {
                    instance = new MSDKDnsResolver();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context, String appKey, boolean debug, int timeoutMs) {
        this.context = context;
        this.appKey = appKey;
        this.debug = debug;
        this.timeoutMs = timeoutMs;
    }

    public synchronized void WGSetDnsOpenId(String openId) {
        this.openId = openId;
    }

    /** Never null. */
    public String getAddrByName(String host) {
        String answer = host == null || !ANSWERS.containsKey(host) ? NOT_RESOLVED : ANSWERS.get(host);
        if (debug) {
            Log.d(TAG, "getAddrByName(" + host + ") -> " + answer);
        }
        return answer;
    }
}
