package com.lanvivia.listener;

/**
 * Callback interface that delivers an oaid string on success or an error text on failure.
 */
public interface OaidListener {
    public void onSuccess(String oaid);
    public void onFail(String error);
}
