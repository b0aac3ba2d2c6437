package com.tencent.ysdk.framework.network;

/**
 * Hands a request's parsed response (a BaseResponse subclass) to the module that sent it, on the
 * network worker thread.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);
}
