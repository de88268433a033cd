/*
 * Implements every IActivityCallback lifecycle hook as an empty method, so a subclass overrides
 * only the Activity events it handles. It also stores an SDK name and compares it with the name
 * LoginSdk reports through getClickSdkName, letting one adapter tell whether its SDK is the
 * clicked one.
 */
package com.lanvivia.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityCallbackAdapter implements IActivityCallback {

	/**
	 * Set through setSdkName and compared in isCurrentClickSdk; null until set.
	 */
	private String sdkName;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onStart() {

	}

	/**
	 * 横竖屏、窗口大小、通话状态、键盘设备等状态栏的改变，生命周期的回调
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onDetachedFromWindow() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}
	@Override
	public void setSdkName(String sdkName){
		this.sdkName = sdkName;
	}

	@Override
	public String getSdkName(){
		return sdkName;
	}

	/**
	 * Returns true only when LoginSdk reports a non-null clicked name equal to this adapter's
	 * name; for example clicked "qq" and sdkName "qq" gives true, while a null clicked name gives
	 * false even if sdkName is also null.
	 */
	public boolean isCurrentClickSdk(){
		// The null check comes first because equals is called on the clicked name; a null sdkName
		// then simply compares unequal.
		if(LoginSdk.getInstance().getClickSdkName()!=null && LoginSdk.getInstance().getClickSdkName().equals(getSdkName())){
			return true;
		}
		return false;
	}
}
