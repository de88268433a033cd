package com.lanvivia.listener;

import com.lanvivia.bean.UserBean;

/**
 * Callback class with empty defaults: a UserBean on success, plus argument-free failure and cancel
 * hooks.
 */
public class InitListener {

    public void onSuccess(UserBean bean){}

    public void onFailure(){}

    public void onCancel(){}
}
