package com.tencent.ysdk.framework.network;

/**
 * Receives the HTTP outcome of a request from RequestManager, on its worker thread: the status and
 * body of a 2xx reply, or the status (0 when no connection was made) and body of anything else.
 */
public abstract class ResponseListener {

    public abstract void onHttpSuccess(int statusCode, String responseBody);

    public abstract void onHttpError(int statusCode, String responseBody);
}
