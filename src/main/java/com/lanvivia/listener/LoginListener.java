package com.lanvivia.listener;

import com.lanvivia.bean.UserBean;

/**
 * Login callback class with empty defaults for success with a UserBean, register finish, real-name
 * finish, failure and cancel.
 */
public class LoginListener {

    public void onSuccess(UserBean bean){}

    public void onRegisterFinish() {}

    public void onRealNameFinish() {}

    public void onFailure(){}

    public void onCancel(){}
}
