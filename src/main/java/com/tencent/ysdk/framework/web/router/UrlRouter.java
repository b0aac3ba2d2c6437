/*
 * Opens URLs either in an outside app or in the SDK's own browser. openUrlWithType and
 * openUrlWithParams both lead to openWebPage. openWebPage sends tmast URLs to openUrl and any
 * scheme containing http to a BrowserManager browser, sized from orientation-specific query
 * parameters or, failing that, from the config map. openUrl starts a VIEW intent when some
 * activity resolves it; otherwise it shows a toast and opens a fixed web page instead. Other
 * schemes are ignored, and every exception is caught and printed rather than thrown.
 */
package com.tencent.ysdk.framework.web.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.web.browser.BrowserManager;

import java.util.HashMap;
import java.util.List;

public class UrlRouter {

    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PackageManager manager = context.getPackageManager();
            // With flags 0 this lists every activity matching the intent; an empty list means no
            // installed app handles the URL.
            List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
            boolean canOpen = false;
            if (infos.size() > 0) {
                canOpen = true;
            }
            if (canOpen) {
                context.startActivity(i);
            } else {
                // Fallback when nothing handles the URL: a long toast, then a fixed page opened
                // with NEW_TASK, because the context may not be an activity.
                Toast.makeText(context, "请下载应用宝后重试", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri1 = Uri.parse("http://app.qq.com/#id=detail&appid=1101070898");
                intent.setData(uri1);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrlWithType(Context context, String url, int type) {
        openUrlWithParams(context, url, null, type);
    }

    public static void openUrlWithParams(Context context, String url, HashMap params, int type) {
        openWebPage(context, url, params, type, null);
    }

    public static void openWebPage(Context context, String url, HashMap params, int type, HashMap config) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // tmast must match exactly, while contains accepts both http and https.
            if (scheme.equals("tmast")) {
                openUrl(context, url);
            } else if (scheme.contains("http")) {
                String widthText = "";
                String heightText = "";

                int width = 0;
                int height = 0;
                try {
                    // Portrait reads the portrait_width and portrait_height pair; any other
                    // orientation, including undefined, reads the landscape pair.
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        widthText = uri.getQueryParameter("portrait_width");
                        heightText = uri.getQueryParameter("portrait_height");
                    } else {
                        widthText = uri.getQueryParameter("landscape_width");
                        heightText = uri.getQueryParameter("landscape_height");
                    }

                    // Missing or empty values leave a size at 0. A non-number throws, but a width
                    // parsed before that keeps its value; e.g.
                    // portrait_width=300&portrait_height=abc gives width 300 and height 0, which
                    // then triggers the config fallback.
                    if (!TextUtils.isEmpty(widthText)) {
                        width = Integer.parseInt(widthText);
                    }
                    if (!TextUtils.isEmpty(heightText)) {
                        height = Integer.parseInt(heightText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // fall back to the configured size when the url gives none
                if ((width == 0 || height == 0) && config != null) {
                    int orientation = context.getResources().getConfiguration().orientation;
                    // The config is used only when it holds both keys for the orientation.
                    // Otherwise the url texts are parsed again.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (config.containsKey("webview_portrait_width") && config.containsKey("webview_portrait_height")) {
                            widthText = (String) config.get("webview_portrait_width");
                            heightText = (String) config.get("webview_portrait_height");
                        }
                    } else {
                        if (config.containsKey("webview_landscape_width") && config.containsKey("webview_landscape_height")) {
                            widthText = (String) config.get("webview_landscape_width");
                            heightText = (String) config.get("webview_landscape_height");
                        }
                    }

                    // A parse failure here stops parsing as above; a non-String config value is
                    // caught only by the outer catch, so the page does not open.
                    try {
                        if (!TextUtils.isEmpty(widthText)) {
                            width = Integer.parseInt(widthText);
                        }
                        if (!TextUtils.isEmpty(heightText)) {
                            height = Integer.parseInt(heightText);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // If neither the URL nor the config supplies a size, 0 is passed to getOrCreate;
                // params and config go on to loadUrl unchanged.
                BrowserManager.getOrCreate(type, YSDKFramework.getInstance().getCurrentActivity(), width, height).loadUrl(url, params, config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
