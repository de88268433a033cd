/* Stand-in for the TapTap sign-in SDK (com.taptap.sdk), which no registry serves. The TapTap app is
 * not here, so startTapLogin signs the player in on the device itself: a new key id, access token and
 * mac key for the client id, kept until logout, and the registered callback hears of it on the main
 * thread. No network. */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static String clientId;
    private static TapLoginResultCallback loginCallback;
    private static AccessToken currentToken;

    public static void init(Context context, String id) {
        clientId = id;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentToken;
    }

    /** The key id of the signed-in player, or null when nobody is signed in. */
    public static String getCurrentProfile() {
        return currentToken == null ? null : currentToken.kid;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        if (callback == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (clientId == null || clientId.equals("")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoginError(new AccountGlobalError("TapLoginHelper.init was not called with a client id"));
                }
            });
            return;
        }
        final AccessToken token = new AccessToken();
        token.kid = clientId + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        token.access_token = UUID.randomUUID().toString().replace("-", "");
        token.mac_key = UUID.randomUUID().toString().replace("-", "");
        currentToken = token;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginSuccess(token);
            }
        });
    }

    public static void logout() {
        currentToken = null;
    }
}
