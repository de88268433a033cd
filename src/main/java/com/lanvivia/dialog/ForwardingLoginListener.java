/*
 * Wraps another LoginListener and relays each of the five callbacks unchanged. Subclasses override
 * one callback and call super to keep the relay.
 */
package com.lanvivia.dialog;

import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.LoginListener;

/**
 * Passes every login callback on to the game's listener, so a dialog can add its own step to one
 * of them.
 */
class ForwardingLoginListener extends LoginListener {
    /**
     * May be null. Every relay checks it, so a wrapper without a target swallows all callbacks.
     */
    private final LoginListener target;

    ForwardingLoginListener(LoginListener target) {
        this.target = target;
    }

    @Override
    public void onSuccess(UserBean bean) {
        if (target != null) target.onSuccess(bean);
    }

    @Override
    public void onRegisterFinish() {
        if (target != null) target.onRegisterFinish();
    }

    @Override
    public void onRealNameFinish() {
        if (target != null) target.onRealNameFinish();
    }

    @Override
    public void onFailure() {
        if (target != null) target.onFailure();
    }

    @Override
    public void onCancel() {
        if (target != null) target.onCancel();
    }
}
