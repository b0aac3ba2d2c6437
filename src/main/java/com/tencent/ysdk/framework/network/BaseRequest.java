/*
 * Base for SDK HTTP requests: a subclass supplies a path and the onResponse/onFailure callbacks,
 * getUrl joins a domain resolved through HttpDnsManager with that path, and buildQuery builds the
 * signed query of app, device and install parameters. The shared listener receives the transport
 * result, turns it into an error code, forwards it to the subclass callbacks and reports timing to
 * ReportApi and StatReporter. The domain and host name sit in static fields, so once filled they
 * serve every request. Reported durations are measured from startTime, which stays 0 unless a
 * subclass or caller sets it.
 */
package com.tencent.ysdk.framework.network;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.security.SigUtils;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.libware.device.DeviceUtils;
import com.tencent.ysdk.libware.device.NetworkUtils;
import com.tencent.ysdk.libware.apk.ApkUtils;
import com.tencent.ysdk.libware.apk.YybUtils;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.libware.util.UrlUtil;
import com.tencent.ysdk.module.report.ReportApi;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.location.LocationUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class BaseRequest {

    /**
     * Shared by every request: once filled from the YSDK_URL config entry it is not reread, but
     * while it stays empty each resolveDomain call reads the config again.
     */
    protected static String domain = "";
    protected static String originHostName = "";

    protected String path = "";
    protected long startTime = 0;
    public byte[] postData = null;
    public HashMap params = new HashMap();


    /**
     * A null or empty path is stored as "", so getUrl then yields only the resolved domain.
     */
    protected BaseRequest(String path) {
        if (StringUtils.isEmpty(path)) {
            Logger.debug("YSDK_REQUEST", "path is null");
            this.path = "";
        } else {
            this.path = path;
        }
    }

    /**
     * Returns the domain after HttpDnsManager has had a chance to swap its host for an IP; with no
     * YSDK_URL configured it logs and returns "", so getUrl yields just the path.
     */
    private String resolveDomain() {
        if (StringUtils.isEmpty(domain)) {
            domain = Config.readConfig("YSDK_URL", "");
            if (!StringUtils.isEmpty(domain)) {
                return HttpDnsManager.getInstance().resolveUrl(domain);
            } else {
                Logger.info("YSDK_REQUEST", "Domain is not found in config file");
                return "";
            }
        } else {
            return HttpDnsManager.getInstance().resolveUrl(domain);
        }
    }

    public String getOriginHostName() {
        if (StringUtils.isEmpty(originHostName)) {
            originHostName = Config.readConfig("YSDK_URL", "");
            originHostName = originHostName.replace("https://","");
            originHostName = originHostName.replace("http://","");
            if (!StringUtils.isEmpty(originHostName)) {
                Logger.info("YSDK_REQUEST","OriginHostName=" + originHostName);
                return originHostName;
            } else {
                Logger.info("YSDK_REQUEST", "OriginHostName is not found in config file");
                return "";
            }
        } else {
            return originHostName;
        }
    }

    protected String getUrl() {
        return resolveDomain() + path;
    }

    /**
     * Every parameter is prefixed with "&", so the result starts with "&" and is meant to be
     * appended to an existing query. Platforms other than QQ and WX use the QQ app id for signing,
     * while loginplatform still carries the caller's own platform value.
     */
    protected String buildQuery(ePlatform platform, String userOpenId) {
        String appId = null;
        ePlatform pf = ePlatform.QQ;
        if (ePlatform.QQ == platform || ePlatform.WX == platform) {
            pf = platform;
        }
        String sig = "";
        // The same timestamp string is both sent and signed, so the two always match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        sb.append("&").append("timestamp").append("=").append(timestamp);
        // If signing throws, the exception is printed and sig stays "", which is then sent as an
        // empty value.
        try {
            appId = getAppId(pf);
            sig = SigUtils.makeSig(timestamp, appId, userOpenId, YSDKFramework.getInstance().getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        appId = getAppId(pf);
        sb.append("&").append("appid").append("=").append(appId);
        sb.append("&").append("sig").append("=").append(sig);
        sb.append("&").append("version").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getVersion()));
        sb.append("&").append("openid").append("=").append(UrlUtil.encode(userOpenId));
        sb.append("&").append("loginplatform").append("=").append(platform.val());
        sb.append("&").append("pay_os").append("=").append(Build.VERSION.SDK_INT);
        if (!TextUtils.isEmpty(Build.BRAND)) {
            sb.append("&").append("pay_brand").append("=").append(UrlUtil.encode(Build.BRAND));
        }
        if (!TextUtils.isEmpty(Build.MODEL)) {
            sb.append("&").append("pay_model").append("=").append(UrlUtil.encode(Build.MODEL));
        }
        if (needDeviceInfo) {
            sb.append("&").append("imei").append("=").append(UrlUtil.encode(DeviceUtils.getImei(YSDKFramework.getInstance().getAppContext())));
            sb.append("&").append("qimei").append("=").append(UrlUtil.encode(DeviceUtils.getQimei()));
            sb.append("&").append("imei2").append("=").append(UrlUtil.encode(DeviceUtils.getImei2(YSDKFramework.getInstance().getAppContext())));
        }
        // yyb_install is 1 with version name, code and label when the package info is found, and 0
        // when it is null or reading it throws.
        try {
            PackageInfo pi = YybUtils.getYybPackageInfo();
            if (pi != null) {
                sb.append("&").append("yyb_install").append("=").append(UrlUtil.encode(String.valueOf(1)));
                sb.append("&").append("yyb_vername").append("=").append(UrlUtil.encode(String.valueOf(pi.versionName)));
                sb.append("&").append("yyb_vercode").append("=").append(UrlUtil.encode(String.valueOf(pi.versionCode)));
                sb.append("&").append("yyb_app").append("=").append(UrlUtil.encode(String.valueOf(pi.applicationInfo.loadLabel(YSDKFramework.getInstance().getAppContext().getPackageManager()))));
            } else {
                sb.append("&").append("yyb_install").append("=").append(UrlUtil.encode(String.valueOf(0)));
            }
        } catch (Exception e) {
            sb.append("&").append("yyb_install").append("=").append(UrlUtil.encode(String.valueOf(0)));
            Logger.info("get YYBInstallInfo err");
        }
        sb.append("&").append("app_name").append("=").append(UrlUtil.encode(ApkUtils.getAppName(YSDKFramework.getInstance().getAppContext())));
        sb.append("&").append("app_version").append("=").append(UrlUtil.encode(ApkUtils.getAppVersion(YSDKFramework.getInstance().getAppContext())));
        sb.append("&").append("qq_appid").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getQqAppId()));
        sb.append("&").append("wx_appid").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getWxAppId()));
        sb.append("&").append("offerid").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getOfferId()));
        sb.append("&").append("channel_id").append("=").append(UrlUtil.encode(YSDKFramework.getInstance().getChannelId()));
        sb.append("&").append("orientation").append("=").append(UrlUtil.encode(String.valueOf(DeviceUtils.getOrientation(YSDKFramework.getInstance().getAppContext()))));
        sb.append("&").append("resolution").append("=").append(UrlUtil.encode(DeviceUtils.getResolution(YSDKFramework.getInstance().getAppContext())));
        sb.append("&").append("operator").append("=").append(UrlUtil.encode(NetworkUtils.getOperator(YSDKFramework.getInstance().getAppContext())));
        sb.append("&").append("apn").append("=").append(UrlUtil.encode(NetworkUtils.getApn(YSDKFramework.getInstance().getAppContext())));
        sb.append("&").append("ip").append("=").append(UrlUtil.encode(DeviceUtils.getIp(YSDKFramework.getInstance().getAppContext())));
        // A failure here is reported to StatReporter; because each key and "=" are appended before
        // the value is computed, a throw leaves that key with an empty value, e.g. a trailing
        // "&lat=" with no lng.
        try {
            sb.append("&").append("lat").append("=").append(UrlUtil.encode(LocationUtils.getLatitude()));
            sb.append("&").append("lng").append("=").append(UrlUtil.encode(LocationUtils.getLongitude()));
        } catch (Exception e) {
            StatReporter.reportException(null, e);
        }
        Logger.debug(sb.toString());
        return sb.toString();
    }

    /**
     * WX ids must be non-empty and start with "wx"; every other platform uses the QQ id, which
     * must parse as a positive long. Invalid values throw RuntimeException, and a non-numeric QQ
     * id throws NumberFormatException from parseLong.
     */
    private String getAppId(ePlatform pf) {
        if (pf.val() == ePlatform.WX.val()) {
            String wxId = YSDKFramework.getInstance().getWxAppId();
            if (TextUtils.isEmpty(wxId) || !wxId.startsWith("wx")) {
                throw new RuntimeException("应用WXAppid配置错误，请检查YSDKConfig.ini");
            }
            return wxId;
        } else {
            String qqId = YSDKFramework.getInstance().getQqAppId();
            if (TextUtils.isEmpty(qqId) || Long.parseLong(qqId) <= 0) {
                throw new RuntimeException("应用QQAppid配置错误，请检查YSDKConfig.ini");
            }
            return qqId;
        }
    }

    /**
     * Shared callback object for the transport layer; it reads the enclosing request's path and
     * startTime at the moment each callback runs.
     */
    public ResponseListener listener = new ResponseListener() {

        @Override
        public void onHttpSuccess(int statusCode, String responseBody) {
            // Any exception escaping the handling below, such as one thrown by a subclass
            // onResponse, is logged and swallowed, which also skips the reports that would follow
            // it.
            try {
                int errcode = 0;
                // An empty body reports 100103 and goes to onFailure.
                if (StringUtils.isEmpty(responseBody)) {
                    Logger.info("YSDK_REQUEST", "responseBody is null");
                    errcode = 100103;
                    onFailure(errcode, responseBody);
                    ReportApi.getInstance().report(path, startTime, 0, 0, errcode);
                    reportStat(statusCode,0, "responseBody is null", errcode);
                } else {
                    int retCode = 0;
                    try {
                        HttpResponse response = new HttpResponse(responseBody);
                        // errcode prefers the body's errcode field and falls back to ret; for
                        // example {"ret":0,"errcode":1001} passes ret 0 to onResponse but reports
                        // 1001.
                        retCode = response.getInt("ret");
                        if (response.has("errcode")) {
                            errcode = response.getInt("errcode");
                        }else {
                            errcode = retCode;
                        }
                        // duration_time, in milliseconds since startTime, is added before the
                        // subclass sees the response.
                        response.put("duration_time", System.currentTimeMillis() - startTime);
                        onResponse(retCode, response);
                    } catch (JSONException e) {
                        errcode = 100104;
                        onFailure(errcode, responseBody);
                    }
                    ReportApi.getInstance().report(path, startTime, 0, responseBody.length(), errcode);
                    reportStat(statusCode,0, "http request success", errcode);
                }
            } catch (Exception e) {
                Logger.debug(e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void onHttpError(int statusCode, String responseBody) {
            // Status 0 maps to 100000, above 300 to 100102, and anything from 1 to 300 keeps the
            // default 100000; e.g. 404 gives 100102 while 300 gives 100000.
            int errcode = 100000;
            if (statusCode == 0) {
                errcode = 100000;
            } else if (statusCode > 300) {
                errcode = 100102;
            }
            onFailure(errcode, responseBody);
            // A null body is reported with length 0 so that length() is never called on it.
            if (null == responseBody) {
                ReportApi.getInstance().report(path, startTime, 0, 0, errcode);
            } else {
                ReportApi.getInstance().report(path, startTime, 0, responseBody.length(), errcode);
            }
            reportStat(statusCode,-1, "http request failed", errcode);
        }

        // retCode here is only a marker for StatReporter, 0 from the success path and -1 from the
        // error path; the actual error code travels in the map.
        public void reportStat(int statusCode, int retCode, String res, int errcode) {
            Map map = new HashMap();
            map.put("path", path);
            map.put("requestCost", String.valueOf(System.currentTimeMillis() - startTime));
            map.put("statusCode", String.valueOf(statusCode));
            map.put("errorCode", String.valueOf(errcode));
            StatReporter.reportEvent("ysdkHttpRequest", retCode, res, map, startTime, true);
        }

    };

    /**
     * When a subclass sets this to false, buildQuery leaves out imei, qimei and imei2.
     */
    protected boolean needDeviceInfo = true;
    // Set by some subclasses; nothing reads them.
    protected boolean isGetMethod, isLoginRequest, needAuth, isAuthRequest;

    protected abstract String getMethodName();

    /**
     * Called from the listener with the body's ret value and the parsed body, which already
     * includes duration_time.
     */
    protected abstract void onResponse(int retCode, HttpResponse response);

    /**
     * Receives one of the listener's codes, 100103 for an empty body, 100104 for bad JSON, 100000
     * or 100102 for a transport error, with the raw body, possibly null or empty, as msg.
     */
    protected abstract void onFailure(int retCode, String msg);

    /**
     * Empty hook that subclasses can override to adjust a connection.
     */
    public void configureConnection(HttpURLConnection connection) {

    }

}
