/*
 * Stand-in for the Beacon analytics SDK (com.tencent.beacon): a tunnel is a second event stream
 * under its own app key. Written for YSDK's build and tests; not the vendor's code.
 */
package com.tencent.beacon.upload;

public class TunnelInfo {
    private final String appKey;

    public TunnelInfo(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
