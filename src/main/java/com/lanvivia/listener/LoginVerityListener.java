package com.lanvivia.listener;

import com.lanvivia.bean.UserBean;

/**
 * Callback class with empty defaults: UserBean on success, code and message on failure, and
 * onExcetion.
 */
public class LoginVerityListener {

    public void onSuccess(UserBean bean){}

    public void onFailure(String code, String message){}

    public void onExcetion(){}
}
