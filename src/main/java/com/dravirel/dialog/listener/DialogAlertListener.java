/*
 * Callback for the single button of an alert, handed the dialog that raised it.
 */
package com.dravirel.dialog.listener;

import com.dravirel.dialog.SyDialog;

/**
 * The button of an alert (single-button) dialog was pressed.
 */
public interface DialogAlertListener {
    void onClose(SyDialog dialog);
}
