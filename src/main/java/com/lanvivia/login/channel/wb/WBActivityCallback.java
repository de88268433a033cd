package com.lanvivia.login.channel.wb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanvivia.login.ActivityCallbackAdapter;
import com.lanvivia.login.LoginSdk;

/**
 * Forwards host activity results to the Weibo API, so a Weibo sign-in reply reaches the listener that
 * User.startAuth gave to authorize. Only while Weibo is the SDK the player last clicked.
 */
public class WBActivityCallback extends ActivityCallbackAdapter {

    Activity activity;
    User user;

    public WBActivityCallback(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isCurrentClickSdk()) {
            Log.i("SYSDK", "current click sdk="+ LoginSdk.getInstance().getClickSdkName() +", but this activityCallback is "+getSdkName()+", now ignore!");
            return;
        }
        // mWBAPI is null when initSdk found no appKey or redirect url; there is then no Weibo flow.
        if (user.mWBAPI != null) {
            user.mWBAPI.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }
}
