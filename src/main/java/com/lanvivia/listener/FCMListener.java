package com.lanvivia.listener;

/**
 * Callback class whose methods default to empty, so subclasses override only the success, failure
 * or cancel case they need.
 */
public class FCMListener {

    public void onSuccess(String message){}

    public void onFailure(String code, String message){}

    public void onCancel(){}
}
