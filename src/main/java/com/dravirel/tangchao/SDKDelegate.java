/*
 * Connects one game activity to SYSDK. Init stores the activity, registers for the app's activity
 * lifecycle, initialises SYSDK with four keys from SDKParams and requests the privacy dialog. The
 * lifecycle callbacks fire for every activity in the app, so each checks for the stored activity
 * before forwarding resume, pause or destroy. Activity results are not delivered through these
 * callbacks, so the game must pass them in through onActivityResult.
 */
package com.dravirel.tangchao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravirel.sdk.SDKParams;
import com.lanvivia.api.SYSDK;
import com.lanvivia.listener.PrivacyListener;
import com.suyousdk.SySdk;

/**
 * The game's bridge to the SDK: initialises SYSDK with the game activity and the app's keys, and
 * forwards that activity's resume, pause, destroy and activity results to SYSDK.
 */
public class SDKDelegate implements Application.ActivityLifecycleCallbacks {

    private Activity mActivity;

    public void Init(final Activity activity) {
        mActivity = activity;
        // The callbacks are registered on the Application, so this object sees every activity's
        // lifecycle until the stored activity is destroyed.
        activity.getApplication().registerActivityLifecycleCallbacks(this);

        SDKParams params = SySdk.getInstance().getSDKParams();
        // A key missing from the config arrives here as null.
        SYSDK.initialize(activity, params.getString("sy_appid"), params.getString("sy_trackkey"),
                params.getString("shanyan_appid"), params.getString("shanyan_appkey"));
        // 已同意过隐私时由此继续设备标识与初始化上报；本进程已弹过则忽略
        SYSDK.showPrivacyDialog(new PrivacyListener() {
            @Override
            public void onAccept() {
                Log.i("SDKDelegate", "~~~privacy accepted");
            }

            @Override
            public void onReject() {
                // Refusing privacy ends the game through SYSDK.
                SYSDK.exitGame(activity);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SYSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Reference equality means another activity of the app, such as the photo picker, does not
        // trigger SYSDK's resume or pause.
        if (activity == mActivity) {
            SYSDK.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity) {
            SYSDK.onPause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            SYSDK.onDestroy();
            // Unregistering here stops the Application from keeping this object once its activity
            // is gone.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
