/*
 * Receives the outcome of a permission check. SYAUTH may answer at once; PermissionRequest answers
 * after the system dialog.
 */
package com.sygame.permission.listener;

import com.sygame.permission.runtime.PermissionRequest;

/**
 * success: every asked permission is granted; reject: some are not (the request tells which).
 */
public interface authListener {
    void success();

    void reject(PermissionRequest requestManager);
}
