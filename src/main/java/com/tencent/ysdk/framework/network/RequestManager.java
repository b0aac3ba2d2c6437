/*
 * Runs each added BaseRequest on a cached thread pool, so requests proceed in parallel and
 * addRequest never blocks. perform() opens an HttpURLConnection to request.getUrl(), chooses POST
 * when postData is set and GET otherwise, lets the request add its own settings, writes the body,
 * and reads the reply as UTF-8 text. The listener's callbacks run on that worker thread, not on
 * the main thread.
 */
package com.tencent.ysdk.framework.network;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests over HTTP on worker threads and hands the outcome to request.listener: 2xx goes
 * to onHttpSuccess, any other status to onHttpError, and no connection or an I/O failure to
 * onHttpError with status 0. The call returns at once.
 */
public class RequestManager {
    private static final String TAG = "YSDK_REQUEST";
    /**
     * Applies separately to connecting and to each read, so a slow reply can take longer than 15 s
     * in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private static volatile RequestManager instance;

    /**
     * Reuses idle threads and creates new ones with no upper limit, so many requests added at once
     * each get their own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void addRequest(final BaseRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(BaseRequest request) {
        // Stamped before the url check, so even a request rejected for an empty url has a start
        // time.
        request.startTime = System.currentTimeMillis();
        String url = request.getUrl();
        if (StringUtils.isEmpty(url)) {
            Logger.error(TAG, request.getMethodName() + ": url is empty");
            request.listener.onHttpError(0, "url is empty");
            return;
        }
        Logger.debug(TAG, request.getMethodName() + " " + url);
        int status = 0;
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // HttpDnsManager may have put an IP in place of the configured host.
            if (!url.startsWith(BaseRequest.domain)) conn.setRequestProperty("Host", request.getOriginHostName());
            if (request.postData != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            } else {
                conn.setRequestMethod("GET");
            }
            // Called after the method is set and before the body is written, because request
            // properties can no longer change once the output stream is opened.
            request.configureConnection(conn);
            if (request.postData != null) {
                OutputStream out = conn.getOutputStream();
                out.write(request.postData);
                out.close();
            }
            status = conn.getResponseCode();
            // A status below 400 reads the normal stream, otherwise the error stream, which can be
            // null; readBody turns null into "". A 3xx reply is read here but still goes to
            // onHttpError below.
            body = readBody(status < 400 ? conn.getInputStream() : conn.getErrorStream());
        } catch (IOException e) {
            Logger.error(TAG, request.getMethodName() + ": " + e);
            // Status 0 marks a failure with no HTTP status; the return still runs the finally
            // block, so the connection is disconnected.
            request.listener.onHttpError(0, e.toString());
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (status >= 200 && status < 300) {
            request.listener.onHttpSuccess(status, body);
        } else {
            request.listener.onHttpError(status, body);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
