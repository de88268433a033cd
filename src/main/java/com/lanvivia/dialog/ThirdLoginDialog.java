/*
 * Builds an undimmed, transparent-background dialog for third-party login and hands it to
 * LoginSdk, which fills in its views and click handling. Auto login starts from the constructor,
 * right after the views are set up, when LoginSdk reports it can run. The back key is shared with
 * PhoneLoginDialog, so one press closes the top-most of the two.
 */
package com.lanvivia.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;

import com.lanvivia.listener.LoginListener;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.util2.ResourceIds;

import java.io.Serializable;

public final class ThirdLoginDialog extends BaseDialog implements Serializable {
    public ThirdLoginDialog(Context context, LoginListener listener) {
        super(context);
        setContentView(ResourceIds.getLayoutId(this.context, "dravirel_sdk_dialog_third"));
        Window window = getWindow();
        // A zero dim amount and a transparent background leave the screen behind unchanged around
        // the dialog's own content.
        window.setDimAmount(0f);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        this.listener = listener;
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back first closes an open phone login dialog; otherwise it closes that dialog
                // and this one too.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Non-back keys return false, so the dialog's default key handling still
                    // applies to them.
                    return false;
                } else if (PhoneLoginDialog.isShowingDialog()) {
                    PhoneLoginDialog.dismissDialog();
                } else {
                    PhoneLoginDialog.dismissDialog();
                    dismiss();
                }
                // Consuming back stops the base dialog from also cancelling itself while only the
                // phone dialog should close.
                return true;
            }
        });

        // Views are set up before auto login, so the login flow can use the dialog the SDK has
        // just populated.
        LoginSdk.getInstance().initViewForThird(this, this.context, this.listener);
        if (LoginSdk.getInstance().canAutoLogin()) {
            LoginSdk.getInstance().doAutoLogin(this.context, this.listener);
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initViews() {
        LoginSdk.getInstance().initViewForThird(this, context, listener);
        if (LoginSdk.getInstance().canAutoLogin()) {
            LoginSdk.getInstance().doAutoLogin(context, listener);
        }
    }

    /**
     * Shows the dialog directly through the base show method.
     */
    public final void showDialog() {
        super.show();
    }

    private static final String logTag = "SYSDK";
    private CountDownTimer countDownTimer;

    private SharedPreferences preferences;
    private LoginListener listener;
}
