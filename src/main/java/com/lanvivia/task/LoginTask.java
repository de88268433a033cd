/*
 * Sends a login or registration request and, on success, turns the server reply into a UserBean
 * and spreads it across the SDK's global state, saved preferences and follow-up dialogs. Execute
 * posts url and params through HttpRequester, and the anonymous HttpListener drives everything
 * after that: onStart shows a logging-in dialog inside hostDialog, and
 * onSuccess/onFailure/onExcetion report to one of two listeners. Which listener path runs depends
 * on loginListener: if it is set, the full login path with bind-phone and register prompts is
 * taken; if not, verityListener receives the result. onFinish always clears the shared flag and
 * closes the logging-in dialog. Setters for the verify listener, mobile and login type must be
 * called before execute, since the callbacks read them.
 */
package com.lanvivia.task;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lanvivia.Consts;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.AccountInfo;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.BaseDialog;
import com.lanvivia.dialog.IdCardDialog;
import com.lanvivia.dialog.LoggingInDialog;
import com.lanvivia.dialog.LoginDialog;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.IDCardListener;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.util2.SpStore;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class LoginTask
        implements SdkTask {

    /**
     * When non-null, this selects the full login path: saved username and password, bind-phone
     * prompt, register dialog and real-name callback; when null, verityListener is used instead.
     */
    LoginListener loginListener;
    LoginVerityListener verityListener;

    Context context;

    private String url;

    private Map<String, String> params;
    /**
     * Fallback phone number given to the verify listener's bean when the server reply carries no
     * phone.
     */
    String mobile;
    /**
     * Only compared against "sms", which suppresses the register-success screenshot prompt.
     */
    String loginType;
    /**
     * Assigned only in execute or login, so it stays null until a request has been started.
     */
    private SharedPreferences preferences;

    private boolean registering;
    /**
     * Hosts the logging-in dialog during the request and is dismissed on success. Its window is
     * captured for the screenshot, and if it is a LoginDialog it also gets the password scene.
     */
    BaseDialog hostDialog;

    private boolean pendingReport;
    private IDCardListener idCardListener;

    /**
     * Stores its arguments and sends nothing; no network call happens until execute.
     */
    public LoginTask(Context context,
                     boolean registering,
                     String url,
                     Map<String, String> params,
                     LoginListener loginListener,
                     BaseDialog hostDialog) {
        this.context = context;
        this.registering = registering;

        this.url = url;
        this.params = params;

        this.loginListener = loginListener;
        this.hostDialog = hostDialog;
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
                hostDialog.setCurrentDialog(new LoggingInDialog(hostDialog.getContext())).show();
            }

            @Override
            public void onSuccess(JSONObject json, String des) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "LoginTask onSuccess:" + json + des);
                }
                super.onSuccess(json, des);
                SYSDK.setLoginType("dravirel");
                AccountInfo accountInfo = AccountInfo.fromJson(json);
                if (accountInfo == null) {
                    onFailure("-1", "服务器异常");
                    return;
                }


                hostDialog.dismiss();
                Toast toast = Toast.makeText(context, des, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (accountInfo.isRegistered()) {
                    showPasswordScene();
                }


                final UserBean bean = new UserBean();
                bean.setUserName(accountInfo.getUserAccount());
                bean.setToken(accountInfo.getToken());
                bean.setUid(accountInfo.getUserId());
                bean.setActiveTime(accountInfo.getRegTime());
                bean.setRealName(accountInfo.getRealName());
                bean.setIDCard(accountInfo.getIdCard());
                bean.setPwd(accountInfo.getUserPassword());
                bean.setMobile(accountInfo.getPhone());

                SYSDK.setUserToken(accountInfo.getToken());
                if (accountInfo.isAgeSet()) {
                    int age = accountInfo.getAge();
                    SYSDK.setAge(age);
                    Log.i("SYSDK", "age====" + String.valueOf(age));
                    if (age >= 18) {
                        SYSDK.setFCM(1);
                        SYSDK.setUserId(accountInfo.getUserId());
                    } else {
                        SYSDK.setUserId(accountInfo.getUserId());
                        if (accountInfo.getOTime() > 0) {
                            SYSDK.setOnlineTime(accountInfo.getOTime());
                        }
                        SYSDK.setFCM(0);
                        SYSDK.bindSYService();
                    }
                }

                if (accountInfo.isFloatViewShown()) {
                    SYSDK.showFloatView();
                }

                SpStore.getInstance(context);
                String defaultValue = SpStore.defaultValue;
                List<Map<String, String>> userList = SpStore.readUserList(SpStore.PrefKeys.userListKey, defaultValue);

                Map<String, String> userMap = new HashMap<String, String>();
                userMap.put(AccountInfo.LoginKeys.usernameKey, accountInfo.getUserAccount());
                userMap.put(AccountInfo.LoginKeys.pwdKey, accountInfo.getUserPassword());


                if (!userList.contains(userMap)) {
                    userList.add(userMap);
                    SpStore.getInstance(context).saveUserList(userList);

                }
                if (loginListener != null) {
                    SpStore.getInstance(context).setUserName(accountInfo.getUserAccount()).setPassword(accountInfo.getUserPassword());
                }
                SpStore.getInstance(context).setRealName(accountInfo.getRealName()).setIdCard(accountInfo.getIdCard()).setRegTime(accountInfo.getRegTime()).commit();

                if (loginListener != null) {
                    loginListener.onSuccess(bean);

                    if (accountInfo.isRegistered()) {
                        showRegisterSuccessDialog();
                        if (SYSDK.isRegReport()) {
                            SYSDK.regTrack(bean.getUid());
                        }
                        loginListener.onRegisterFinish();
                    } else {
                        String phone = accountInfo.getPhone();
                        if (phone == null || phone.equals("")) {
                            LoginDialog.showBindPhone(context, loginListener, accountInfo.getUserId());
                        }
                    }
                } else {
                    if (verityListener != null) {
                        String bindPhone = bean.getMobile();
                        if (bindPhone == null || bindPhone.equals("")) {
                            bindPhone = mobile;
                            bean.setMobile(bindPhone);
                        }
                        SYSDK.getLoginUser().setMobile(bindPhone);
                        verityListener.onSuccess(bean);
                    }
                }

                String realNameMsg = accountInfo.getRealNameMsg();
                if (!realNameMsg.equals("")) {
                    SYSDK.setRealNameDesc(realNameMsg);
                }

                if (accountInfo.isRealNameVerified()) {
                    showRealNameDialog(bean);
                }

                Consts.loginUserName = bean.getUserName();
                Consts.loginUid = bean.getUid();


            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "LoginTask onFailure");
                super.onFailure(code, des);

                if (loginListener != null) {
                    loginListener.onFailure();
                } else if (verityListener != null) {
                    verityListener.onFailure(code, des);
                }

                Toast toast = Toast.makeText(context, des, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }

            @Override
            public void onExcetion(String des) {

                Log.i("SYSDK", "LoginTask onExcetion");
                super.onExcetion(des);

                if (loginListener != null) {
                    loginListener.onFailure();
                } else {
                    if (verityListener != null) {
                        verityListener.onExcetion();
                    }
                }

                Toast toast = Toast.makeText(context, des, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "LoginTask onFinish");
                super.onFinish();
                Consts.flagOff = false;
                hostDialog.dismissCurrentDialog();
            }
        });
    }

    /**
     * Read by showRegisterSuccessDialog when a registration succeeds.
     */
    public final void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    private static void noop() {
    }

    /**
     * Consulted only when loginListener is null, because every callback checks loginListener
     * first.
     */
    public void setVerityListener(LoginVerityListener verityListener) {
        this.verityListener = verityListener;
    }

    /**
     * Must be set before the response arrives to act as the fallback phone for the verify path.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    /**
     * Clears every entry in the app's default SharedPreferences. It throws if called before
     * execute or login has assigned preferences.
     */
    private void clearPreferences() {
        preferences.edit().clear().commit();
    }


    /**
     * The callbacks run in the order onStart, then one of onSuccess, onFailure or onExcetion, then
     * onFinish. Shared state set here (SYSDK fields, Consts, SpStore) outlives this task.
     */
    @Override
    public void execute() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        HttpRequester.send(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                // The logging-in dialog becomes hostDialog's current dialog so that onFinish can
                // close it with dismissCurrentDialog, whatever the outcome.
                hostDialog.setCurrentDialog(new LoggingInDialog(hostDialog.getContext())).show();
            }

            @Override
            public void onSuccess(JSONObject json, String des) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "LoginTask onSuccess:" + json + des);
                }
                super.onSuccess(json, des);
                // The fixed login-type string is recorded before the reply is parsed, so it stays
                // set even when parsing fails below.
                SYSDK.setLoginType("dravirel");
                AccountInfo accountInfo = AccountInfo.fromJson(json);
                // A reply that AccountInfo cannot parse goes through this listener's own
                // onFailure, so the listener is told and a toast is shown; the return skips every
                // state update that follows.
                if (accountInfo == null) {
                    onFailure("-1", "服务器异常");
                    return;
                }


                // The host dialog is dismissed and the server message is toasted before any
                // follow-up UI is opened.
                hostDialog.dismiss();
                Toast toast = Toast.makeText(context, des, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // For a freshly registered account, a LoginDialog host switches to its password
                // scene.
                if (accountInfo.isRegistered()) {
                    showPasswordScene();
                }


                // This bean is what the listeners receive; the verify path below may later
                // overwrite its mobile.
                final UserBean bean = new UserBean();
                bean.setUserName(accountInfo.getUserAccount());
                bean.setToken(accountInfo.getToken());
                bean.setUid(accountInfo.getUserId());
                bean.setActiveTime(accountInfo.getRegTime());
                bean.setRealName(accountInfo.getRealName());
                bean.setIDCard(accountInfo.getIdCard());
                bean.setPwd(accountInfo.getUserPassword());
                bean.setMobile(accountInfo.getPhone());

                SYSDK.setUserToken(accountInfo.getToken());
                // The age fields are applied only when the reply carries an age. For example, age
                // 20 gives setFCM(1) plus the user id. Age 15 with oTime 0 gives the user id,
                // setFCM(0) and bindSYService, but the online time is left unchanged, because only
                // a positive oTime is stored.
                if (accountInfo.isAgeSet()) {
                    int age = accountInfo.getAge();
                    SYSDK.setAge(age);
                    Log.i("SYSDK", "age====" + String.valueOf(age));
                    if (age >= 18) {
                        SYSDK.setFCM(1);
                        SYSDK.setUserId(accountInfo.getUserId());
                    } else {
                        SYSDK.setUserId(accountInfo.getUserId());
                        if (accountInfo.getOTime() > 0) {
                            SYSDK.setOnlineTime(accountInfo.getOTime());
                        }
                        SYSDK.setFCM(0);
                        SYSDK.bindSYService();
                    }
                }

                if (accountInfo.isFloatViewShown()) {
                    SYSDK.showFloatView();
                }

                // The returned instance is discarded, so this call counts only for whatever it
                // sets up before the static readUserList below.
                SpStore.getInstance(context);
                String defaultValue = SpStore.defaultValue;
                List<Map<String, String>> userList = SpStore.readUserList(SpStore.PrefKeys.userListKey, defaultValue);

                // The list holds account/password maps, and contains relies on Map content
                // equality. Logging in again with the same pair adds nothing. The same account
                // with a different password differs as a map, so it is added as a second entry,
                // and the list is saved only when something was added.
                Map<String, String> userMap = new HashMap<String, String>();
                userMap.put(AccountInfo.LoginKeys.usernameKey, accountInfo.getUserAccount());
                userMap.put(AccountInfo.LoginKeys.pwdKey, accountInfo.getUserPassword());


                if (!userList.contains(userMap)) {
                    userList.add(userMap);
                    SpStore.getInstance(context).saveUserList(userList);

                }
                // The username and password are staged only on the loginListener path; the commit
                // in the next statement writes them together with the real name, ID card and
                // registration time.
                if (loginListener != null) {
                    SpStore.getInstance(context).setUserName(accountInfo.getUserAccount()).setPassword(accountInfo.getUserPassword());
                }
                SpStore.getInstance(context).setRealName(accountInfo.getRealName()).setIdCard(accountInfo.getIdCard()).setRegTime(accountInfo.getRegTime()).commit();

                // The listener learns of success before any register dialog or bind-phone prompt
                // opens, so the game sees a logged-in user while those prompts are still showing.
                if (loginListener != null) {
                    loginListener.onSuccess(bean);

                    // On registration, the screenshot prompt appears, the uid is tracked if
                    // registration reporting is on, and onRegisterFinish fires. The bind-phone
                    // check in the else branch is skipped for new accounts.
                    if (accountInfo.isRegistered()) {
                        showRegisterSuccessDialog();
                        if (SYSDK.isRegReport()) {
                            SYSDK.regTrack(bean.getUid());
                        }
                        loginListener.onRegisterFinish();
                    } else {
                        // An existing account with a null or empty phone is asked to bind one,
                        // with the same loginListener passed along.
                        String phone = accountInfo.getPhone();
                        if (phone == null || phone.equals("")) {
                            LoginDialog.showBindPhone(context, loginListener, accountInfo.getUserId());
                        }
                    }
                } else {
                    // Verify path: if the reply has no phone, the number from setMobile is used,
                    // and it is written both to the bean and to SYSDK's current login user before
                    // onSuccess.
                    if (verityListener != null) {
                        String bindPhone = bean.getMobile();
                        if (bindPhone == null || bindPhone.equals("")) {
                            bindPhone = mobile;
                            bean.setMobile(bindPhone);
                        }
                        SYSDK.getLoginUser().setMobile(bindPhone);
                        verityListener.onSuccess(bean);
                    }
                }

                // The real-name description is replaced only when the reply carries a non-empty
                // message; otherwise any earlier value is kept.
                String realNameMsg = accountInfo.getRealNameMsg();
                if (!realNameMsg.equals("")) {
                    SYSDK.setRealNameDesc(realNameMsg);
                }

                // Whether the dialog actually appears is decided by the alert guard inside
                // showRealNameDialog.
                if (accountInfo.isRealNameVerified()) {
                    showRealNameDialog(bean);
                }

                // These globals are set last, after every listener has already been called.
                Consts.loginUserName = bean.getUserName();
                Consts.loginUid = bean.getUid();


            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "LoginTask onFailure");
                super.onFailure(code, des);

                // Only one listener is notified: loginListener gets no code or message, while
                // verityListener gets both. The toast is shown in either case.
                if (loginListener != null) {
                    loginListener.onFailure();
                } else if (verityListener != null) {
                    verityListener.onFailure(code, des);
                }

                Toast toast = Toast.makeText(context, des, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }

            @Override
            public void onExcetion(String des) {

                Log.i("SYSDK", "LoginTask onExcetion");
                super.onExcetion(des);

                // The exception message reaches only the toast; neither listener receives it.
                if (loginListener != null) {
                    loginListener.onFailure();
                } else {
                    if (verityListener != null) {
                        verityListener.onExcetion();
                    }
                }

                Toast toast = Toast.makeText(context, des, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "LoginTask onFinish");
                super.onFinish();
                // The shared flag is reset on every outcome, including the parse-failure path
                // routed through onFailure.
                Consts.flagOff = false;
                hostDialog.dismissCurrentDialog();
            }
        });
    }

    /**
     * Does nothing when hostDialog is null or is not a LoginDialog.
     */
    private void showPasswordScene() {
        Log.i("SDKDelegate", "setPasswordSceneInfo");
        if (hostDialog != null && hostDialog instanceof LoginDialog) {
            ((LoginDialog) hostDialog).setPasswordSceneInfo();
        }
    }

    /**
     * The SYSDK alert flag is checked and set before the dialog opens, so the ID-card dialog shows
     * at most once until something else clears that flag. A successful ID-card entry reports
     * onRealNameFinish only on the loginListener path.
     */
    private void showRealNameDialog(final UserBean userBean) {

        if (SYSDK.getAlertFCM()) {
            return;
        }
        SYSDK.setAlertFCM(true);


        IdCardDialog dialog = new IdCardDialog(context, new IDCardListener() {
            @Override
            public void onSuccess(UserBean bean) {
                super.onSuccess(bean);
                if (loginListener != null) {
                    loginListener.onRealNameFinish();
                }
            }
        });

        Log.i("SYSDK", "username111=" + userBean.getUserName());
        dialog.showForUser(userBean);
    }


    /**
     * Skipped when loginType is "sms". Otherwise a dialog that cannot be cancelled offers to save
     * a screenshot: the positive button calls saveScreenshot and the negative button just closes
     * the dialog.
     */
    private void showRegisterSuccessDialog() {
        if (this.loginType != null && this.loginType.equals("sms")) {
            Log.i("SYSDK", "setScreenshowDialog ignore for current login type is " + this.loginType);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("温馨提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveScreenshot();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        builder.setMessage("注册成功！需要把账号和密码截图保存起来吗？");
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 保存截图
     */
    private void saveScreenshot() {


        // The host dialog's decor view is rendered through its drawing cache; if no bitmap comes
        // back, the method ends silently with no toast.
        View view = hostDialog.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bmp = view.getDrawingCache();
        if (bmp != null) {
            try {
                // The file name is screenshot_ followed by the current time in milliseconds and
                // .png, inside an SYPic folder under external storage.
                String SYPicDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "SYPic" + File.separator;
                String filePath = SYPicDir + "screenshot_" + System.currentTimeMillis() + ".png";
                Log.i("SYSDK", "filePath:" + filePath);
                File dirFile = new File(SYPicDir);
                // mkdir creates only the SYPic folder itself and ignores its result.
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                ContentValues values = new ContentValues();


                ContentResolver resolver = context.getContentResolver();
                // From Android Q on, MediaStore places the image under Pictures/SYPic through
                // RELATIVE_PATH. Before Q, the absolute filePath is given through the DATA column
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "SYPic");
                } else {
                    values.put(MediaStore.Images.Media.DATA, filePath);
                }
                values.put(MediaStore.Images.Media.TITLE, "注册账号");
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "注册账号截图保存");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                }


                // Before Q, the size column is filled in after writing from the length of the file
                // at filePath; on Q and later this update is not made.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.Images.ImageColumns.SIZE, new File(filePath).length());
                    resolver.update(uri, values, null, null);
                }
                Toast.makeText(context, "保存截图成功。", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                // Any failure during insert, write or update ends up here, and only a failure
                // toast is shown.
                Toast.makeText(context, "保存截图失败。", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
