package com.tencent.ysdk.framework.web.jsbridge;

/**
 * Hands a result back to the page that asked for it (ShareJSBManager's share results).
 * callbackName is the page's callback, callbackIndex the call's seqid, callbackId its method.
 */
public interface WebJsCallback {
    void invoke(String callbackName, int callbackIndex, String callbackId, String result);
}
