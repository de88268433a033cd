package com.lanvivia.listener;

/**
 * Callback interface with two argument-free outcomes, onAccept and onReject.
 */
public interface PrivacyListener {
    public void onAccept();
    public void onReject();
}
