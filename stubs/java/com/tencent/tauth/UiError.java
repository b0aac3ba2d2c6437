/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth.UiError). Written for YSDK's build and tests;
 * not the vendor's code. The error handed to IUiListener.onError; the codes are the ones the
 * Tencent stand-in documents.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
