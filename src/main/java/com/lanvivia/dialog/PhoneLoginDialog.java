/*
 * Keeps a marker of the phone-login account in shared info. The wrapped listener writes it on
 * success; a failed relogin or a caller clears it. show either logs the saved account in again
 * through LoginDialog.accountLogin or shows the form. The static showingDialog lets outside code
 * check or close the open form.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lanvivia.Consts;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.util2.ResourceIds;
import com.lanvivia.util2.SpStore;

import java.io.Serializable;

/**
 * Phone and code login, opened from the phone entry of the third-party page. A successful login
 * saves the account it gave as the phone-login marker; while that account is still the saved one,
 * show() logs it in again with the saved password, without asking for a code; if that fails, the
 * marker is cleared and the form is shown. Logout clears the marker.
 */
public final class PhoneLoginDialog extends BaseDialog implements Serializable {
    private static final String TAG = "SYSDK";
    /**
     * Shared-info key holding the account name of the last phone login.
     */
    private static final String PHONE_LOGIN_KEY = "PhoneLoginAccount";
    /**
     * Tracks the form only while it is visible; a silent relogin never sets it.
     */
    private static PhoneLoginDialog showingDialog;

    private LoginListener listener;
    private EditText phoneInput;
    private EditText codeInput;

    public PhoneLoginDialog(Context context, LoginListener loginListener) {
        super(context);
        this.listener = new ForwardingLoginListener(loginListener) {
            @Override
            public void onSuccess(UserBean bean) {
                // Stores the account the server returned, not the typed phone, so
                // hasSavedPhoneLogin compares it against the saved user name.
                SYSDK.setShareInfo(PHONE_LOGIN_KEY, bean.getUserName());
                super.onSuccess(bean);
            }
        };
        setContentView(ResourceIds.getLayoutId(context, "dravirel_sdk_dialog_phone_login"));
        phoneInput = findViewById(ResourceIds.getViewId(context, "dravirel_phone_login_phone"));
        codeInput = findViewById(ResourceIds.getViewId(context, "dravirel_phone_login_code"));

        findViewById(ResourceIds.getViewId(context, "dravirel_main_title_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Null onSent, so this form's code button has no countdown.
        findViewById(ResourceIds.getViewId(context, "dravirel_phone_login_getcode")).setOnClickListener(LoginDialog.codeRequest(context, Consts.SmsCodeType.LOGIN, phoneInput, codeInput, null));
        findViewById(ResourceIds.getViewId(context, "dravirel_phone_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                if (phone.equals("") || code.equals("")) {
                    LoginDialog.toast(context, "请您输入手机号和验证码");
                    return;
                }
                LoginDialog.smsLogin(PhoneLoginDialog.this, listener, phone, code);
            }
        });
    }

    @Override
    public void show() {
        SYSDK.getShareInfo();
        String userName = SpStore.getUserName();
        String pwd = SpStore.readPassword(SpStore.defaultValue);
        // Needs the marker to match the saved name and a password to be stored.
        if (hasSavedPhoneLogin() && !pwd.equals(SpStore.defaultValue)) {
            Log.i(TAG, "PhoneLoginDialog login saved phone account");
            // This failure wrapper sits outside the marker-writing listener, so a success still
            // records the marker.
            LoginDialog.accountLogin(this, new ForwardingLoginListener(listener) {
                @Override
                public void onFailure() {
                    // Clearing first matters: the recursive show then fails hasSavedPhoneLogin and
                    // opens the form instead of retrying forever.
                    clearPhoneLogin();
                    show();
                    // The game's listener still hears the failure after the form opens.
                    super.onFailure();
                }
            }, userName, pwd);
            return;
        }
        // Set just before showing, so isShowingDialog and dismissDialog act on this form.
        showingDialog = this;
        super.show();
    }

    @Override
    public void dismiss() {
        if (showingDialog == this) {
            showingDialog = null;
        }
        super.dismiss();
    }

    public static boolean isShowingDialog() {
        return showingDialog != null && showingDialog.isShowing();
    }

    public static void dismissDialog() {
        if (showingDialog != null) {
            showingDialog.dismiss();
        }
    }

    /**
     * True while the account of the last phone login is still the saved one.
     */
    public static boolean hasSavedPhoneLogin() {
        SYSDK.getShareInfo();
        // A missing key reads as empty, which the check below treats as no marker.
        String account = SpStore.getStringValue(PHONE_LOGIN_KEY, "");
        return !account.equals("") && account.equals(SpStore.getUserName());
    }

    public static void clearPhoneLogin() {
        // Writes an empty value rather than removing the key; hasSavedPhoneLogin reads that as
        // cleared.
        SYSDK.setShareInfo(PHONE_LOGIN_KEY, "");
    }
}
