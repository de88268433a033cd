/*
 * Dialog where the user enters a phone number and an SMS code to bind the phone to an account. The
 * get-code button posts the phone and code type to /user/getcode and, on success, runs a countdown
 * that disables the button. The confirm button sends the stored login name and password with the
 * phone and code to /user/bind through a LoginTask. setThirdParty adds thirdBind=1 to both
 * requests, and setVerifyListener has to be called before confirming for the bind task to get the
 * listener. Closing through the close button, or through Back when closable, dismisses the dialog
 * and calls the IDCardListener's onCancel.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivia.Consts;
import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.GetCodeListener;
import com.lanvivia.listener.IDCardListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.task.GetCodeTask;
import com.lanvivia.task.LoginTask;
import com.lanvivia.util2.ResourceIds;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class BindPhoneDialog extends BaseDialog implements Serializable{

    private TextView titleText;
    private TextView subTitle;
    private ImageView titleIcon;
    private ImageButton closeButton;
    private LinearLayout container;
    private RadioButton radioButton;
    private RelativeLayout bindLayout;
    private RelativeLayout modifyLayout;
    private Button modifyButton;
    private TextView phoneInput;
    private TextView codeInput;
    private Button getCodeButton;

    /**
     * Default false: Back is swallowed without closing until setClosable(true) is called.
     */
    private boolean closable = false;
    private UserBean userBean;
    private IDCardListener idCardListener;
    /**
     * Kept so that a new countdown, or dismiss(), can cancel the one already running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Read at request time, so a change affects the next getcode or bind request.
     */
    private boolean thirdParty;
    private LoginVerityListener verifyListener;


    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("SDKDelegate", "点击确认绑定手机号");
            String phone = phoneInput.getText().toString().trim();
            // Only an empty trimmed value is rejected here; any other text is sent as it is.
            if(phone.equals("")) {
                Toast.makeText(context, "请您输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            String verCode = codeInput.getText().toString().trim();
            if(verCode.equals("")) {
                Toast.makeText(context, "请您输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Both fields are non-empty here; bindPhone adds the stored credentials and starts the
            // bind task.
            bindPhone(phone, verCode);

        }
    };

    private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = phoneInput.getText().toString().trim();
            if(phone.equals("")) {
                Toast toast = Toast.makeText(context, "请您输入手机号", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                return;
            }

            if(codeInput != null) {
                codeInput.requestFocus();
            }


            // Uses the BIND code type. On success the server message is toasted and the countdown
            // starts; on failure msg is only toasted.
            requestVerifyCode(Consts.SmsCodeType.BIND, phone, new GetCodeListener(){
                @Override
                public void onCancel() {
                    super.onCancel();
                    Log.i("SYSDK","getcode onCancel");
                }

                @Override
                public void onFailure(String code, String msg) {
                    super.onFailure(code, msg);
                    Log.i("SYSDK","getcode onFailure");
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }

                @Override
                public void onSuccess(String msg) {
                    super.onSuccess(msg);
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                    // The duration is codeCountdownSeconds * 1000 + 1050 ms. The label shows one less
                    // than the whole seconds left, so the extra second lets the first tick show
                    // the full count. For example, with 60 s the total is 61050 ms, the first tick
                    // sees 61, and the label shows 60. A countdown still running is stopped first.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(NetworkConfig.codeCountdownSeconds * 1000 + 1050, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The cast applies to the millisecond count before the division. Near
                            // the end, a tick with, say, 1500 ms left gives time 1, so time - 1 is
                            // 0 and the button is re-enabled before onFinish runs.
                            int time = (int)millisUntilFinished / 1000;
                            if(time - 1 > 0) {
                                getCodeButton.setEnabled(false);
                                getCodeButton.setText("已发送(" + (time-1) + ")");
                            } else {
                                getCodeButton.setEnabled(true);
                                getCodeButton.setText("重新获取验证码");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Sets the same state as the else branch of onTick, so the button ends
                            // enabled whichever of the two runs last.
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText("重新获取验证码");
                        }
                    }.start();
                }
            });
        }
    };

    public BindPhoneDialog(Context context, IDCardListener idCardListener) {
        super(context);
        Log.i("SYSDK", "BindPhoneDialog init----");
        // BaseDialog's constructor has already requested the no-title feature, which has to come
        // before content is set.
        this.setContentView(ResourceIds.getLayoutId(context, "dravirel_sdk_dialog_phone"));
        this.idCardListener = idCardListener;

        // Replaces BaseDialog's key listener, so Home no longer dismisses. Back is always consumed
        // by returning true and closes only when closable; other keys return false.
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(closable)
                        closeDialog();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // These lookups need the layout set above. closeButton, modifyButton and getCodeButton are
        // used at once, so an id missing from the layout fails here with a NullPointerException.
        titleIcon = findViewById(ResourceIds.getViewId(context, "dravirel_main_title_icon"));
        titleText = findViewById(ResourceIds.getViewId(context, "dravirel_main_title_text"));

        closeButton = findViewById(ResourceIds.getViewId(context, "dravirel_main_title_close"));
        closeButton.setOnClickListener(new CloseClickListener(this));

        modifyButton = findViewById(ResourceIds.getViewId(context, "dravirel_main_modify_entry"));
        // The modify-entry button carries the confirm action that starts binding.
        modifyButton.setOnClickListener(confirmClickListener);
        getCodeButton = findViewById(ResourceIds.getViewId(context, "dravirel_main_bindphone_getcode"));
        getCodeButton.setOnClickListener(getCodeClickListener);

        phoneInput = findViewById(ResourceIds.getViewId(context, "dravirel_bindphone_phone"));
        codeInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_bindphone_code"));
    }

    private void requestVerifyCode(String codeType, String phone, GetCodeListener getCodeListener) {
        // GetCodeTask receives the listener passed in, and that listener holds the success path
        // that starts the countdown.
        String url = NetworkConfig.baseUrl + "/user/getcode";

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("phone", phone);
        paramMap.put("codeType", codeType);
        if(thirdParty)
            paramMap.put("thirdBind", "1");

        GetCodeTask getCodeTask = new GetCodeTask(context, url, paramMap, getCodeListener);
        getCodeTask.execute();
    }

    private void bindPhone(String phone, String verifyCode) {
        Map<String, String> paramMap = new HashMap<String, String>();
        String bindUrl = NetworkConfig.baseUrl + "/user/bind";

        // Credentials come from SYSDK's shared info at tap time, not from userBean.
        String userAccount = SYSDK.getShareInfo().getLoginUserName();
        String password = SYSDK.getShareInfo().getLoginPassword();

        paramMap.put("userAccount", userAccount);
        paramMap.put("pwd", password);
        paramMap.put("phone", phone);
        paramMap.put("verifyCode", verifyCode);
        if(thirdParty)
            paramMap.put("thirdBind", "1");

        // The dialog passes itself to the task. The verify listener and the mobile number are set
        // before execute(), so they are in place when the task starts.
        LoginTask bindTask = new LoginTask(context, false, bindUrl, paramMap, null, BindPhoneDialog.this);
        bindTask.setVerityListener(verifyListener);
        bindTask.setMobile(phone);
        bindTask.execute();
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public void setVerifyListener(LoginVerityListener loginVerityListener) {
        this.verifyListener = loginVerityListener;
    }

    private void initViews() {
        titleIcon = findViewById(ResourceIds.getViewId(context, "dravirel_main_title_icon"));
        titleText = findViewById(ResourceIds.getViewId(context, "dravirel_main_title_text"));

        closeButton = findViewById(ResourceIds.getViewId(context, "dravirel_main_title_close"));
        closeButton.setOnClickListener(new CloseClickListener(this));

        modifyButton = findViewById(ResourceIds.getViewId(context, "dravirel_main_modify_entry"));
        modifyButton.setOnClickListener(confirmClickListener);
        getCodeButton = findViewById(ResourceIds.getViewId(context, "dravirel_main_bindphone_getcode"));
        getCodeButton.setOnClickListener(getCodeClickListener);

        phoneInput = findViewById(ResourceIds.getViewId(context, "dravirel_bindphone_phone"));
        codeInput = findViewById(ResourceIds.getViewId(context, "dravirel_main_bindphone_code"));
    }

    private void hideClose() {
        Log.i("SYSDK", "BindPhone hideClose");
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Dismisses first, which also stops the countdown, then reports the cancellation; a null
     * IDCardListener is allowed.
     */
    public final void closeDialog() {
        dismiss();
        if(idCardListener != null)
            idCardListener.onCancel();
    }

    /**
     * userBean is only stored here; the request paths read credentials from SYSDK instead.
     */
    public void showWithUser(UserBean userBean) {
        Log.i("SYSDK", "BindPhone show");
        this.userBean = userBean;
        super.show();
    }

    /**
     * Cancels the countdown after dismissing, so no later tick writes to getCodeButton. The timer
     * object is kept, and a later request cancels it again before making a new one.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Log.i("SYSDK", "BindPhone dismiss");
    }

    /**
     * Passing false hides the close button. Passing true leaves its visibility unchanged and only
     * lets Back close the dialog.
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
        if(closable == false) {
            Log.i("SYSDK", "BindPhone hideClose");
            closeButton.setVisibility(View.GONE);
        }
    }
}
