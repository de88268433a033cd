/*
 * Builds a multi-panel login page from one layout. showPanel switches panels, and each form's
 * button sends a LoginTask request to the SDK base URL with this dialog as host. The first panel
 * depends on SYSDK flags and on whether an account is saved. show picks a third-party page, the
 * auto-login banner, or this page; showDialog adds the LoginSdk icons and may start their auto
 * login. Static helpers are shared with the package's other dialogs. easyRegister records new
 * credentials that setPasswordSceneInfo later displays.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivia.Consts;
import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.GetCodeListener;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.task.GetCodeTask;
import com.lanvivia.task.LoginTask;
import com.lanvivia.util2.ResourceIds;
import com.lanvivia.util2.SpStore;
import com.lanvivia.util2.Validators;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Main login page: account login, quick register and phone code login, each a panel of one
 * layout, with the third-party icons that LoginSdk adds. The byte form is never shown for login;
 * it hosts the headless logins and shows itself only for the new-account screenshot panel.
 */
public final class LoginDialog extends BaseDialog implements Serializable {
    private static final String TAG = "SYSDK";
    /**
     * Reused only for the same context; replaced when another context asks.
     */
    private static LoginDialog codeHost;

    /**
     * The game's listener; account, register and code logins from the panels report to it
     * directly.
     */
    private LoginListener listener;
    // Third-party and phone logins started from the icons close every login page on success.
    private LoginListener closingListener;

    private TextView titleText;
    private LinearLayout loginLayout;
    private LinearLayout registerLayout;
    private LinearLayout smsLayout;
    private LinearLayout sceneLayout;
    private EditText loginAccountInput;
    private EditText loginPwdInput;
    private EditText registerAccountInput;
    private EditText registerPwdInput;
    private EditText smsPhoneInput;
    private EditText smsCodeInput;
    private Button smsGetCodeButton;
    private TextView sceneAccountText;
    private TextView scenePwdText;
    /**
     * Created anew for each sent code; only the latest is kept, for dismiss to cancel.
     */
    private CountDownTimer countDownTimer;

    // Account and password of the last quick register, shown by setPasswordSceneInfo.
    private String sceneAccount;
    private String scenePwd;

    public LoginDialog(Context context, LoginListener listener) {
        super(context);
        this.listener = listener;
        initViews();
    }

    /**
     * The byte flag goes to BaseDialog; getInstance builds its headless host with it.
     */
    public LoginDialog(Context context, LoginListener listener, byte flag) {
        super(context, flag);
        this.listener = listener;
        initViews();
    }

    /**
     * Host for code requests made without a login page.
     */
    public static LoginDialog getInstance(Context context) {
        // Compares by reference, so a different Activity, even of the same class, gets a new host.
        if (codeHost == null || codeHost.context != context) {
            // Null listener: this host serves only code requests.
            codeHost = new LoginDialog(context, null, (byte) 0);
        }
        return codeHost;
    }

    public static void showBindPhone(Context context, LoginListener listener, String uid) {
        new BindTipDialog(context, listener, uid).show();
    }

    private void initViews() {
        // The close step runs before the relayed success, in that order.
        closingListener = new ForwardingLoginListener(listener) {
            @Override
            public void onSuccess(UserBean bean) {
                LoginSdk.getInstance().closeDialog();
                super.onSuccess(bean);
            }
        };
        setContentView(ResourceIds.getLayoutId(context, "dravirel_sdk_dialog_main2"));
        titleText = findViewById(ResourceIds.getViewId(context, "dravirel_main_title_text"));
        loginLayout = findViewById(ResourceIds.getViewId(context, "dravirel_main_login_layout"));
        registerLayout = findViewById(ResourceIds.getViewId(context, "dravirel_main_register_layout"));
        smsLayout = findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_layout"));
        sceneLayout = findViewById(ResourceIds.getViewId(context, "dravirel_main_scene_layout"));
        loginAccountInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_login_account"));
        loginPwdInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_login_pwd"));
        registerAccountInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_register_account"));
        registerPwdInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_register_pwd"));
        smsPhoneInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_phone"));
        smsCodeInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_code"));
        smsGetCodeButton = findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_getcode"));
        sceneAccountText = findViewById(ResourceIds.getViewId(context, "dravirel_main_scene_account"));
        scenePwdText = findViewById(ResourceIds.getViewId(context, "dravirel_main_scene_pwd"));

        findViewById(ResourceIds.getViewId(context, "dravirel_main_title_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The new-account panel shows after the login was reported, so closing it cancels nothing.
                if (listener != null && sceneLayout.getVisibility() != View.VISIBLE) {
                    listener.onCancel();
                }
            }
        });
        findViewById(ResourceIds.getViewId(context, "dravirel_main_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = loginAccountInput.getText().toString().trim();
                String pwd = loginPwdInput.getText().toString().trim();
                // Same checks as the account form of AccountLoginDialog.
                if (account.equals("")) {
                    toast(context, "请您输入账号");
                } else if (!Validators.isValidPassword(pwd)) {
                    toast(context, "请您输入6-30位密码");
                } else {
                    loginByAccount(account, pwd);
                }
            }
        });
        findViewById(ResourceIds.getViewId(context, "dravirel_main_register_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = registerAccountInput.getText().toString().trim();
                String pwd = registerPwdInput.getText().toString().trim();
                if (account.equals("")) {
                    toast(context, "请您输入账号");
                } else if (!Validators.isValidNewPassword(pwd)) {
                    toast(context, "请您输入6-30位密码");
                } else {
                    easyRegister(account, pwd);
                }
            }
        });
        // The countdown starts only after the server confirms the code was sent, so a failed
        // request leaves the button usable.
        smsGetCodeButton.setOnClickListener(codeRequest(context, Consts.SmsCodeType.LOGIN, smsPhoneInput, smsCodeInput, new Runnable() {
            @Override
            public void run() {
                startCodeCountDown();
            }
        }));
        findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = smsPhoneInput.getText().toString().trim();
                String code = smsCodeInput.getText().toString().trim();
                // Phone and code get separate prompts here, unlike the combined prompt of the
                // other phone forms.
                if (phone.equals("")) {
                    toast(context, "请您输入手机号");
                } else if (code.equals("")) {
                    toast(context, "请您输入验证码");
                } else {
                    loginBySms(phone, code);
                }
            }
        });
        findViewById(ResourceIds.getViewId(context, "dravirel_main_scene_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without any listener call.
                dismiss();
            }
        });
        findViewById(ResourceIds.getViewId(context, "dravirel_main_login_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding opens as a separate dialog on top and shares the game's listener; this
                // page stays open.
                new AccountLoginDialog(context, listener, "mBindPhoneViewListener").show();
            }
        });
        // Each link shows its target panel with its own title. Three links reach the same sms
        // panel with differing titles.
        linkPanel("dravirel_main_login_register", registerLayout, "快速注册");
        linkPanel("dravirel_main_login_sms_reg", smsLayout, "手机号登录");
        linkPanel("dravirel_main_register_login", loginLayout, "账号登录");
        linkPanel("dravirel_main_register_sms", smsLayout, "手机号登录");
        linkPanel("dravirel_main_register_sms_reg", smsLayout, "手机号注册");
        linkPanel("dravirel_main_sms_register", registerLayout, "快速注册");
        linkPanel("dravirel_main_sms_login", loginLayout, "账号登录");

        // The saved name decides both the prefilled account and, below, whether the register panel
        // opens first.
        SYSDK.getShareInfo();
        String savedName = SpStore.getUserName();
        boolean hasSavedName = !savedName.equals(SpStore.defaultValue);
        if (hasSavedName) {
            loginAccountInput.setText(savedName);
        } else {
            // The bind link binds the saved account, so it needs one.
            findViewById(ResourceIds.getViewId(context, "dravirel_main_login_bind_phone")).setVisibility(View.GONE);
        }
        // Register fields start filled from SYSDK, and the user may edit them before registering.
        registerAccountInput.setText(SYSDK.customGetRandAccname());
        registerPwdInput.setText(SYSDK.customGetRandPwd());

        // Hides the login and sms panels' links to the register panel.
        if (SYSDK.isNoEasyRegister()) {
            findViewById(ResourceIds.getViewId(context, "dravirel_main_login_register")).setVisibility(View.GONE);
            findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_register")).setVisibility(View.GONE);
        }
        // Phone-only mode removes the sms panel's exits to register and account login and opens on
        // the sms panel. It is checked before the style, so it wins.
        if (SYSDK.isOnlyPhone()) {
            findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_register")).setVisibility(View.GONE);
            findViewById(ResourceIds.getViewId(context, "dravirel_main_sms_login")).setVisibility(View.GONE);
            showPanel(smsLayout, "手机号登录");
        } else if (SYSDK.getMainLayoutStyle() == SYSDK.MainLayoutStyle.DEFAULT && !hasSavedName) {
            showPanel(registerLayout, "快速注册");
        } else {
            showPanel(loginLayout, "账号登录");
        }
    }

    private void linkPanel(String linkId, final View panel, final String title) {
        findViewById(ResourceIds.getViewId(context, linkId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(panel, title);
            }
        });
    }

    /**
     * After each call exactly one of the four panels is visible; passing a view that is none of
     * them hides all four.
     */
    private void showPanel(View panel, String title) {
        loginLayout.setVisibility(panel == loginLayout ? View.VISIBLE : View.GONE);
        registerLayout.setVisibility(panel == registerLayout ? View.VISIBLE : View.GONE);
        smsLayout.setVisibility(panel == smsLayout ? View.VISIBLE : View.GONE);
        sceneLayout.setVisibility(panel == sceneLayout ? View.VISIBLE : View.GONE);
        titleText.setText(title);
    }

    private void startCodeCountDown() {
        // Total length is codeCountdownSeconds times 1000 ms, ticking each second; the label shows
        // whole seconds left, truncated by integer division.
        countDownTimer = new CountDownTimer(NetworkConfig.codeCountdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the button off for the whole countdown.
                smsGetCodeButton.setEnabled(false);
                smsGetCodeButton.setText("已发送(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // At the end, the button is enabled again for another request.
                smsGetCodeButton.setEnabled(true);
                smsGetCodeButton.setText("重新获取验证码");
            }
        }.start();
    }

    /**
     * Centered short toast shared by all forms of the package.
     */
    static void toast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The game's entry: only third-party login opens that page, and a saved login is offered
     * through the welcome banner instead of this page.
     */
    @Override
    public void show() {
        // Third-party-only mode never shows this page; the third-party dialog gets the closing
        // listener.
        if (SYSDK.isOnlyThirdLogin()) {
            new ThirdLoginDialog(context, closingListener).show();
            return;
        }
        SYSDK.getShareInfo();
        String userName = SpStore.getUserName();
        String pwd = SpStore.readPassword(SpStore.defaultValue);
        // The banner needs both a saved name and a saved password; otherwise this page opens.
        if (!userName.equals(SpStore.defaultValue) && !pwd.equals(SpStore.defaultValue)) {
            // The banner gets the plain listener, not the closing one.
            new AutoLoginDialog(context, listener, userName).show();
            return;
        }
        // Reached only when no full login is saved.
        showDialog();
    }

    /**
     * Shows this page itself.
     */
    public void showDialog() {
        // LoginSdk is set up before the window shows; its auto login may start before super.show.
        LoginSdk.getInstance().initView(this, context, closingListener);
        if (LoginSdk.getInstance().canAutoLogin()) {
            LoginSdk.getInstance().doAutoLogin(context, closingListener);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Without this, the timer would keep updating the button of a closed page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    public void loginByAccount(String userName, String pwd) {
        Log.i(TAG, "LoginDialog loginByAccount");
        // Clearing sceneAccount stops setPasswordSceneInfo from showing the success panel after a
        // plain login.
        sceneAccount = null;
        accountLogin(this, listener, userName, pwd);
    }

    public void loginBySms(String mobile, String verifyCode) {
        Log.i(TAG, "LoginDialog loginBySms");
        sceneAccount = null;
        smsLogin(this, listener, mobile, verifyCode);
    }

    /**
     * Logs in with account and password; host shows the progress and closes on success.
     */
    static void accountLogin(BaseDialog host, LoginListener listener, String userName, String pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userAccount", userName);
        params.put("pwd", pwd);
        // false marks a login, not a registration; easyRegister passes true.
        new LoginTask(host.context, false, NetworkConfig.baseUrl + "/user/login", params, listener, host).execute();
    }

    /**
     * Host and listener roles match accountLogin; only the endpoint, the fields and the login type
     * differ.
     */
    static void smsLogin(BaseDialog host, LoginListener listener, String mobile, String verifyCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobile);
        params.put("verifyCode", verifyCode);
        LoginTask task = new LoginTask(host.context, false, NetworkConfig.baseUrl + "/user/smsLogin", params, listener, host);
        // An account made by a code login has no password the user chose, so no screenshot prompt.
        task.setLoginType("sms");
        task.execute();
    }

    public void easyRegister(String userName, String pwd) {
        Log.i(TAG, "LoginDialog easyRegister");
        // Remembered before the request so the success panel can show them once LoginTask reports
        // a new account.
        sceneAccount = userName;
        scenePwd = pwd;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userAccount", userName);
        params.put("pwd", pwd);
        new LoginTask(context, true, NetworkConfig.baseUrl + "/user/easyReg", params, listener, this).execute();
    }

    public void getVerifyCode(String codeType, String mobile, GetCodeListener codeListener) {
        // Instance form of requestCode, using this page's context.
        requestCode(context, codeType, mobile, codeListener);
    }

    /**
     * Shared sender behind getVerifyCode and codeRequest. The result reaches only codeListener,
     * and no validation happens here.
     */
    static void requestCode(Context context, String codeType, String mobile, GetCodeListener codeListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobile);
        params.put("codeType", codeType);
        new GetCodeTask(context, NetworkConfig.baseUrl + "/user/getcode", params, codeListener).execute();
    }

    /**
     * The "get code" button of a form: asks a code for the typed phone and toasts the server's
     * answer; onSent, when given, runs once the code is sent.
     */
    static View.OnClickListener codeRequest(final Context context, final String codeType, final EditText phoneInput, final EditText codeInput, final Runnable onSent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the latest typed phone is used.
                String phone = phoneInput.getText().toString().trim();
                if (phone.equals("")) {
                    toast(context, "请您输入手机号");
                    return;
                }
                // Focus moves to the code field before the request returns.
                codeInput.requestFocus();
                requestCode(context, codeType, phone, new GetCodeListener() {
                    @Override
                    public void onSuccess(String msg) {
                        toast(context, msg);
                        if (onSent != null) {
                            onSent.run();
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // On failure only the server message is shown, and onSent never runs.
                        toast(context, msg);
                    }
                });
            }
        };
    }

    /**
     * Called by LoginTask for a new account, before it asks whether to save a screenshot: shows
     * the new account and password on this page so the screenshot holds them.
     */
    public void setPasswordSceneInfo() {
        // Null after an account or sms login, so only easyRegister leads to the panel.
        if (sceneAccount == null) {
            return;
        }
        sceneAccountText.setText("账号：" + sceneAccount);
        scenePwdText.setText("密码：" + scenePwd);
        showPanel(sceneLayout, "注册成功");
        // super.show bypasses the overridden show, which could open the banner or another page
        // instead. It also lets the headless host appear here.
        super.show();
    }
}
