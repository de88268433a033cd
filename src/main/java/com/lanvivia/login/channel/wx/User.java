/*
 * Runs a login channel on the WeChat SDK. initSdk stores the activity and reads the app id; an
 * empty id hides the icon and skips WXEntryActivity.initWxApi, which leaves loginWx returning at
 * once. login() hands WXEntryActivity a listener that receives the authorization code once the
 * WeChat reply arrives. getOpenIdByWxCode then sends the code to LoginSdk.loginVerify, tagged
 * "wx". A failure only logs and shows a toast.
 */
package com.lanvivia.login.channel.wx;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.lanvivia.login.LoginSdk;
import com.lanvivia.login.SDKParams;
import com.lanvivia.login.UserAdapter;
import com.lanvivia.login.listener.WXApiOnRespListener;
import com.lanvivia.login.utils.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends UserAdapter {
    Activity context;
    
    /**
     * Empty list consulted by isSupportMethod, so this channel reports no extra methods.
     */
    private String[] supportedMethods = {};

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    /**
     * Used as cpId so the verify request is tagged as coming from this channel.
     */
    private String WX_KEYWORD = "wx";

    public User(Activity context) {
    }

    @Override
    public void onAppCreate(Application application) {
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " user Application onCreate");
    }
    @Override
    public void initSdk(Activity activity) {
        // Stored for the toast and loginWx; login before initSdk passes null here.
        context = activity;
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " user initSdk");
        String appId = SDKParams.getString("sylogin_wx_appid");
        if(appId.equals("")) {
            Log.i("SYSDK", "initSdk error, get " + getSdkName() + " appId empty, will not show login icon");
            this.setShowIcon(false);
            return ;
        }
        // Sets up the shared static API client that loginWx and the entry activity depend on.
        WXEntryActivity.initWxApi(activity, appId);
    }

    @Override
    public void login() {
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " user login");
        // The callback is stored statically in WXEntryActivity and fires from its onResp, after
        // WeChat returns to the app.
        WXEntryActivity.loginWx(context, new WXApiOnRespListener() {
            @Override
            public void onSuccess(String code) {
                getOpenIdByWxCode(code);
            }
            @Override
            public void onFailure(int errCode, String errStr) {
                Log.i("SYSDK", "wxapi get code fail, errCode" + errCode + ", errStr=" + errStr);
                Toast.makeText(context, "login fail=" + errStr, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void switchLogin() {
    }
    @Override
    public void logout() {
    
    }
    @Override
    public void exit() {

    }

    @Override
    public void customExtraData( String strParams) {
    }
    /**
     * Builds {cpId:"wx", sdkuid:"", token:<code>}. No user id is known at this point, so only the
     * code is sent. A JSON failure skips loginVerify because the call sits inside the same try.
     */
    public void getOpenIdByWxCode(String wxCode) {
        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("cpId", WX_KEYWORD);
            reqJsonObject.put("sdkuid", "");
            reqJsonObject.put("token", wxCode);
            LoginSdk.getInstance().loginVerify(reqJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
}
