package com.lanvivia.listener;

/**
 * Callback class with empty default methods for success message, failure code and message, and
 * cancel.
 */
public class GetCodeListener {

    public void onSuccess(String message){}

    public void onFailure(String code, String message){}

    public void onCancel(){}
}
