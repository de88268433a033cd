/*
 * Forwards activity results and permission results to the QQ channel, but only while this
 * callback's sdk is the one the player clicked. Activity results go to the Tencent SDK together
 * with the listener that User created in its latest login. Results that arrive before any login,
 * while that listener is still null, are dropped. Permission results go to PermissionMgr with the
 * activity given at construction. All other lifecycle hooks do nothing.
 */
package com.lanvivia.login.channel.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lanvivia.login.ActivityCallbackAdapter;
import com.lanvivia.login.LoginSdk;
import com.tencent.tauth.Tencent;

public class QQActivityCallback extends ActivityCallbackAdapter {

    Activity activity;
    User user;

    public QQActivityCallback(Activity activity, User user) {
        this.activity = activity;
        this.user = user;

    }

    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isCurrentClickSdk()) {
            Log.i("SYSDK", "current click sdk="+ LoginSdk.getInstance().getClickSdkName() +", but this activityCallback is "+getSdkName()+", now ignore!");
            return;
        }
        // User.login replaces iUiListener on every call, so each result is delivered to the
        // listener of the most recent login.
        if (user.iUiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, user.iUiListener);
            // Only this exact pair of request and result codes also goes through handleResultData;
            // any other pair is handled by onActivityResultData alone.
            if (requestCode == 10100 && resultCode == 11101){
                Tencent.handleResultData(data, user.iUiListener);
            }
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
        if (activity != null) {
            PermissionMgr.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }
}
