/*
 * Callback for a third-party login: the user, a failure with type, or an exception.
 */
package com.lanvivia.login.listener;

import com.lanvivia.bean.UserBean;

public  interface ThirdLoginListener {
    void onSuccess(UserBean user);
    void onFailure(String errorStr,String loginType);

    void onExcetion(String error);
}
