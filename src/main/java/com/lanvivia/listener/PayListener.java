package com.lanvivia.listener;

/**
 * Callback class whose argument-free success, failure and cancel methods default to empty.
 */
public class PayListener {

    public void onSuccess(){}

    public void onFailure(){}

    public void onCancel(){}
}
