/*
 * Contract for a user plugin built on IPlugin: application lifecycle hooks, SDK initialization
 * with an Activity, login and logout flows, icon display, account center and custom extra data.
 * UserAdapter gives default versions of each method.
 */
package com.lanvivia.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lanvivia.login.listener.CustomListener;

import org.json.JSONObject;

public interface IUser extends IPlugin{

    /**
     * Same text as Constants.PLUGIN_TYPE_USER, so either can name this plugin type.
     */
    public static final String PLUGIN_TYPE = "user";
    public String getSdkName();
    public void setSdkName(String sdkName);
    public void onAppCreate(Application application);
    public void onAppAttachBaseContext(Application application, Context base);
    public void onAppConfigurationChanged(Application application, Configuration newConfig);
    public void initSdk(Activity context);
    public void login();
    public void switchLogin();
    public boolean isShowIcon();
    public void setShowIcon(boolean iconShow);
    /**
     * Returns a boolean, so an implementation can report that it has no account center to show.
     */
    public boolean showAccountCenter();
    public void logout();
    public void exit();
    public void customExtraData(String data);
    public void customExtraData(String action, JSONObject data, CustomListener listener);
}
