/* Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves:
   init and the number prefetch answer 1022 (ready) once an app id is given; openLoginAuth opens the
   one-key page (OneKeyAuthActivity, answer 1000), whose button answers 1000 with a fresh token that the
   app sends to its server. Answers arrive on the main thread, as the SDK's do. */
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONObject;

import java.util.UUID;

public class OneKeyLoginManager {
    static final int SUCCESS = 1000;
    static final int READY = 1022;
    static final int NOT_READY = 1023;
    static final int CANCELLED = 1011;
    private static OneKeyLoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean debug;
    ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder().build();
    private boolean finishAfterLogin;
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;
    private Activity authActivity;

    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        // Only a non-empty app id is checked here, so any such id answers 1022 in this stub, while
        // the SDK also checks the id with its service during init.
        final boolean ok = appId != null && !appId.isEmpty();
        if (ok) {
            this.context = context.getApplicationContext();
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(ok ? READY : NOT_READY, ok ? "init ok" : "appId missing");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        // The prefetch answers 1022 whenever init has stored a context, with no check of the SIM
        // or mobile data, unlike the SDK, which gets the number from the carrier and can fail
        // there.
        final boolean ok = context != null;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(ok ? READY : NOT_READY, ok ? "prefetch ok" : "not initialised");
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        uiConfig = config;
    }

    /** Opens the one-key page; finishAfterLogin closes it by itself once the button has answered. */
    public void openLoginAuth(boolean finishAfterLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.finishAfterLogin = finishAfterLogin;
        this.openListener = openListener;
        this.loginListener = loginListener;
        if (context == null) {
            answer(new Runnable() {
                @Override
                public void run() {
                    OneKeyLoginManager.this.openListener.getOpenLoginAuthStatus(NOT_READY, "not initialised");
                }
            });
            return;
        }
        context.startActivity(new Intent(context, OneKeyAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void finishAuthActivity() {
        if (authActivity != null) {
            authActivity.finish();
            authActivity = null;
        }
    }

    void onPageShown(Activity page) {
        authActivity = page;
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(SUCCESS, "page shown");
        }
    }

    void onPageGone(Activity page) {
        if (authActivity == page) {
            authActivity = null;
        }
    }

    void onOneKeyClicked(Activity page) {
        String result;
        try {
            // The token is a random UUID made on the device with no network call, unlike the SDK,
            // whose token comes from the carrier through its service.
            result = new JSONObject().put("token", UUID.randomUUID().toString().replace("-", "")).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (debug) {
            Log.i("ShanYan", "one-key result " + result);
        }
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(SUCCESS, result);
        }
        if (finishAfterLogin) {
            page.finish();
        }
    }

    void onPageCancelled() {
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(CANCELLED, "user left the page");
        }
    }

    private void answer(Runnable r) {
        handler.post(r);
    }
}
