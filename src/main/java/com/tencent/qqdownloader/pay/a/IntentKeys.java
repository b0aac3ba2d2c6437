package com.tencent.qqdownloader.pay.a;

/**
 * Extras of the store app's auth answer, read by AuthApiImpl.handler: an int error code (0 = ok),
 * the token and the account id it belongs to.
 */
public class IntentKeys {
    public static final String KEY_ERR_CODE = "errCode";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ACCOUNT_ID = "accountId";
}
