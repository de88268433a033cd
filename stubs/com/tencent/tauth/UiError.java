/* Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves: the error handed to
 * IUiListener.onError when a QQ sign-in reply cannot be read. */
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
