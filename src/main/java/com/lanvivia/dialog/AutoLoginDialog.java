/*
 * Shows a welcome-back banner at the top of the screen whose button counts down
 * NetworkConfig.autoLoginSeconds. When the count ends, the banner closes and automatic login
 * starts through AccountLoginDialog with the stored LoginListener. Pressing the button first
 * cancels the timer and opens an AccountLoginDialog for manual login instead. The constructor only
 * stores its arguments. onCreate, run on the first show, builds the views, places the window and
 * starts the timer, and the overridden dismiss stops it.
 */
package com.lanvivia.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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

public final class AutoLoginDialog extends BaseDialog implements Serializable {
    Button toggleButton;
    private RelativeLayout layout;
    private CountDownTimer countDownTimer;
    Context ownerContext;
    LoginListener loginListener;
    private String welcomeName;
    private TextView tipsText;
    /**
     * 点击切换账号监听器
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        // The timer is cancelled first so onFinish cannot start auto-login after the user has
        // chosen to switch. The new dialog gets the same listener, so the login result still
        // reaches the caller.
        public final void onClick(View view) {
            Log.i("SYSDK", "Main2AutoLoginDialog click switch button~~~");
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            cancel();
            AccountLoginDialog accountDlg = new AccountLoginDialog(ownerContext, loginListener,"mLoginViewListener");
            accountDlg.show();

        }
    };
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SYSDK", "Main2AutoLoginDialog onCreate start~~~");


        getWindow().setDimAmount(0.3f);
        // Runs at show time, so ownerContext, set in the constructor, is always available here.
        setContentView(ResourceIds.getLayoutId(ownerContext,"dravirel_sdk_dialog_main2_autologin"));
        // Placement is best effort: a null window or attributes skips it, and an exception is only
        // logged while the rest of onCreate goes on.
        try {
            // 设置弹框位置到屏幕顶部
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.alpha=0.95f;
                    int height = NotchUtils.getNotchHeight(ownerContext);
                    Log.i("SYSDK", "getNotchHeight="+height);
                    // Values under 100 fall back to a fixed offset of 170; larger ones get 20
                    // added, e.g. 120 gives y = 140 and 0 gives y = 170.
                    if(height < 100){
                        height=170;
                    }else{
                        height += 20;
                    }
                    attributes.y=height;
                    attributes.gravity= Gravity.TOP;
                }
            }
        }catch (Exception e){
            Log.i("SYSDK", "Main2AutoLoginDialog Exception="+e);
        }


        // If a view name is missing from the layout, findViewById returns null and the next call
        // on that view throws.
        this.layout = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_auto_layout"));
        this.toggleButton = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_auto_toggle"));
        this.toggleButton.setOnClickListener(switchClickListener);
        this.tipsText = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_auto_tips_text"));
        this.tipsText.setText("欢迎您回来,"+welcomeName);
        //每隔1s设置一次文本
        this.countDownTimer = new CountDownTimer(NetworkConfig.autoLoginSeconds * 1000+500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondfinished = (int) millisUntilFinished / 1000;
                Log.i("SYSDK","millisUntilFinished:"+secondfinished+","+millisUntilFinished);
                toggleButton.setText("切换账号("+secondfinished+")");
            }

            @Override
            public void onFinish() {
                //倒计时结束时调用
                toggleButton.setText("切换账号");
                // The banner is closed before auto-login starts. The dismiss override also cancels
                // the timer, which is harmless once it has finished.
                dismiss();
                AccountLoginDialog accountDlg = AccountLoginDialog.create(ownerContext);
                accountDlg.autoLogin(loginListener);
            }
        };
        this.countDownTimer.start();
    }

    public AutoLoginDialog(Context context, LoginListener loginListener,String welcomeName) {
        super(context);
        Log.i("SYSDK", "Main2AutoLoginDialog new set params~~~");
        ownerContext = context;
        this.loginListener = loginListener;
        this.welcomeName = welcomeName;
    }

    /**
     * Repeats the view and timer setup of onCreate, except that its onFinish starts auto-login
     * without dismissing the banner. It needs setContentView done first, and one call per dialog,
     * because dismiss cancels only the timer held in countDownTimer.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(){
        this.layout = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_auto_layout"));
        this.toggleButton = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_auto_toggle"));
        this.toggleButton.setOnClickListener(switchClickListener);
        this.tipsText = findViewById(ResourceIds.getViewId(ownerContext,"dravirel_main2_auto_tips_text"));
        this.tipsText.setText("欢迎您回来,"+welcomeName);
        //每隔1s设置一次文本
        this.countDownTimer = new CountDownTimer(NetworkConfig.autoLoginSeconds * 1000+500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondfinished = (int) millisUntilFinished / 1000;
                Log.i("SYSDK","millisUntilFinished:"+secondfinished+","+millisUntilFinished);
                toggleButton.setText("切换账号("+secondfinished+")");
            }

            @Override
            public void onFinish() {
                //倒计时结束时调用
                toggleButton.setText("切换账号");
                AccountLoginDialog accountDlg = AccountLoginDialog.create(ownerContext);
                accountDlg.autoLogin(loginListener);
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Dialog.cancel() also ends here, so every way of closing the banner stops the countdown
     * before onFinish can start auto-login.
     */
    @Override
    public final void dismiss() {
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * Same top placement as in onCreate, written with early returns: 95% opacity, gravity TOP, and
     * y of 170 for values under 100, otherwise the value plus 20.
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
            Log.i("SYSDK", "Main2AutoLoginDialog Exception="+e);
        }

    }
}
