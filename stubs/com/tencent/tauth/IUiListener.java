/* Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves: receives the
 * outcome of a QQ sign-in. onComplete gets the reply as a JSONObject (openid, access_token, expires_in). */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
