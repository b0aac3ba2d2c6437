/*
 * Runs an app authentication check before the app may be used, and ends the process whenever the
 * user dismisses any of its dialogs. auth() works on the TaskRunner thread. It reuses a stored
 * token only when the account it was saved with still matches; otherwise it checks the external
 * store package and shows a dialog that launches the external auth flow. That flow's result comes
 * back through handler(Intent), which saves the new token and account id and then sends the token
 * to the server with HttpRequest. Every failure goes through handleAuthError, which may clear the
 * token, restart the package check, or show an error dialog. auth() must run before handler(),
 * because handler() depends on the listener that auth() stores.
 */
package com.tencent.qqdownloader.pay.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qqdownloader.pay.a.IntentKeys;
import com.tencent.qqdownloader.pay.a.PayAccountStore;
import com.tencent.qqdownloader.pay.a.TaskRunner;
import com.tencent.qqdownloader.pay.c.AuthResponse;
import com.tencent.qqdownloader.pay.d.AuthDialog;
import com.tencent.qqdownloader.pay.b.HttpRequest;
import com.tencent.qqdownloader.pay.utils.PayLog;
import com.tencent.qqdownloader.pay.utils.VersionUtils;

import org.json.JSONObject;

public class AuthApiImpl implements IQQDownloaderApi {

    private Context context;
    /**
     * Set by auth() on the worker thread; handler() ignores every intent while this is still null.
     */
    private AuthListener authListener = null;
    /**
     * Read from manifest meta-data and stays empty if there is none; it is both the request sign
     * key and the key AuthResponse uses to check the reply.
     */
    private String authKey = "";
    private int authKeyVersion = 0;

    public AuthApiImpl(Context paramContext) {
        this.context = paramContext;
        loadAuthMeta();
    }

    /**
     * 128 is the platform GET_META_DATA flag, which is needed for metaData to be filled. If the
     * package lookup fails, both fields keep their defaults, and a missing int key reads as 0.
     */
    private void loadAuthMeta() {
        ApplicationInfo localApplicationInfo = null;
        try {
            localApplicationInfo = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), 128);
        } catch (PackageManager.NameNotFoundException eNameNotFoundException) {
            eNameNotFoundException.printStackTrace();
        }
        if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null)) {
            this.authKey = localApplicationInfo.metaData.getString("YSDK_AUTH_KEY");
            this.authKeyVersion = localApplicationInfo.metaData.getInt("YSDK_AUTH_KEY_VERSION");
        }
    }

    /**
     * Checks run in a fixed order: installed, then version, then signatures. The 64 flag is the
     * platform GET_SIGNATURES value, and without it the signatures field would be empty.
     */
    private void ensureYybInstalled(final AuthListener listener) {
        PackageInfo packageInfo = PayAccountStore.getPackageInfo(this.context,
                "com.tencent.android.qqdownloader", 64);
        // -1: not installed, -3: version too old, -2: no signatures
        if (packageInfo == null) {
            handleAuthError(listener, -1);
            return;
        }

        // The version is rejected only when both tests fail, so an old versionCode still passes if
        // isVersionSupported says yes.
        if ((packageInfo.versionCode < VersionUtils.getMinVersionCode())
                && (!VersionUtils.isVersionSupported(this.context))) {
            handleAuthError(listener, -3);
            return;
        }
        if (packageInfo.signatures == null) {
            handleAuthError(listener, -2);
            return;
        }
        // Callers run on the TaskRunner worker, so the dialog is built and shown on the main
        // looper.
        Handler localHandler = new Handler(Looper.getMainLooper());
        localHandler.post(new Runnable() {
            public void run() {
                AuthDialog localAuthDialog = new AuthDialog(AuthApiImpl.this.context);
                localAuthDialog.setListener(new AuthDialog.AuthDialogListener() {
                    public void onConfirm() {
                        // The outcome of the launched flow arrives later through handler(Intent),
                        // not through this listener.
                        VersionUtils.launchAuth(AuthApiImpl.this.context);
                    }

                    public void onCancel() {
                        System.exit(0);
                    }
                });
                localAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface paramDialogInterface) {
                        System.exit(0);
                    }
                });
                localAuthDialog.show();
                localAuthDialog.setTitle("本应用需要最新版应用宝获取版权认证");
                localAuthDialog.setButtonText("去认证");
            }
        });
    }

    /**
     * The nonce is the current time in milliseconds, kept in str so the reply can be checked
     * against the same nonce and authKey. build() adds the device fields to the request.
     */
    private void requestToken(String paramString, final AuthListener listener) {
        final String str = String.valueOf(System.currentTimeMillis());
        HttpRequest localHttpRequest = HttpRequest.RequestBuilder.create(this.context)
                .addParam("token", paramString).setNonce(str).setSignKey(this.authKey)
                .setKeyVersion(this.authKeyVersion)
                .setListener(new HttpRequest.ResponseCallback() {
                    public void onSuccess(JSONObject paramAnonymousJSONObject) {
                        AuthResponse localAuthResponse = new AuthResponse(paramAnonymousJSONObject,
                                str, AuthApiImpl.this.authKey);
                        // A server-side failure code takes the same path as transport errors, so a
                        // code such as -105 also clears the token.
                        if (!localAuthResponse.isSuccess()) {
                            AuthApiImpl.this.handleAuthError(listener, localAuthResponse.getErrorCode());
                            return;
                        }
                        AuthApiImpl.this.notifyAuthSucceed(listener);
                    }

                    // Receives the HTTP status, -52 for a request exception, or -50 for a reply
                    // that is not JSON.
                    public void onError(int paramAnonymousInt) {
                        AuthApiImpl.this.handleAuthError(listener, paramAnonymousInt);
                    }
                }).build();
        localHttpRequest.executeAsync();
    }

    /**
     * HttpRequest calls back on its worker thread, so success is posted to the main looper.
     * Nothing happens if the listener is null.
     */
    private void notifyAuthSucceed(final AuthListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onAuthSuceed();
                }
            });
        }
    }

    /**
     * Codes -105 and -108 blank the token, so the next auth() sees it as empty and goes down the
     * package-check path. Code -106 skips the error dialog and starts that path at once. Every
     * other code is shown in a dialog on the main thread.
     */
    private void handleAuthError(final AuthListener listener, final int paramInt) {
        PayLog.d("api.impl", "Auth failed:" + paramInt);
        // these codes invalidate the stored token
        if ((paramInt == -105)
                || (paramInt == -108)) {
            PayAccountStore.saveToken(this.context, "");
        }
        if (paramInt == -106) {
            ensureYybInstalled(listener);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AuthApiImpl.this.showAuthErrorDialog(listener, paramInt);
            }
        });
    }

    /**
     * For -1, -2 and -3, confirming opens the download page and exits. For any other code,
     * confirming calls auth() again, which re-reads the stored token. For example, -52 shows a
     * title ending "(-52)" with a retry button.
     */
    private void showAuthErrorDialog(final AuthListener listener, final int paramInt) {
        AuthDialog localAuthDialog = new AuthDialog(this.context);
        localAuthDialog.show();
        if ((paramInt == -1)
                || (paramInt == -3)
                || (paramInt == -2)) {
            if (paramInt == -1) {
                localAuthDialog.setTitle("本应用需要最新版应用宝服务支持");
                localAuthDialog.setButtonText("去下载");
            } else {
                localAuthDialog.setTitle("本应用需要最新版应用宝获取权限");
                localAuthDialog.setButtonText("更新应用宝");
            }
            localAuthDialog.setListener(new AuthDialog.AuthDialogListener() {
                public void onConfirm() {
                    AuthApiImpl.this.openDownloadPage();
                    System.exit(0);
                }

                public void onCancel() {
                    System.exit(0);
                }
            });
        } else {
            // For -107, a description line is set and no button text is set.
            if (paramInt == -107) {
                localAuthDialog.setTitle("认证失败");
                localAuthDialog.setDescription("该账号绑定设备已超过上限（5台）");
            } else {
                localAuthDialog.setTitle("认证失败(" + String.valueOf(paramInt) + ")");
                localAuthDialog.setButtonText("重试");
            }
            localAuthDialog.setListener(new AuthDialog.AuthDialogListener() {
                public void onConfirm() {
                    AuthApiImpl.this.auth(listener);
                }

                public void onCancel() {
                    System.exit(0);
                }
            });
        }
        // Dismissing the dialog with back or outside the dialog also ends the process, so the user
        // can't get past it.
        localAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface paramAnonymousDialogInterface) {
                System.exit(0);
            }
        });
    }

    private void openDownloadPage() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.intent.action.VIEW");
        localIntent.setData(Uri.parse("https://a.app.qq.com/o/ysdk_auth_downyyb"));
        this.context.startActivity(localIntent);
    }

    @Override
    public void auth(final AuthListener listener) {
        // Reading the stores and the follow-up network call both happen off the caller's thread.
        TaskRunner.getInstance().execute(new Runnable() {
            public void run() {
                String str1 = PayAccountStore.getStoredToken(AuthApiImpl.this.context);
                String str2 = PayAccountStore.getStoredAccountId(AuthApiImpl.this.context);
                String str3 = PayAccountStore.getAccountIdFor(AuthApiImpl.this.context, str1);
                AuthApiImpl.this.authListener = listener;
                // The token is reused only when it is non-empty and the stored account id equals
                // the id recorded for that token. For example, a token saved for one account while
                // another account id is stored fails this test and leads to the auth dialog.
                if ((!TextUtils.isEmpty(str1)) && (!TextUtils.isEmpty(str2))
                        && (!TextUtils.isEmpty(str3)) && (str2.equals(str3))) {
                    AuthApiImpl.this.requestToken(str1, listener);
                } else {
                    AuthApiImpl.this.ensureYybInstalled(listener);
                }
            }
        });
    }

    @Override
    public void setDebug(boolean paramBoolean) {
        PayAccountStore.setDebugMode(paramBoolean);
    }

    /**
     * The error code defaults to -4 when the extra is missing. Only 0 counts as success: the
     * returned token and account id are saved before the token is checked with the server. Any
     * other code, including the -4 default, goes to handleAuthError and its retry dialog.
     */
    @Override
    public void handler(final Intent intent) {
        if ((this.authListener == null) || (intent == null)) {
            return;
        } else {
            TaskRunner.getInstance().execute(new Runnable() {
                public void run() {
                    int i = intent.getIntExtra(IntentKeys.KEY_ERR_CODE, -4);
                    if (i == 0) {
                        String str1 = intent.getStringExtra(IntentKeys.KEY_TOKEN);
                        PayAccountStore.saveToken(AuthApiImpl.this.context, str1);
                        String str2 = intent.getStringExtra(IntentKeys.KEY_ACCOUNT_ID);
                        PayAccountStore.saveAccountId(AuthApiImpl.this.context, str2);
                        AuthApiImpl.this.requestToken(str1, AuthApiImpl.this.authListener);
                    } else {
                        AuthApiImpl.this.handleAuthError(AuthApiImpl.this.authListener, i);
                    }
                }
            });
        }
    }
}
