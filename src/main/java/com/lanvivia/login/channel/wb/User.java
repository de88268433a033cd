/*
 * Runs a login channel on the Weibo SDK. initSdk registers a WBActivityCallback with LoginSdk,
 * then reads the app key and redirect URL from SDKParams; only when both are non-empty does it
 * create and register the IWBAPI client, otherwise it hides the login icon. login() does nothing
 * until that client exists; it starts authorization, and on completion startGameLogin packs the
 * token into a JSON request tagged "wb" and hands it to LoginSdk.loginVerify. Authorization errors
 * and cancels only show a toast and log, so no result reaches LoginSdk.
 */
package com.lanvivia.login.channel.wb;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.login.SDKParams;
import com.lanvivia.login.UserAdapter;
import com.lanvivia.login.utils.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends UserAdapter {
    Activity context;
    public IWBAPI mWBAPI;

    /**
     * Names checked by isSupportMethod; the list is empty here, so no name is found in it.
     */
    private String[] supportedMethods = {
    };

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    /**
     * Sent as cpId in the verify request; it is the same key this channel is registered under in
     * the plugin registry.
     */
    private String WB_KEYWORD = "wb";
    /**
     * Comma-separated permission scopes passed to AuthInfo when the app is registered.
     */
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public User(Activity context) {
    }

    @Override
    public void onAppCreate(Application application) {
        Log.i("SYSDK", "!!!~~~" + getSdkName()+" user Application onCreate");
    }
    @Override
    public void initSdk(Activity activity) {
        // Kept for authorize calls and toasts; it is set only here, so any use before initSdk sees
        // null.
        this.context = activity;
        Log.i("SYSDK", "!!!~~~" + getSdkName()+" user initSdk");
        // The activity callback is registered before the key check, so it is installed even when
        // the channel ends up hidden.
        WBActivityCallback wbActivityCallback = new WBActivityCallback(activity, this);
        wbActivityCallback.setSdkName(this.getSdkName());
        LoginSdk.getInstance().setActivityCallback(wbActivityCallback);

        String appKey = SDKParams.getString("sylogin_wb_appkey");
        String redirect_url = SDKParams.getString("sylogin_wb_redirect_url");
        // Either value empty hides the icon and returns before mWBAPI is created, which makes
        // login() a no-op.
        if (appKey.equals("") || redirect_url.equals("")) {
            Log.i("SYSDK", "initSdk error, get "+getSdkName()+" appKey empty or redirect_url empty, will not show login icon");
            this.setShowIcon(false);
            return;
        }
        // Order matters: AuthInfo is built first, then the client is created and registered with
        // it.
        AuthInfo authInfo = new AuthInfo(this.context, appKey, redirect_url, SCOPE);
        mWBAPI = WBAPIFactory.createWBAPI(context);
        mWBAPI.registerApp(context, authInfo);
    }
    @Override
    public void login() {
        Log.i("SYSDK", "!!!~~~" + getSdkName()+" user login");
        // Guards against login before a successful initSdk, e.g. when the app key was empty.
        if(mWBAPI == null) return ;
        startAuth();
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
     * Builds {cpId:"wb", sdkuid:<uid>, token:{refreshToken, expireTime, accessToken, uid}}. A
     * failure filling the inner token object is only logged, and the request still goes out with a
     * partial token. A failure in the outer puts skips loginVerify, because that call sits in the
     * same try.
     */
    private void startGameLogin(Oauth2AccessToken oauth2AccessToken) {
        JSONObject tokenJsonObject = new JSONObject();
        try {
            tokenJsonObject.put("refreshToken", oauth2AccessToken.getRefreshToken());
            tokenJsonObject.put("expireTime", oauth2AccessToken.getExpiresTime());
            tokenJsonObject.put("accessToken", oauth2AccessToken.getAccessToken());
            tokenJsonObject.put("uid", oauth2AccessToken.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("cpId", WB_KEYWORD);
            reqJsonObject.put("sdkuid", oauth2AccessToken.getUid());
            reqJsonObject.put("token", tokenJsonObject);
            LoginSdk.getInstance().loginVerify(reqJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startAuth() {
        // The listener runs later; only onComplete forwards the token to the login flow.
        mWBAPI.authorize(context, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                startGameLogin(oauth2AccessToken);
            }

            @Override
            public void onError(UiError uiError) {
                // Errors end the attempt here; the details go only to the log.
                Toast.makeText(context, "微博授权出错", Toast.LENGTH_SHORT).show();
                Log.i("SYSDK", "WbAuth onError errorDetail=" + uiError.errorDetail
                        + " ---errorMessage=" + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "微博授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startWebAuth() {

        // A web-page variant of authorization; unlike startAuth, a completed result here only
        // shows a toast and the token is not passed to startGameLogin.
        mWBAPI.authorizeWeb(context, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                Toast.makeText(context, "微博授权成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(context, "微博授权出错:" + uiError.errorDetail, Toast.LENGTH_SHORT)
                        .show();
                Log.i("SYSDK", "WbWebAuth onError errorDetail=" + uiError.errorDetail
                        + " ---errorMessage=" + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "微博授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
