/*
 * Forwards the Application's attach, create and configuration-change events to SYSDK, each only
 * after the framework's own handling has run.
 */
package com.dravirel.tangchao;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lanvivia.api.SYSDK;

/**
 * The app's Application: hands its create, base-context and configuration events to SYSDK's app-level hooks.
 */
public class SDKApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so SYSDK receives the base context before its
        // create hook.
        SYSDK.onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SYSDK.onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SYSDK.onAppConfigurationChanged(this, newConfig);
    }
}
