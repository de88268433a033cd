/*
 * Receives the WeChat authorization code, or its error code and text.
 */
package com.lanvivia.login.listener;

public interface WXApiOnRespListener {
    public void onSuccess(String code);
    public void onFailure(int errCode, String errStr);
}
