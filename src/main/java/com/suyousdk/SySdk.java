/*
 * A singleton that holds an in-memory privacy flag and reads the channel settings from an
 * SDKParams built on demand from the current application. onCustomData forwards a module, a
 * function and a value to the game engine through EngineCallback, with "SySdk" as the module. Each
 * channel getter builds a fresh SDKParams, so nothing is cached here.
 */
package com.suyousdk;

import android.content.Context;
import android.util.Log;

import Common.EngineCallback;

import com.dravirel.sdk.SDKParams;

/**
 * The app's channel settings and the SDK's answers to the game.
 */
public class SySdk {

    private static SySdk instance;
    /**
     * Starts false in every process, and this class never writes it to storage, so the consent has
     * to be set again after a restart.
     */
    private boolean acceptPrivacy = false;

    public static SySdk getInstance() {
        if (instance == null) {
            instance = new SySdk();
        }
        return instance;
    }

    /**
     * Null while the app has no context yet (nothing to read the settings with).
     */
    public SDKParams getSDKParams() {
        try {
            // Fetches the application through ActivityThread.currentApplication by reflection, so
            // callers need not pass a Context. Any failure of the reflection lands in the catch
            // below.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : new SDKParams(app);
        } catch (Exception e) {
            Log.i("SYSDK", "SySdk getSDKParams Exception: " + e);
            return null;
        }
    }

    public String getChannel() {
        SDKParams params = getSDKParams();
        return params == null ? null : params.getString("sy_channel");
    }

    public String getChannelKeyword() {
        SDKParams params = getSDKParams();
        return params == null ? null : params.getString("sy_channel_keyword");
    }

    // 隐私同意后才启用分析插件
    public void setAcceptPrivacy() {
        acceptPrivacy = true;
    }

    public boolean isAcceptPrivacy() {
        return acceptPrivacy;
    }

    // 把数据交给游戏
    public static void onCustomData(String func, String value) {
        EngineCallback.Do("SySdk", func, value);
    }
}
