/*
 * Shows either an account login form or a phone-binding form in one dialog, chosen once by the
 * view name given to the constructor. The constructor wires every button. Login hands the typed
 * account to LoginDialog.accountLogin with this dialog as host. Binding sends the current login's
 * credentials, plus the typed phone and code, to the bind endpoint through LoginTask. autoLogin
 * skips the form when both an account and a password are stored. SYSDK.getShareInfo is called
 * before each read of the saved name or password.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvivia.Consts;
import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.task.LoginTask;
import com.lanvivia.util2.ResourceIds;
import com.lanvivia.util2.SpStore;
import com.lanvivia.util2.Validators;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One layout with two views: "mLoginViewListener" logs in with account and password (switch
 * account from the welcome banner), "mBindPhoneViewListener" binds a phone to the saved account
 * (the unbound-account notice).
 */
public final class AccountLoginDialog extends BaseDialog implements Serializable {
    private static final String TAG = "SYSDK";

    /**
     * Not final because autoLogin replaces it. The click handlers read it at click time, so they
     * see the replacement.
     */
    private LoginListener listener;
    private boolean bindView;
    private EditText accountInput;
    private EditText pwdInput;
    private EditText phoneInput;
    private EditText codeInput;

    public AccountLoginDialog(Context context, LoginListener listener, String viewName) {
        super(context);
        this.listener = listener;
        // Only the exact name mBindPhoneViewListener selects the bind view; any other value,
        // including null, gives the login view.
        this.bindView = "mBindPhoneViewListener".equals(viewName);
        setContentView(ResourceIds.getLayoutId(context, "dravirel_sdk_dialog_account"));
        accountInput = findViewById(ResourceIds.getViewId(context, "dravirel_account_account"));
        pwdInput = findViewById(ResourceIds.getViewId(context, "dravirel_account_pwd"));
        phoneInput = findViewById(ResourceIds.getViewId(context, "dravirel_account_phone"));
        codeInput = findViewById(ResourceIds.getViewId(context, "dravirel_account_code"));
        ((TextView) findViewById(ResourceIds.getViewId(context, "dravirel_main_title_text"))).setText(bindView ? "绑定手机" : "账号登录");
        findViewById(ResourceIds.getViewId(context, "dravirel_account_login_layout")).setVisibility(bindView ? View.GONE : View.VISIBLE);
        findViewById(ResourceIds.getViewId(context, "dravirel_account_bind_layout")).setVisibility(bindView ? View.VISIBLE : View.GONE);

        // Called ahead of the SpStore read, in the same order autoLogin uses.
        SYSDK.getShareInfo();
        String savedName = SpStore.getUserName();
        // SpStore.defaultValue marks that nothing is saved, so the field stays empty in that case.
        if (!savedName.equals(SpStore.defaultValue)) {
            accountInput.setText(savedName);
        }

        findViewById(ResourceIds.getViewId(context, "dravirel_main_title_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the listener call, so the dialog closes first.
                dismiss();
                // The bind view is reached after a login, so closing it cancels nothing.
                if (!bindView && AccountLoginDialog.this.listener != null) {
                    AccountLoginDialog.this.listener.onCancel();
                }
            }
        });
        findViewById(ResourceIds.getViewId(context, "dravirel_account_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
                // The account is checked only for emptiness; the password rule is left to
                // Validators.
                if (account.equals("")) {
                    LoginDialog.toast(context, "请您输入账号");
                } else if (!Validators.isValidPassword(pwd)) {
                    LoginDialog.toast(context, "请您输入6-30位密码");
                } else {
                    LoginDialog.accountLogin(AccountLoginDialog.this, AccountLoginDialog.this.listener, account, pwd);
                }
            }
        });
        // Null is passed for onSent, so this form gets no countdown on the code button.
        findViewById(ResourceIds.getViewId(context, "dravirel_account_getcode")).setOnClickListener(LoginDialog.codeRequest(context, Consts.SmsCodeType.BIND, phoneInput, codeInput, null));
        findViewById(ResourceIds.getViewId(context, "dravirel_account_bind_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // Both fields must be non-empty; no format check happens before the request.
                if (phone.equals("") || code.equals("")) {
                    LoginDialog.toast(context, "请您输入手机号和验证码");
                    return;
                }
                bindPhone(phone, code);
            }
        });
    }

    /**
     * Factory for the login view with no listener; a listener can be supplied later through
     * autoLogin.
     */
    public static AccountLoginDialog create(Context context) {
        return new AccountLoginDialog(context, null, "mLoginViewListener");
    }

    /**
     * Logs in with the saved account and password, or shows the login view when none is saved.
     */
    public void autoLogin(LoginListener loginListener) {
        this.listener = loginListener;
        SYSDK.getShareInfo();
        String userName = SpStore.getUserName();
        String pwd = SpStore.readPassword(SpStore.defaultValue);
        // Either value missing falls back to the form, so a saved name without a password still
        // has to be typed.
        if (userName.equals(SpStore.defaultValue) || pwd.equals(SpStore.defaultValue)) {
            show();
            return;
        }
        Log.i(TAG, "AccountLoginDialog autoLogin");
        // The dialog stays hidden here but still acts as host for the request.
        LoginDialog.accountLogin(this, listener, userName, pwd);
    }

    private void bindPhone(String phone, String verifyCode) {
        Map<String, String> params = new HashMap<String, String>();
        // The credentials come from the current login, not from typed fields, so a login must have
        // happened before binding.
        params.put("userAccount", SpStore.getLoginUserName());
        params.put("pwd", SpStore.getLoginPassword());
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        // Without a login listener LoginTask only stores the account; the verify listener makes it
        // record the bound phone on the logged-in user.
        LoginTask task = new LoginTask(context, false, NetworkConfig.baseUrl + "/user/bind", params, null, this);
        task.setVerityListener(new LoginVerityListener());
        task.setMobile(phone);
        task.execute();
    }
}
