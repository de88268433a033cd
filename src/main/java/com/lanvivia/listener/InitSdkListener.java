package com.lanvivia.listener;

import org.json.JSONObject;

/**
 * Callback interface for SDK initialization: JSON and message on success, code and message on
 * failure, then onFinish.
 */
public interface InitSdkListener {

    void onSuccess(JSONObject jsonObject, String msg);

    void onFailure(String errorCode, String errorMsg);

    void onFinish();
}
