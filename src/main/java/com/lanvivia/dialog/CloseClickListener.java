/*
 * Click handler that closes the bind-phone dialog it was given through closeDialog(), so both the
 * dismiss and the listener's onCancel run.
 */
package com.lanvivia.dialog;

import android.util.Log;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final BindPhoneDialog bindPhoneDialog;

    CloseClickListener(BindPhoneDialog bindPhoneDialog) {
        this.bindPhoneDialog = bindPhoneDialog;
    }

    @Override
    public final void onClick(View view) {
        Log.i("SYSDK", "点击关闭绑定手机图标");
        this.bindPhoneDialog.closeDialog();
    }
}
