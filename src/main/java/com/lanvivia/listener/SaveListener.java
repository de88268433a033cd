package com.lanvivia.listener;

/**
 * Callback interface that delivers a path on success or an error text on failure.
 */
public interface SaveListener {
    public void onSuccess(String path);
    public void onFail(String error);
}
