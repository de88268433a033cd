/*
 * Keeps the registry of login channel plugins, reached through the lazily created singleton from
 * getInstance. doPluginInit runs once, started by either onAppCreate or init, whichever comes
 * first. It lists four channel classes and loads each through PluginFactory, keeping only those
 * that load and have a login icon resource. Lifecycle and action calls then fan out to the kept
 * plugins. Per-channel calls look a plugin up by key, and a key that was not loaded makes them a
 * no-op, null or false. Iteration over pluginMapLoaded follows HashMap order, not the listing
 * order.
 */
package com.lanvivia.login.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lanvivia.login.IUser;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.login.PluginFactory;
import com.lanvivia.login.listener.CustomListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class User {

    /**
     * SDK名称与已加载插件对象的Map映射
     */
    private Map<String, Object> pluginMapLoaded = new HashMap<String, Object>();
    /**
     * Every configured channel, in listing order, including ones that later fail to load;
     * doPluginInit replaces it wholesale.
     */
    private Map<String, String> pluginMapAll = new LinkedHashMap<String, String>();

    /**
     * Returns the map itself, so changes by a caller alter which plugins receive calls.
     */
    public Map<String, Object> getPluginLoaded() {
        return pluginMapLoaded;
    }
    public Map<String, String> getPluginAll() {
        return pluginMapAll;
    }
    public void setPluginAll(Map<String, String> pluginMapAll) {this.pluginMapAll = pluginMapAll;}
    public IUser getIUser(String loginSdk) {
        if (pluginMapLoaded.get(loginSdk) != null) {
            return (IUser) pluginMapLoaded.get(loginSdk);
        }
        return null;
    }

    /**
     * doPluginInit does nothing if onAppCreate already ran it; then every kept plugin gets initSdk
     * with this activity.
     */
    public void init(Activity activity) {
        this.doPluginInit(activity);


        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.initSdk(activity);
        }
    }

    public void doPluginInit(Context context) {
        // The flag is set before loading, so a plugin skipped on the first pass is never retried.
        if(hasInitedPlugin) return ;
        hasInitedPlugin = true;

        Map<String, String> sdkClass = new LinkedHashMap<String, String>();
        sdkClass.put("wx", "com.lanvivia.login.channel.wx.User");
        sdkClass.put("qq", "com.lanvivia.login.channel.qq.User");
        sdkClass.put("wb", "com.lanvivia.login.channel.wb.User");
        sdkClass.put("tap", "com.lanvivia.login.channel.tap.User");

        setPluginAll(sdkClass);
        for (Map.Entry<String, String> entry : sdkClass.entrySet()) { //查出约定plugin中带登录的sdk
            String keySDKName = entry.getKey();
            String valueSDKPath = entry.getValue();
            if (pluginMapLoaded.get(keySDKName) == null) {// 判断是否已经加载过
                IUser loginObject = (IUser) PluginFactory.getInstance().loadClass(valueSDKPath);
                // A class that cannot be loaded is skipped, and its channel stays out of every
                // dispatch.
                if (loginObject == null) {
                    continue;// next
                }
                // A zero icon resource id also excludes the channel. For example, with no icon for
                // "tap" the tap plugin is never kept, so isSupportMethod("shareTap") returns
                // false.
                if(LoginSdk.getInstance().getLoginIconResId(context, keySDKName, "") == 0) {
                    continue;
                }
                // The name set here is what channels log through getSdkName.
                pluginMapLoaded.put(keySDKName, loginObject);
                // setting sdk name
                loginObject.setSdkName(keySDKName);
            }
        }
    }
    private static User syUser = null;
    private boolean hasInitedPlugin = false;
    public static User getInstance() {
        if(syUser == null) {
            syUser = new User();
        }
        return syUser;
    }
    /**
     * Loads plugins from the application context, which lets them receive onAppCreate before any
     * activity exists.
     */
    public void onAppCreate(Application application) {
        this.doPluginInit(application.getApplicationContext());
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.onAppCreate(application);
        }
    }
    /**
     * Does not load plugins itself; if called before onAppCreate or init, the map is empty and no
     * plugin is notified.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.onAppAttachBaseContext(application, base);
        }
    }
    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.onAppConfigurationChanged(application, newConfig);
        }
    }



    /**
     * "thirdShare" is true if any kept plugin supports it. "shareTap" and "SupportTapApi" both ask
     * only the tap plugin about "thirdShare". A null name or any other name gives false.
     */
    public boolean isSupportMethod(String methodName) {
        if (methodName == null) {
            return false;
        }
        if(methodName.equals("thirdShare")) {
            for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
                IUser loginObject = (IUser) entry.getValue();
                boolean isHasSupport = loginObject.isSupportMethod(methodName);
                if(isHasSupport) {
                    return isHasSupport;
                }
            }
        } else if(methodName.equals("shareTap")) {
            return isSupportShare("tap");
        } else if(methodName.equals("SupportTapApi")) {
            return isSupportShare("tap");
        }
        return false;
    }
    /**
     * False when the keyword's plugin was not kept; otherwise defers to that plugin's answer for
     * "thirdShare".
     */
    private boolean isSupportShare(String keyword) {
        if (pluginMapLoaded.get(keyword) != null) {
            IUser loginObject = (IUser) pluginMapLoaded.get(keyword);
            return loginObject.isSupportMethod("thirdShare");
        }
        return false;
    }
    /**
     * False for channels that were not kept, even if they are configured.
     */
    public boolean isShowIcon(String keyword) {
        if (pluginMapLoaded.get(keyword) != null) {
            IUser loginObject = (IUser) pluginMapLoaded.get(keyword);
            return loginObject.isShowIcon();
        }
        return false;
    }

    /**
     * An unknown or excluded keyword does nothing, with no callback or error.
     */
    public void login(String keyword) {
        if (pluginMapLoaded.get(keyword) != null) {
            IUser loginObject = (IUser) pluginMapLoaded.get(keyword);
            loginObject.login();
        }
    }
    

    
    /**
     * Broadcast to every kept plugin, not only the one used to log in.
     */
    public void switchLogin() {
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.switchLogin();
        }
    }
    
    public void showAccountCenter() {
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.showAccountCenter();
        }
    }

    public void logout() {
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.logout();
        }
    }
    
    public void customExtraData(String strParams) {
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.customExtraData(strParams);
        }
    }
    /**
     * Each kept plugin receives the same params, extra data and listener.
     */
    public void customExtraData( String strParams, JSONObject extraData, CustomListener listener) {
        for (Map.Entry<String, Object> entry : pluginMapLoaded.entrySet()) {
            IUser loginObject = (IUser) entry.getValue();
            loginObject.customExtraData(strParams, extraData, listener);
        }
    }



}
