/*
 * Callback giving a custom request's result or error message, per login type.
 */
package com.lanvivia.login.listener;

import org.json.JSONObject;

public interface CustomListener {
    void onSuccess(String loginType, JSONObject data);
    void onFail(String loginType, String errorMsg);
}
