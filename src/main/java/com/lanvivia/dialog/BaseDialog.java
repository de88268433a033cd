/*
 * Dialog base whose constructors remove the title bar, set a transparent window background, block
 * cancelling by an outside touch and dismiss on Back or Home. Unless it is built through the byte
 * overload, the window then enters sticky immersive full screen. currentDialog holds one secondary
 * dialog, which setCurrentDialog dismisses, if it is showing, before replacing it.
 */
package com.lanvivia.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
	protected Context context;
	protected boolean fullScreen = true;
	protected Dialog currentDialog;
	
	public BaseDialog(Context context) {
		super(context);
		initDialog(context);
	}
	
	// 非全屏窗口
	public BaseDialog(Context context, byte flag) {
		super(context);
		// Runs after the field initializer has set true and before initDialog, which reads
		// fullScreen at its end; the byte's value itself is never read.
		this.fullScreen = false;
		initDialog(context);
	}
	
	private BaseDialog(Context context, int theme) {
		super(context, theme);
		initDialog(context);
	}

	/**
	 * Only the View overload becomes a no-op: a view passed here is never attached, while other
	 * overloads such as a layout id still reach Dialog.
	 */
	@Override
	public void setContentView(View view) {
	}

	private void initDialog(Context context) {
		this.context = context;
		
		// Runs inside the constructor, before any subclass sets content, because Android requires
		// window features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mask covers FLAG_ALT_FOCUSABLE_IM and FLAG_FULLSCREEN, but only FULLSCREEN is in the
		// value, so FULLSCREEN is set and ALT_FOCUSABLE_IM is cleared.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);

		setOnCancelListener(new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		
		// Returns false, so the key is not consumed. A subclass that calls setOnKeyListener
		// replaces this listener, as BindPhoneDialog does.
		setOnKeyListener(new DialogInterface.OnKeyListener() {					
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean homeKeyEvent = keyCode == KeyEvent.KEYCODE_HOME;
				boolean backKeyEvent = keyCode == KeyEvent.KEYCODE_BACK; // 返回键

				boolean isHandle = homeKeyEvent | backKeyEvent;
				if (isHandle) {
					dismiss();//返回确定取消dialog
				}
				
				return false;
			}
		});


		if(fullScreen) {
			setWindowFullScreen(getWindow());
		}
	}

	/////////////////////// 沉浸式

	private static int[] getSystemBarIds() {
		return null;
	}

	private static void setWindowFullScreen(Window window) {
		Log.i("SYSDK", "BaseDialog setWindowFullScreen~~~");

		window.getDecorView().setPadding(0, 0, 0, 0);
		setImmersiveFlags(window);

	}



	private static void setImmersiveFlags(Window window) {
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 隐藏状态栏和导航栏的沉浸式模式
		window.getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		));

		// layoutInDisplayCutoutMode exists only from API 28, so older devices skip the cutout
		// setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(attributes);
		}
	}

	private ProgressDialog getProgressDialog(){
		dismissCurrentDialog();
		return (ProgressDialog) currentDialog;
	}

	private ProgressDialog getProgressDialogOrNull(){
		dismissCurrentDialog();
		return (ProgressDialog) currentDialog;
	}

	private ProgressDialog getProgressDialogIfShowing(){
		dismissCurrentDialog();
		return (ProgressDialog) currentDialog;
	}


    public final Dialog setCurrentDialog(Dialog currentDialog) {
		dismissCurrentDialog();
		this.currentDialog = currentDialog;
		return currentDialog;
	}

	/**
	 * The reference is cleared only when the stored dialog was showing; a stored dialog that is
	 * hidden stays in currentDialog.
	 */
	public final void dismissCurrentDialog() {
		if(currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
}
