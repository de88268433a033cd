/*
 * Shows a notice at the top of the screen that the account is not yet bound, with a button that
 * counts down NetworkConfig.bindTipSeconds and then simply closes the notice. Pressing the button
 * cancels the timer and opens an AccountLoginDialog tagged "mBindPhoneViewListener" with the
 * stored listener. All setup, including starting the timer, happens in the constructor, so the
 * countdown runs from construction rather than from show(). The overridden dismiss stops it.
 */
package com.lanvivia.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvivia.NetworkConfig;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.util2.NotchUtils;
import com.lanvivia.util2.ResourceIds;

import java.io.Serializable;

public final class BindTipDialog extends BaseDialog implements Serializable {

    private RelativeLayout layout;
    Button toggleButton;
    private TextView tipsText;
    private Context ownerContext;
    private LoginListener loginListener;
    private CountDownTimer countDownTimer;
    private String accountName;
    /**
     * Cancelling before closing keeps a late onFinish from acting on this notice; the next dialog
     * reuses the caller's listener.
     */
    private android.view.View.OnClickListener switchClickListener = new android.view.View.OnClickListener() {
        public final void onClick(View view) {
            Log.i("SYSDK", "Main2BindTipDialog click switch button~~~");
            if (countDownTimer!=null){
                countDownTimer.cancel();
            }
            cancel();
            AccountLoginDialog accountDlg = new AccountLoginDialog(ownerContext, loginListener,"mBindPhoneViewListener");
            accountDlg.show();
        }
    };


    /**
     * Builds the views and starts the countdown at once; if show() comes later, that part of the
     * count has already elapsed.
     */
    public BindTipDialog(Context context,LoginListener loginListener,String accountName) {
        super(context);
        this.ownerContext = context;
        this.loginListener = loginListener;
        this.accountName = accountName;

        getWindow().setDimAmount(0.3f);
        setContentView(ResourceIds.getLayoutId(this.ownerContext,"dravirel_sdk_dialog_main2_bindtip"));

        this.layout = findViewById(ResourceIds.getViewId(this.ownerContext,"dravirel_main2_bindtip_layout"));
        this.toggleButton = findViewById(ResourceIds.getViewId(this.ownerContext,"dravirel_main2_bindtip_toggle"));
        this.toggleButton.setOnClickListener(switchClickListener);
        this.tipsText = findViewById(ResourceIds.getViewId(this.ownerContext,"dravirel_main2_bindtip_tips_text"));
        this.tipsText.setText("您的账号暂未绑定！");
        //每隔1s设置一次文本
        this.countDownTimer = new CountDownTimer(NetworkConfig.bindTipSeconds * 1000+500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondfinished = (int) millisUntilFinished / 1000;
                Log.i("SYSDK","millisUntilFinished:"+secondfinished+","+millisUntilFinished);
                toggleButton.setText("绑定手机("+secondfinished+")");
            }
            @Override
            public void onFinish() {
                // 停止计时结束倒计时时调用
                toggleButton.setText("绑定手机");
                // Unlike the auto-login banner, the end of the count only closes the notice; no
                // login flow follows.
                dismiss();
            }
        };
        this.countDownTimer.start();

        // Positioning is the constructor's last step, so the early returns below only skip
        // placement. Values under 100 become 170 and others gain 20, e.g. 130 gives y = 150.
        try {
            // 设置弹框位置到屏幕顶部
            Window window = getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes == null) {
                return;
            }
            attributes.alpha=0.95f;
            int height = NotchUtils.getNotchHeight(ownerContext);
            Log.i("SYSDK", "getNotchHeight="+height);
            if(height < 100){
                height=170;
            }else{
                height += 20;
            }
            attributes.y=height;
            attributes.gravity= Gravity.TOP;
        }catch (Exception e){
            Log.i("SYSDK", "Main2BindTipDialog Exception="+e);
        }

    }

    /**
     * Same view wiring and timer as the constructor. Calling it again starts a second timer, while
     * dismiss cancels only the one then held in countDownTimer.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(){
        this.layout = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_bindtip_layout"));
        this.toggleButton = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_bindtip_toggle"));
        this.toggleButton.setOnClickListener(switchClickListener);
        this.tipsText = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_bindtip_tips_text"));
        this.tipsText.setText("您的账号暂未绑定！");
        //每隔1s设置一次文本
        this.countDownTimer = new CountDownTimer(NetworkConfig.bindTipSeconds * 1000+500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondfinished = (int) millisUntilFinished / 1000;
                Log.i("SYSDK","millisUntilFinished:"+secondfinished+","+millisUntilFinished);
                toggleButton.setText("绑定手机("+secondfinished+")");
            }
            @Override
            public void onFinish() {
                // 停止计时结束倒计时时调用
                toggleButton.setText("绑定手机");
                dismiss();
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Stops the countdown on every close path, including cancel() from the button.
     */
    @Override
    public final void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * Same top placement as the constructor, returning early when no window or attributes are
     * available.
     */
    private void placeAtTop(){

        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes == null) {
                return;
            }
            attributes.alpha=0.95f;
            int height = NotchUtils.getNotchHeight(ownerContext);
            Log.i("SYSDK", "getNotchHeight="+height);
            if(height < 100){
                height=170;
            }else{
                height += 20;
            }
            attributes.y=height;
            attributes.gravity= Gravity.TOP;
        }catch (Exception e){
            Log.i("SYSDK", "Main2BindTipDialog Exception="+e);
        }


    }


}
