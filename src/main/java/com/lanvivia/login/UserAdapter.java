/*
 * Base class for user plugins that implements every IUser method with an empty or default body, so
 * a concrete SDK adapter overrides only what it supports. It keeps two pieces of state: the SDK
 * name and whether the icon is shown.
 */
package com.lanvivia.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lanvivia.login.listener.CustomListener;

import org.json.JSONObject;

public abstract class UserAdapter implements IUser{

    /**
     * Starts true, so the icon is shown unless setShowIcon(false) is called.
     */
    private boolean isShowIcon = true;
    /**
     * Null until setSdkName is called.
     */
    private String sdkName;

    public UserAdapter () {
    }

    @Override
    public void onAppCreate(Application application){}

    @Override
    public void onAppAttachBaseContext(Application application, Context base){}

    @Override
    public void onAppConfigurationChanged(Application application, Configuration newConfig){}

    @Override
    public void initSdk(Activity context){}
    @Override
    public void login(){};
    @Override
    public void switchLogin(){};
    @Override
    public boolean showAccountCenter(){return false;}
    @Override
    public void logout(){};
    @Override
    public void exit(){}
    @Override
    public void customExtraData(String data){}
    @Override
    public void customExtraData(String action, JSONObject data, CustomListener listener){}


    /**
     * Answers false for every method name unless overridden, so any caller that checks this first
     * treats each method as unsupported.
     */
    @Override
    public boolean isSupportMethod(String methodName){
        return false;
    }
    @Override
    public boolean isShowIcon() {
        return isShowIcon;
    }
    @Override
    public void setShowIcon(boolean showIcon) {
        this.isShowIcon = showIcon;
    }

    @Override
    public void setSdkName(String sdkName){
        this.sdkName = sdkName;
    };
    @Override
    public String getSdkName(){
        return sdkName;
    };
}
