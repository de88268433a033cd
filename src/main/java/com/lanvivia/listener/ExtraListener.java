package com.lanvivia.listener;

import org.json.JSONObject;

/**
 * Callback interface that gets a key with a JSONObject on success, or the key with a message on
 * failure.
 */
public interface ExtraListener {
    public void onSuccess(String key,JSONObject jsonObject);
    public void onFail(String key, String message);
}
