package com.lanvivia.listener;

/**
 * Single-method callback interface invoked through onLogout with no arguments.
 */
public interface LogoutListener {
    public void onLogout();
}
