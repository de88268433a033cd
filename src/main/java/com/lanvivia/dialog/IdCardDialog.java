/*
 * Collects a real name and a Chinese ID-card number and checks their format locally. It then
 * submits them with account credentials to NetworkConfig.baseUrl + "/user/realname" through an
 * IdCardTask that also receives the listener and this dialog. Credentials come from the UserBean
 * passed to showForUser. When the login type is not "dravirel" and a stored name exists, they come
 * from SpStore instead. showForUser must therefore open the dialog before the user submits. The
 * close button, back button and hardware back key each close it while reporting differently, and
 * the dismiss override clears the SYSDK alert flag on every close.
 */
package com.lanvivia.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.lanvivia.listener.IDCardListener;
import com.lanvivia.task.IdCardTask;
import com.lanvivia.util2.ResourceIds;
import com.lanvivia.util2.SpStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class IdCardDialog extends BaseDialog implements Serializable {
    private static final String TAG = "SYSDK";
    private IDCardListener listener;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Set only by showForUser and read by requestRealName on submit, which throws while it is
     * still null.
     */
    private UserBean userBean;

    private ImageView titleIcon;
    private TextView titleText;
    private ImageButton closeButton;
    private Button backButton;
    private TextView idCardDesc;

    private TextView realNameView;
    private TextView idCardView;
    private EditText realNameInput;
    private EditText idCardInput;
    private Button submitButton;
    private RelativeLayout idCardLayout;
    private RadioButton radioButton;
    

    /**
     * Closes first, which runs the dismiss override and clears the alert flag before
     * SYSDK.fcmAction() is called. It then reminds the user that identity registration is required
     * by law. hideClose removes this path.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            dismiss();
            Toast.makeText(context,"根据国家相关法律规定，请登记您的身份信息！",Toast.LENGTH_SHORT).show();
            SYSDK.fcmAction();
        }
    };

    /**
     * Copies the text shown in realNameView, not the user's input, to the clipboard as plain text
     * and confirms with a toast; idCardCopyListener does the same for idCardView.
     */
    private View.OnClickListener realNameCopyListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Log.i(TAG, "IDCardRealName click");
            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clipData = ClipData.newPlainText("Label", realNameView.getText());
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(context, "已复制姓名", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener idCardCopyListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Log.i(TAG, "IDCard click");
            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clipData = ClipData.newPlainText("Label", idCardView.getText());
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(context, "已复制身份证号", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        public final void onClick(View view) {
            Log.i("SDKDelegate", "点击确认实名");
            final String realName = realNameInput.getText().toString().trim();
            // A name containing "·" or "•" must be CJK ideographs (U+4E00 to U+9FA5), exactly one
            // separator, then more ideographs: "阿依·买买提" passes, while "阿·买·提" and "阿依·" fail.
            // Otherwise the whole name must be ideographs, and an empty field fails because at
            // least one is required.
            boolean nameValid = false;
            boolean hasDot = realName.contains("·");
            if (hasDot || realName.contains("•")) {
                nameValid = realName.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$");
            } else {
                nameValid = realName.matches("^[\\u4e00-\\u9fa5]+$");
            }
            if (!nameValid) {
                Toast.makeText(context,"姓名格式错误",Toast.LENGTH_SHORT).show();
                return;
            }
            final String idCard = idCardInput.getText().toString().trim();
            // Upper-casing lets a trailing lowercase x pass. Only length and characters are
            // checked: 15 digits, or 17 digits plus a digit or X. The number sent is the trimmed
            // input as typed, not the upper-cased form.
            int idCardValid = (idCard.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)"))?1:0;
            if(idCardValid == 0) {
                Toast.makeText(context,"请按规定提供中国身份证号码",Toast.LENGTH_SHORT).show();
                return;
            }

            // Stored before the request starts, so later code reading Consts.realName sees the
            // submitted name. This happens even if the request is then skipped for missing
            // credentials.
            Consts.realName = realName;
            requestRealName(realName, idCard);
        }
    };

    /**
     * Closes with the same reminder as the close button but calls neither SYSDK.fcmAction() nor
     * listener.onCancel().
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("SDKDelegate", "实名认证界面点击返回");
            dismiss();
            Toast.makeText(context,"根据国家相关法律规定，请登记您的身份信息！",Toast.LENGTH_SHORT).show();
        }
    };

    public IdCardDialog(Context context, IDCardListener listener) {
        super(context);
        Log.i(TAG, "IDCardDialog init----");
        this.setContentView(ResourceIds.getLayoutId(this.context,"dravirel_sdk_dialog_idcard"));
        this.listener = listener;
        // Handles the back key itself: it closes the dialog and notifies listener.onCancel() when
        // a listener exists. It returns true so Dialog's own back handling does not run; other
        // keys return false and keep default handling.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (IdCardDialog.this.listener != null) {
                        IdCardDialog.this.listener.onCancel();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.titleIcon = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_title_icon"));
        this.titleText = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_title_text"));
        this.closeButton = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_title_close"));
        this.closeButton.setOnClickListener(closeClickListener);
        this.idCardDesc = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_idcard_desc"));
        // The layout's default description is replaced only by a non-empty value;
        // getRealNameDesc() must not return null, or equals throws.
        if(!SYSDK.getRealNameDesc().equals("")) {
            this.idCardDesc.setText(SYSDK.getRealNameDesc());
        }
        this.realNameView = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_idcardrealname_btn"));
        this.idCardView = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_idcard_btn"));
        this.realNameInput = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_idcard_realname"));
        this.idCardInput = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_idcard"));
        this.realNameView.setOnClickListener(realNameCopyListener);
        this.idCardView.setOnClickListener(idCardCopyListener);
        this.submitButton = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_modify_entry"));
        this.submitButton.setOnClickListener(submitListener);
        this.backButton = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_mod_back"));
        this.backButton.setOnClickListener(backListener);
        this.idCardLayout = this.findViewById(ResourceIds.getViewId(this.context, "dravirel_main_idcard_layout"));
    }

    /**
     * Builds the four request parameters and starts the task. With an empty account or password,
     * it only asks the user to log in and sends no request.
     */
    private void requestRealName(String realName,String idCard){
        Map<String, String> params = new HashMap<>();
        String url = NetworkConfig.baseUrl + "/user/realname";
        // Both reads throw if userBean or either of its values is null.
        String userAccount = userBean.getUserName().toString();
        String pwd = userBean.getPwd().toString();
        // For any login type other than "dravirel", credentials from SpStore replace the user's own.
        // They replace them only when the stored name is non-null, non-empty and not "0".
        if(!SYSDK.getLoginType().equals("dravirel")){
            SYSDK.getShareInfo();
            String idCardUsername = SpStore.getIdCardUserName();
            if(idCardUsername != null && !idCardUsername.equals("") && !idCardUsername.equals("0")){
                SYSDK.getShareInfo();
                userAccount = SpStore.getIdCardUserName();
                SYSDK.getShareInfo();
                pwd = SpStore.getIdCardPassword();
            }
        }
        if(!userAccount.isEmpty() && !pwd.isEmpty()){
            params.put("userAccount", userAccount);
            params.put("pwd", pwd);
            params.put("realName", realName);
            params.put("idCard", idCard);
            // The task is handed both the listener and this dialog, so it can report the result
            // and act on the dialog.
            final IdCardTask task = new IdCardTask(context, url, params, listener, IdCardDialog.this);
            task.execute();
        }else{
            Toast.makeText(context,"请您先登录。",Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Repeats the constructor's lookups and listener bindings with the same ids. It works only
     * after setContentView, and running it again just rebinds the same listeners.
     */
    private void initViews(){
        this.titleIcon = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_title_icon"));
        this.titleText = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_title_text"));
        this.closeButton = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_title_close"));
        this.closeButton.setOnClickListener(closeClickListener);
        this.idCardDesc = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_idcard_desc"));
        if(!SYSDK.getRealNameDesc().equals("")) {
            this.idCardDesc.setText(SYSDK.getRealNameDesc());
        }
        this.realNameView = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_idcardrealname_btn"));
        this.idCardView = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_idcard_btn"));
        this.realNameInput = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_idcard_realname"));
        this.idCardInput = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_idcard"));
        this.realNameView.setOnClickListener(realNameCopyListener);
        this.idCardView.setOnClickListener(idCardCopyListener);
        this.submitButton = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_modify_entry"));
        this.submitButton.setOnClickListener(submitListener);
        this.backButton = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_mod_back"));
        this.backButton.setOnClickListener(backListener);
        this.idCardLayout = this.findViewById(ResourceIds.getViewId(context, "dravirel_main_idcard_layout"));
    }

    /**
     * Removes the close path, the only one that calls SYSDK.fcmAction(); the back button and back
     * key still close the dialog. It is valid any time after construction, since closeButton is
     * bound there.
     */
    public final void hideClose() {
        Log.i(TAG, "IDCard hideClose");
        this.closeButton.setVisibility(View.GONE);
    }

    /**
     * Stores the account before showing so the submit handler has credentials, replacing any
     * earlier UserBean.
     */
    public final void showForUser(UserBean userBean) {
        Log.i(TAG, "IDCard show");
        this.userBean = userBean;
        super.show();
    }

    /**
     * super.dismiss() runs first and the alert flag is cleared after it, so every close path
     * resets the flag.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        SYSDK.setAlertFCM(false);
        Log.i(TAG, "idcard dismiss");
    }
}
