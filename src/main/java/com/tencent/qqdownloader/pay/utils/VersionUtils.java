package com.tencent.qqdownloader.pay.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * The store app's auth screen: an Activity of com.tencent.android.qqdownloader answering
 * ACTION_AUTH. It sends its answer (IntentKeys extras) back to the calling package, whose
 * Activity hands it to IQQDownloaderApi.handler(Intent).
 */
public class VersionUtils {
    private static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";
    private static final String ACTION_AUTH = "com.tencent.android.qqdownloader.action.AUTH";
    private static final String EXTRA_CALLER = "packageName";
    /** The first store app version with the auth screen. */
    private static final int MIN_VERSION_CODE = 7000000;

    public static int getMinVersionCode() {
        return MIN_VERSION_CODE;
    }

    /** true when the installed store app has the auth screen, whatever its version code. */
    public static boolean isVersionSupported(Context context) {
        return !context.getPackageManager().queryIntentActivities(authIntent(context), 0).isEmpty();
    }

    public static void launchAuth(Context context) {
        Intent intent = authIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PayLog.d("utils", "no auth screen in " + YYB_PACKAGE);
        }
    }

    private static Intent authIntent(Context context) {
        Intent intent = new Intent(ACTION_AUTH);
        intent.setPackage(YYB_PACKAGE);
        intent.putExtra(EXTRA_CALLER, context.getPackageName());
        return intent;
    }
}
