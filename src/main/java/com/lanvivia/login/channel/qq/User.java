/*
 * Connects the host login SDK to QQ login through the Tencent SDK. initSdk must run first: it
 * stores the activity and registers a QQActivityCallback with LoginSdk so activity results reach
 * this object. When a QQ app id is configured, initSdk also creates the Tencent instance and
 * requests permissions once. login then builds a fresh IUiListener and starts Tencent login; on
 * completion the listener stores the token and open id on the Tencent instance and sends them to
 * LoginSdk.loginVerify. Switching accounts, exit, logout and custom data do nothing here.
 */
package com.lanvivia.login.channel.qq;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.lanvivia.login.LoginSdk;
import com.lanvivia.login.SDKParams;
import com.lanvivia.login.UserAdapter;
import com.lanvivia.login.utils.Arrays;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends UserAdapter {
    private String[] supportedMethods = new String[]{};

    Activity context;
    private Tencent mTencent;
    private String QQ_KEYWORD = "qq";

    public User(Activity context) {

    }


    /**
     * 参数有: openId[用户标识], accessToken[access_token]
     *
     * @param openId       用户标识
     * @param access_token access_token
     */
    public void getOpenIdByCallbackResult(String openId, String access_token) {
        // The request carries cpId "qq", the QQ open id as sdkuid and the access token as token.
        // JSONObject.put throws only for a null key or a non-finite number, so with these fixed
        // string keys the catch is not reached.
        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("cpId", QQ_KEYWORD);
            reqJsonObject.put("sdkuid", openId);
            reqJsonObject.put("token", access_token);
            LoginSdk.getInstance().loginVerify(reqJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //监听
    public IUiListener iUiListener;

    @Override
    public boolean isSupportMethod(String method) {
        // supportedMethods starts empty and nothing in this class fills it, so the answer rests on
        // Arrays.contain over an empty array.
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void onAppCreate(Application app) {
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " user Application onCreate");
    }

    @Override
    public void initSdk(Activity context) {
        this.context = context;
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " user initSdk");

        // The callback is registered before the app id check, so it is installed even when the
        // icon ends up hidden.
        QQActivityCallback activityCallback = new QQActivityCallback(context, this);
        activityCallback.setSdkName(getSdkName());
        LoginSdk.getInstance().setActivityCallback(activityCallback);


        //QQ登录初始化
        String appId = SDKParams.getString("sylogin_qq_appid");
        if (appId.equals("")) {
            Log.i("SYSDK", "initSdk error, get " + getSdkName() + " appId empty, will not show login icon");
            setShowIcon(false);
            return;
        }
        // The third argument is a FileProvider authority built from the package name; for example,
        // package com.example.game gives com.example.game.qq.login.fileprovider.
        mTencent = Tencent.createInstance(appId, context, context.getPackageName() + ".qq.login.fileprovider");
        PermissionMgr.getInstance().requestPermissions(context);//初始化一次获取权限
    }


    @Override
    public void login() {
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " user login");
        //初始化监听
        iUiListener = (new IUiListener() {

            //登录成功
            public void onComplete(Object response) {
                // A response that is not a JSONObject fails the cast, and getString throws when
                // access_token, expires_in or openid is missing. Both cases land in the catch,
                // which shows the message as a toast and skips verification.
                JSONObject jsonResponse = (JSONObject) response;
                try {
                    String accessToken = jsonResponse.getString("access_token");
                    String tokenExpires = jsonResponse.getString("expires_in");
                    String openId = jsonResponse.getString("openid");
                    //认证
                    mTencent.setAccessToken(accessToken, tokenExpires);
                    mTencent.setOpenId(openId);
                    //验证
                    getOpenIdByCallbackResult(openId, accessToken);
                } catch (Exception e) {
                    Log.i("SYSDK", "qq login onComplete Exception: " + e);
                    Toast.makeText(context, "login fail=" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            //授权取消回调
            public void onCancel() {
                Log.e("SYSDK", "登录取消");
            }

            //授权错误回调
            public void onError(UiError e) {
                Log.e("SYSDK", "登录失败" + e.errorDetail);
                Log.e("SYSDK", "登录失败" + e.errorMessage);
                Log.e("SYSDK", "登录失败" + e.errorCode);
            }

            public void onWarning(int code) {

            }
        });

        // Relies on context and mTencent set by initSdk, so initSdk with a configured app id has
        // to come first.
        mTencent.login(this.context, "get_user_info", iUiListener);
    }


    @Override
    public void switchLogin() {

    }


    @Override
    public void exit() {

    }


    @Override
    public void logout() {

    }


    @Override
    public void customExtraData(String strParams) {

    }
}
