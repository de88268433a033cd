package com.lanvivia.listener;

import com.lanvivia.bean.UserBean;

/**
 * Callback interface that gets a UserBean on success or a no-argument onNologin call.
 */
public interface AutoLoginListener {

    public void onSuccess(UserBean bean);

    public void onNologin();
}
