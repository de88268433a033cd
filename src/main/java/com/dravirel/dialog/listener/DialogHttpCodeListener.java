/*
 * Callback for a 404 on a page opened in the web dialog, handed that dialog.
 */
package com.dravirel.dialog.listener;

import com.dravirel.dialog.SyDialog;

/**
 * The page opened in a SyWebview answered 404.
 */
public interface DialogHttpCodeListener {
    void on404(SyDialog dialog);
}
