/*
 * Callback for a two-button dialog, with one method per button, called after the dialog has
 * closed.
 */
package com.dravirel.dialog.listener;

/**
 * The accept (confirm) or the reject (cancel) button of a two-button dialog was pressed.
 */
public interface DialogExitListener {
    void onAccept();

    void onReject();
}
