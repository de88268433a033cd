/* Stand-in for the QQ sign-in SDK (com.tencent.tauth), which no registry serves. The QQ app is not
 * here, so login() signs the player in on the device itself: the openid is made once per app id and
 * kept in this app's preferences, the access token is new for each sign-in, and the reply reaches the
 * IUiListener on the main thread through handleResultData, as a reply from QQ would. No network. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Request code of a sign-in, and the extra that carries its JSON reply. */
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";
    private static final String TOKEN_LIFETIME_SECONDS = "7776000";

    private final String appId;
    private final Context context;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        if (appId == null || appId.equals("") || context == null) {
            return null;
        }
        return new Tencent(appId, context);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_tauth", Context.MODE_PRIVATE);
        String savedOpenId = prefs.getString("openid_" + appId, null);
        if (savedOpenId == null) {
            savedOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid_" + appId, savedOpenId).apply();
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("openid", savedOpenId);
            reply.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            reply.put("expires_in", TOKEN_LIFETIME_SECONDS);
            reply.put("scope", scope);
        } catch (JSONException e) {
            return -1;
        }
        final Intent data = new Intent().putExtra(KEY_RESPONSE, reply.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleResultData(data, listener);
            }
        });
        return 0;
    }

    /** Returns false when the result is not a reply to a QQ request. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        handleResultData(data, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "reply is not JSON", response));
        }
    }
}
