package com.lanvivia.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * sdk回调
 *
 */
public interface IActivityCallback {

	/**
	 * 在调用第三方Activity返回时
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * onPause
	 */
	void onPause();

	/**
	 * onResume
	 */
	void onResume();

	/**
	 * onNewIntent
	 */
	void onNewIntent(Intent intent);

	/**
	 * onStop
	 */
	void onStop();

	/**
	 * onDestroy
	 */
	void onDestroy();

	/**
	 * onRestart
	 */
	void onRestart();

	/**
	 * back
	 */
	void onBackPressed();

	/** Activity生命周期函数*/
	void onCreate();

	/**
	 * This overload receives the saved state; the no-arg onCreate is a separate hook.
	 */
	void onCreate(Bundle savedInstanceState);

	void onStart();

	/**横竖屏、窗口大小、通话状态、键盘设备等状态栏的改变，生命周期的回调 */
	void onConfigurationChanged(Configuration newConfig);

	/**
	 * The state written here is what onRestoreInstanceState later receives.
	 */
	void onSaveInstanceState(Bundle outState);

	/**
	 * 动态请求权限回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[]grantResults);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onDetachedFromWindow();

	void onWindowFocusChanged(boolean hasFocus);

	/**
	 * The name set here is what ActivityCallbackAdapter compares against the clicked SDK.
	 */
	public void setSdkName(String sdkName);

	public String getSdkName();
}
