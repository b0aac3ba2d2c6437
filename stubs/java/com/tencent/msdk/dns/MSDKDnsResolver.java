/*
 * Stand-in for the MSDK HttpDNS SDK (com.tencent.msdk.dns.MSDKDnsResolver). Written for YSDK's
 * build and tests; not the vendor's code. There is no HttpDNS service, so no host is resolved:
 * getAddrByName always answers "0;0" (no IPv4; no IPv6) and callers keep their URLs as written.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

public class MSDKDnsResolver {
    private static final String TAG = "MSDKDnsStub";
    /** "ipv4;ipv6" with 0 for an address not found. */
    private static final String NOT_RESOLVED = "0;0";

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
        if (debug) {
            Log.d(TAG, "getAddrByName(" + host + ") -> " + NOT_RESOLVED);
        }
        return NOT_RESOLVED;
    }
}
