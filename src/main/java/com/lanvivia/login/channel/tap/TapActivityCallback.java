/*
 * Ties the TapTap anti-addiction session to the activity lifecycle while TapTap is the clicked
 * login sdk: onResume calls enterGame, while onPause and onDestroy call leaveGame. Each of these
 * three hooks logs first and returns early for any other sdk, so the second log line shows that
 * the call went through. Activity results and permission results are only checked against the
 * clicked sdk and otherwise ignored. The remaining hooks do nothing.
 */
package com.lanvivia.login.channel.tap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lanvivia.login.ActivityCallbackAdapter;
import com.lanvivia.login.LoginSdk;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

public class TapActivityCallback extends ActivityCallbackAdapter {

    Activity activity;
    User user;

    public TapActivityCallback(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isCurrentClickSdk()) {
            Log.i("SYSDK", "current click sdk=" + LoginSdk.getInstance().getClickSdkName() + ", but this activityCallback is " + getSdkName() + ", now ignore!");
            return;
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        Log.i("SYSDK", "Taptap onPause执行了");
        if (!isCurrentClickSdk()) {
            return;
        }
        Log.i("SYSDK", "Taptap onPause执行了2");
        // Pairs with enterGame in onResume, so the session is left whenever the activity goes into
        // the background.
        AntiAddictionUIKit.leaveGame();
    }

    @Override
    public void onResume() {
        Log.i("SYSDK", "Taptap onResume执行了");
        if (!isCurrentClickSdk()) {
            return;
        }
        Log.i("SYSDK", "Taptap onResume执行了2");
        // User's thirdLoginListener also calls enterGame after a verified login; this call
        // re-enters the session each time the activity returns to the foreground.
        AntiAddictionUIKit.enterGame();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        Log.i("SYSDK", "Taptap onDestroy执行了");
        if (!isCurrentClickSdk()) {
            return;
        }
        Log.i("SYSDK", "Taptap onDestroy执行了2");
        AntiAddictionUIKit.leaveGame();
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onBackPressed() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isCurrentClickSdk()) {
            return;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }
}
