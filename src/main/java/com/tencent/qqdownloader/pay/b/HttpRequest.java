/*
 * Collects request parameters and device fields, sends them as one form-encoded HTTPS POST, and
 * reports the result as parsed JSON or an int code. A caller sets values on RequestBuilder and
 * calls build(), which appends the device fields and binds the builder to a new HttpRequest.
 * executeAsync() then runs execute(), which opens the connection, applies headers, writes the
 * body, reads the reply and picks a callback. A non-200 status or an empty body is reported as the
 * status code, any exception as -52, and a body that is not JSON as -50. All settings are read
 * from the shared builder rather than copied.
 */
package com.tencent.qqdownloader.pay.b;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqdownloader.pay.a.PayAccountStore;
import com.tencent.qqdownloader.pay.a.TaskRunner;
import com.tencent.qqdownloader.pay.c.DeviceInfo;
import com.tencent.qqdownloader.pay.utils.Base64Utils;
import com.tencent.qqdownloader.pay.utils.CryptoUtils;
import com.tencent.qqdownloader.pay.utils.PayLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONObject;

/**
 * One-shot HTTPS POST. It sends form-encoded params plus an encrypted nonce, and the result goes
 * to ResponseCallback on the TaskRunner thread.
 */
public class HttpRequest {

    private final StrictHostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

    private final StrictHostnameVerifier sslHostnameVerifier = new StrictHostnameVerifier();

    /**
     * Assigned only by RequestBuilder.build(). Every step reads its URL, parameters, keys and
     * listener from here, so an HttpRequest exists only through build().
     */
    private RequestBuilder builder = null;

    /**
     * Used to URL-encode parameter values; keys are written as they are.
     */
    private String charset = "utf-8";

    /**
     * Reset at the start of each execute(), so a failed call returns "".
     */
    private String responseText = "";
    private int responseCode = 200;

    private HttpRequest() {
    }

    /**
     * Content-Length is set from the byte count before the output stream is opened. The values are
     * ASCII after URL encoding and the keys are fixed ASCII names, so the default-charset byte
     * count matches the characters sent.
     */
    private void writeBody(HttpsURLConnection connection) throws IOException {
        String requestBody = buildBody();
        // the body carries the token, so only its size is logged
        PayLog.d("http.post", "requestbody length:" + requestBody.length());
        byte[] postDataBytes = requestBody.toString().getBytes();
        connection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(postDataBytes);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Connect and read each time out after 60 seconds. setDoOutput is needed so writeBody can open
     * the output stream for the POST body.
     */
    private HttpsURLConnection openConnection(URL requestUrl) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection connection = null;
        connection = (HttpsURLConnection) requestUrl.openConnection();
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        connection.setSSLSocketFactory(sc.getSocketFactory());
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        return connection;
    }

    private void applyHeaders(HttpsURLConnection connection) {
        if (builder.headers != null) {
            for (Map.Entry<String, String> entry : builder.headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A non-200 status returns "" without reading the body, and execute() then reports that status
     * as the error code. The body is decoded as UTF-8 in 1024-char chunks. If reading throws, ""
     * is returned, so a 200 whose read fails is reported as onError(200).
     */
    private String readResponse(HttpsURLConnection connection) throws IOException {
        responseCode = connection.getResponseCode();
        PayLog.d("http.post", "recCode:" + responseCode);
        if (responseCode != 200) {
            return "";
        }
        InputStream inputStream = null;
        InputStreamReader inStream = null;
        try {
            inputStream = connection.getInputStream();

            StringBuilder responseBuilder = new StringBuilder();
            inStream = new InputStreamReader(inputStream, "UTF-8");
            char[] buff = new char[1024];
            int reads = -1;
            while ((reads = inStream.read(buff)) != -1) {
                responseBuilder.append(buff, 0, reads);
            }
            responseText = responseBuilder.toString();
            return responseText;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null)
                inputStream.close();
            if (inStream != null)
                inStream.close();
        }
        return "";
    }

    /**
     * The nonce is encrypted with signKey and Base64-encoded. If this fails, it returns "" and the
     * request is still sent with an empty crypto field.
     */
    private String buildCryptoParam() {
        try {
            byte[] encyptedNonce = CryptoUtils.encrypt(builder.nonce, builder.signKey);
            return Base64Utils.encode(encyptedNonce);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "crypto" is put after the caller's params, so a caller param of that name is replaced. Since
     * crypto is always present, the map is never empty and the trailing '&' is always removed.
     * HashMap order is unspecified, so field order varies. A null value makes URLEncoder.encode
     * throw, which execute() reports as -52.
     */
    private String buildBody() throws UnsupportedEncodingException {
        Map<String, String> sendParams = new HashMap<String, String>();
        sendParams.putAll(builder.params);
        sendParams.put("crypto", buildCryptoParam());
        StringBuffer requestBody = new StringBuffer();
        if (!sendParams.isEmpty()) {
            for (Map.Entry<String, String> entry : sendParams.entrySet()) {
                requestBody.append(entry.getKey()).append('=');
                requestBody.append(URLEncoder.encode(entry.getValue(), charset));
                requestBody.append('&');
            }
            requestBody.deleteCharAt(requestBody.length() - 1);
        }
        return requestBody.toString();
    }

    /**
     * The URL is the builder's appKey, taken from PayAccountStore.getAppKey(). The connection is
     * disconnected in finally on every path.
     */
    private String execute() throws ConnectTimeoutException {
        responseText = "";
        HttpsURLConnection connection = null;
        try {
            URL requestUrl = new URL(builder.appKey);
            connection = openConnection(requestUrl);
            applyHeaders(connection);
            writeBody(connection);
            responseText = readResponse(connection);
            PayLog.d("http.post", responseText.toString());
            if (TextUtils.isEmpty(responseText)) {
                // getResponseCode returns the status already read, so an empty 200 body gives
                // onError(200).
                notifyError(connection.getResponseCode());
            } else {
                notifyResponse(responseText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseText = "";
            // Any failure while connecting, writing or reading ends here as -52.
            notifyError(-52);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseText;
    }

    private void notifyError(int paramInt) {
        if (builder.listener != null)
            builder.listener.onError(paramInt);
    }

    /**
     * Only a body that parses as a JSON object reaches onSuccess; anything else gives -50.
     */
    private void notifyResponse(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            if (builder.listener != null)
                builder.listener.onSuccess(jObject);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-50);
        }
    }

    /**
     * Returns at once, and the callbacks run on the TaskRunner thread, not the caller's thread, so
     * UI work must be posted elsewhere.
     */
    public void executeAsync() {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static interface ResponseCallback {
        public void onSuccess(JSONObject jsonObject);

        public void onError(int errorCode);
    }

    /**
     * Its fields are package-private and are read directly by HttpRequest after build(), so later
     * changes to the builder affect a request that has not yet run.
     */
    public static class RequestBuilder {
        /**
         * Holds the request URL, despite its name.
         */
        String appKey = "";
        String signKey;
        Map<String, String> headers;
        Map<String, String> params;
        String nonce;
        ResponseCallback listener = null;
        Context context;
        int keyVersion = 0;
        String pkgName = "";

        private RequestBuilder(String appKey, Context context) {
            this.appKey = appKey;
            params = new HashMap<String, String>();
            this.context = context;
            pkgName = PayAccountStore.getPackageName(context);
            headers = new HashMap<String, String>();
        }

        public static RequestBuilder create(Context context) {
            return new RequestBuilder(PayAccountStore.getAppKey(), context);
        }

        /**
         * Runs inside build(), after the caller's setters, so a nonce from setNonce is kept; only
         * an empty nonce falls back to the current milliseconds. Because addParam overwrites,
         * these device keys replace caller params with the same names. keyVer uses keyVersion as
         * it is at build time.
         */
        private void addDeviceParams() {
            DeviceInfo deviceInfo = PayAccountStore.getDeviceInfo(context);
            if (TextUtils.isEmpty(nonce)) {
                nonce = String.valueOf(System.currentTimeMillis());
            }
            addParam("random", nonce);
            addParam("pkgName", pkgName);
            addParam("imei", deviceInfo.getImei());
            addParam("imsi", deviceInfo.getImsi());
            addParam("mac", deviceInfo.getMac());
            addParam("androidId", deviceInfo.getAndroidId());
            addParam("sdkVersion", String.valueOf(deviceInfo.getSdkVersion()));
            addParam("deviceHeight", String.valueOf(deviceInfo.getDeviceHeight()));
            addParam("deviceWidth", String.valueOf(deviceInfo.getDeviceWidth()));
            addParam("module", deviceInfo.getModule());
            addParam("keyVer", String.valueOf(keyVersion));
            addParam("guid", PayAccountStore.getGuid(context));
            addParam("phoneBrand", sanitize(android.os.Build.BRAND));
            addParam("phoneMode", sanitize(android.os.Build.MODEL));
            addParam("pseudoId", DeviceInfo.generatePseudoId());
        }

        /**
         * Null or empty input becomes "NA". It drops characters at or below space and / _ & | -;
         * for example "SM-G950F" becomes "SMG950F" and "Pixel 3a" becomes "Pixel3a".
         */
        private String sanitize(String paramString) {
            StringBuffer stringBuffer = new StringBuffer();
            if (TextUtils.isEmpty(paramString)) {
                stringBuffer.append("NA");
                return stringBuffer.toString();
            }
            char[] arrayOfChar = paramString.toCharArray();
            for (int i = 0; i < arrayOfChar.length; i++) {
                char c = arrayOfChar[i];
                if ((c > ' ') && (c != '/') && (c != '_') && (c != '&') && (c != '|') && (c != '-')) {
                    stringBuffer.append(c);
                }
            }
            return stringBuffer.toString();
        }

        public RequestBuilder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public RequestBuilder setSignKey(String signKey) {
            this.signKey = signKey;
            return this;
        }

        public RequestBuilder setKeyVersion(int keyVersion) {
            this.keyVersion = keyVersion;
            return this;
        }

        public RequestBuilder setListener(ResponseCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A repeated key replaces the earlier value, because params is a HashMap, which also
         * accepts null values.
         */
        public RequestBuilder addParam(String key, String value) {
            try {
                params.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Each call appends device fields to the same builder and hands it to a new HttpRequest,
         * so all requests built from one builder share its maps.
         */
        public HttpRequest build() {
            HttpRequest httpRequest = new HttpRequest();
            addDeviceParams();
            httpRequest.builder = this;
            return httpRequest;
        }
    }
}
