/*
 * Sends a login-verification request and applies the reply to the SDK's shared state, reporting
 * only to a LoginVerityListener. On success it builds a UserBean that also carries the extra
 * parameter and SDK uid, stores identity data in SpStore, and then decides whether login can
 * finish or must first go through third-party phone binding. When binding is required, the success
 * callback, minor-age setup, float view and real-name steps are all held back. Every outcome ends
 * by resetting Consts.flagOff and closing the LoginSdk progress dialog.
 */
package com.lanvivia.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanvivia.Consts;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.AccountInfo;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.IdCardDialog;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.util2.SpStore;

import java.util.Map;

import org.json.JSONObject;

public final class LoginVerifyTask implements SdkTask {

    private String url;
    private Map<String, String> params;
    private SharedPreferences preferences;
    /**
     * May be null; every callback checks it before calling.
     */
    LoginVerityListener verityListener;
    Context context;

    /**
     * Only stores its arguments; execute sends the request.
     */
    public LoginVerifyTask(Context context, String url, Map<String, String> params, LoginVerityListener verityListener) {
        this.context = context;
        this.url = url;
        this.params = params;

        this.verityListener = verityListener;
    }
    /**
     * Sends the same request with the same callback handling as execute.
     */
    private void login() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        HttpRequester.send(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json, String des) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "loginVerify onSuccess:" + json + des);
                }
                super.onSuccess(json, des);


                AccountInfo accountInfo = AccountInfo.fromJson(json);
                if (accountInfo == null) {
                    onFailure("-1", "服务器异常");
                    return;
                }

                UserBean bean = new UserBean();
                bean.setUserName(accountInfo.getUserAccount());
                bean.setToken(accountInfo.getToken());
                bean.setUid(accountInfo.getUserId());
                bean.setActiveTime(accountInfo.getRegTime());
                bean.setRealName(accountInfo.getRealName());
                bean.setIDCard(accountInfo.getIdCard());
                bean.setPwd(accountInfo.getUserPassword());
                bean.setExtraParam(accountInfo.getExtraParam());
                bean.setSdkUid(accountInfo.getUserSdkAccount());
                bean.setMobile(accountInfo.getPhone());
                SYSDK.setUserId(accountInfo.getUserId());
                SYSDK.setUserToken(accountInfo.getToken());

                SpStore spStore = SpStore.getInstance(context).setPassword("0").setIdCardUserName(accountInfo.getUserAccount()).setIdCardPassword(accountInfo.getUserPassword()).setRealName(accountInfo.getRealName()).setIdCard(accountInfo.getIdCard()).setRegTime(accountInfo.getRegTime());
                String phone = (accountInfo.getPhone() == null || accountInfo.getPhone().equals("")) ? "" : accountInfo.getPhone();
                spStore.putString(SpStore.PrefKeys.mobileKey, phone);
                spStore.commit();
                boolean finishLogin = true;
                if (!SYSDK.isOnlyThirdLogin() && !accountInfo.isUserMapEnabled() && accountInfo.isPhoneBound()) {
                    SYSDK.gotoBindPhoneThird(true, verityListener);
                    finishLogin = false;
                }

                if (accountInfo.isAgeSet()) {
                    int age = accountInfo.getAge();
                    SYSDK.setAge(age);
                    Log.i("SYSDK", "age====" + String.valueOf(age));
                    if (age >= 18) {
                        SYSDK.setFCM(1);
                        SYSDK.setUserId(accountInfo.getUserId());
                    } else {
                        if (finishLogin) {
                            SYSDK.setUserId(accountInfo.getUserId());
                            if (accountInfo.getOTime() > 0) {
                                SYSDK.setOnlineTime(accountInfo.getOTime());
                            }
                            SYSDK.setFCM(0);
                            SYSDK.bindSYService();
                        }
                    }
                }
                if (verityListener != null) {
                    if (finishLogin)
                        verityListener.onSuccess(bean);

                    if (accountInfo.isRegistered()) {
                        if (SYSDK.isRegReport()) {
                            SYSDK.regTrack(bean.getUid());
                        }
                    }
                }
                if (finishLogin) {
                    if (accountInfo.isFloatViewShown()) {
                        SYSDK.showFloatView();
                    }

                    if (accountInfo.isRealNameVerified()) {
                        showIDCardDialog(bean);
                    }

                    String realNameMsg = accountInfo.getRealNameMsg();
                    if (!realNameMsg.equals("")) {
                        SYSDK.setRealNameDesc(realNameMsg);
                    }
                }

                Consts.loginUserName = bean.getUserName();
                Consts.loginUid = bean.getUid();

            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "loginVerify onFailure");
                super.onFailure(code, des);
                if (verityListener != null) {
                    verityListener.onFailure(code, des);
                }
            }

            @Override
            public void onExcetion(String des) {
                Log.i("SYSDK", "loginVerity onExcetion");
                super.onExcetion(des);
                if (verityListener != null) {
                    verityListener.onExcetion();
                }

            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "loginVerify onFinish");
                super.onFinish();
                Consts.flagOff = false;
                LoginSdk.getInstance().closeProgressDialog();

            }
        });
    }
    /**
     * The callbacks run in the order onStart, then one of onSuccess, onFailure or onExcetion, then
     * onFinish.
     */
    @Override
    public void execute() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        HttpRequester.send(url, params, new HttpListener() {
            @Override
            public void onStart() {
                // Unlike LoginTask, no dialog is opened at the start of this request.
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json, String des) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "loginVerify onSuccess:" + json + des);
                }
                super.onSuccess(json, des);


                AccountInfo accountInfo = AccountInfo.fromJson(json);
                // A reply that cannot be parsed is routed into this listener's own onFailure, so
                // the verify listener receives code "-1"; the return skips all state changes.
                if (accountInfo == null) {
                    onFailure("-1", "服务器异常");
                    return;
                }

                UserBean bean = new UserBean();
                bean.setUserName(accountInfo.getUserAccount());
                bean.setToken(accountInfo.getToken());
                bean.setUid(accountInfo.getUserId());
                bean.setActiveTime(accountInfo.getRegTime());
                bean.setRealName(accountInfo.getRealName());
                bean.setIDCard(accountInfo.getIdCard());
                bean.setPwd(accountInfo.getUserPassword());
                bean.setExtraParam(accountInfo.getExtraParam());
                bean.setSdkUid(accountInfo.getUserSdkAccount());
                bean.setMobile(accountInfo.getPhone());
                // The user id and token are set before the bind-phone decision, so they are in
                // place even when login does not finish here.
                SYSDK.setUserId(accountInfo.getUserId());
                SYSDK.setUserToken(accountInfo.getToken());

                // The saved password is set to "0", and the reply's credentials are kept under the
                // ID-card keys instead. Nothing in this chain reaches disk until the commit two
                // lines below.
                SpStore spStore = SpStore.getInstance(context).setPassword("0").setIdCardUserName(accountInfo.getUserAccount()).setIdCardPassword(accountInfo.getUserPassword()).setRealName(accountInfo.getRealName()).setIdCard(accountInfo.getIdCard()).setRegTime(accountInfo.getRegTime());
                // Both null and empty phones are stored as "", so the mobile key is never null
                // after this.
                String phone = (accountInfo.getPhone() == null || accountInfo.getPhone().equals("")) ? "" : accountInfo.getPhone();
                spStore.putString(SpStore.PrefKeys.mobileKey, phone);
                spStore.commit();
                boolean finishLogin = true;
                // Binding is required only when all three hold: not third-login-only, user mapping
                // not enabled, and the phone-bound flag set. In that case gotoBindPhoneThird
                // receives the verify listener and finishLogin becomes false.
                if (!SYSDK.isOnlyThirdLogin() && !accountInfo.isUserMapEnabled() && accountInfo.isPhoneBound()) {
                    SYSDK.gotoBindPhoneThird(true, verityListener);
                    finishLogin = false;
                }

                // Adults always get setFCM(1) and the user id, even while binding is pending. For
                // minors, the online time, setFCM(0) and bindSYService happen only when login
                // finishes. For example, age 16 with binding required leaves FCM and online time
                // untouched.
                if (accountInfo.isAgeSet()) {
                    int age = accountInfo.getAge();
                    SYSDK.setAge(age);
                    Log.i("SYSDK", "age====" + String.valueOf(age));
                    if (age >= 18) {
                        SYSDK.setFCM(1);
                        SYSDK.setUserId(accountInfo.getUserId());
                    } else {
                        if (finishLogin) {
                            SYSDK.setUserId(accountInfo.getUserId());
                            if (accountInfo.getOTime() > 0) {
                                SYSDK.setOnlineTime(accountInfo.getOTime());
                            }
                            SYSDK.setFCM(0);
                            SYSDK.bindSYService();
                        }
                    }
                }
                // onSuccess is called only when login finishes. Registration tracking still runs
                // when binding is pending, but only if a listener is present.
                if (verityListener != null) {
                    if (finishLogin)
                        verityListener.onSuccess(bean);

                    if (accountInfo.isRegistered()) {
                        if (SYSDK.isRegReport()) {
                            SYSDK.regTrack(bean.getUid());
                        }
                    }
                }
                // Float view, ID-card dialog and real-name description are applied only on a
                // finished login.
                if (finishLogin) {
                    if (accountInfo.isFloatViewShown()) {
                        SYSDK.showFloatView();
                    }

                    if (accountInfo.isRealNameVerified()) {
                        showIDCardDialog(bean);
                    }

                    String realNameMsg = accountInfo.getRealNameMsg();
                    if (!realNameMsg.equals("")) {
                        SYSDK.setRealNameDesc(realNameMsg);
                    }
                }

                // These globals are updated even when binding is pending.
                Consts.loginUserName = bean.getUserName();
                Consts.loginUid = bean.getUid();

            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "loginVerify onFailure");
                super.onFailure(code, des);
                // The code and message are passed on unchanged, including the "-1" from a parse
                // failure.
                if (verityListener != null) {
                    verityListener.onFailure(code, des);
                }
            }

            @Override
            public void onExcetion(String des) {
                Log.i("SYSDK", "loginVerity onExcetion");
                super.onExcetion(des);
                // The exception message is logged by nobody here and is not forwarded.
                if (verityListener != null) {
                    verityListener.onExcetion();
                }

            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "loginVerify onFinish");
                super.onFinish();
                // The progress dialog is closed on every outcome, after the shared flag is reset.
                Consts.flagOff = false;
                LoginSdk.getInstance().closeProgressDialog();

            }
        });
    }

    /**
     * Shares SYSDK's alert flag with LoginTask, so whichever task shows the ID-card dialog first
     * blocks the other. No listener is passed, so nothing is reported when the dialog completes.
     */
    private void showIDCardDialog(final UserBean user) {
        Log.i("SYSDK", "LoginVerify showIDCardDialog username1=" + user.getUserName());

        if (SYSDK.getAlertFCM()) {
            return;
        }
        SYSDK.setAlertFCM(true);

        IdCardDialog dialog = new IdCardDialog(context, null);
        dialog.showForUser(user);
    }

}
