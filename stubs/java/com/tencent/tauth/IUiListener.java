/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth.IUiListener). Written for YSDK's build and
 * tests; not the vendor's code. Receives the outcome of a login or share started by Tencent.
 */
package com.tencent.tauth;

public interface IUiListener {
    /** The QQ app answered; for a login this is a JSONObject with openid, access_token, ... */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
