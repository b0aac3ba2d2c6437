package com.tencent.qqdownloader.pay.api;

import android.content.Intent;

/**
 * The copyright check through the store app (com.tencent.android.qqdownloader): auth() checks the
 * stored token with the licence server or sends the user to the store app for one; the store
 * app's answer comes back through handler(Intent).
 */
public interface IQQDownloaderApi {
    void auth(AuthListener listener);

    void setDebug(boolean debug);

    void handler(Intent intent);
}
