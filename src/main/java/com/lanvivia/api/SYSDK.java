/*
 * Static entry point for a game SDK on Android. initialize stores the keys and the context,
 * creates the single instance, and starts one-key login and LoginSdk. Subject to privacy consent,
 * it then gathers device identifiers and sends init reports to the tracking and user servers.
 * Every login, pay, anti-addiction and privacy call first checks appContext, appKey and instance,
 * so initialize must run before them. Online time for minors and unverified users is added up in a
 * local SQLite database and checked by the server, which can raise a blocking dialog. All state is
 * held in static fields shared by every call, such as initSent, which callers check before sending
 * the init report.
 */
package com.lanvivia.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.huxq17.floatball.libarary.CustomerFloatBallManager;
import com.huxq17.floatball.libarary.FloatBallManager;
import com.lanvivia.Consts;
import com.lanvivia.NetworkConfig;
import com.lanvivia.SyPayparam;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.BindPhoneDialog;
import com.lanvivia.dialog.CustomerDialog;
import com.lanvivia.dialog.IdCardDialog;
import com.lanvivia.dialog.LoginDialog;
import com.lanvivia.dialog.PayDialog;
import com.lanvivia.dialog.RewardDialog;
import com.lanvivia.dialog.UserCenterDialog;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.AutoLoginListener;
import com.lanvivia.listener.ExtraListener;
import com.lanvivia.listener.FCMListener;
import com.lanvivia.listener.GetCodeListener;
import com.lanvivia.listener.IDCardListener;
import com.lanvivia.listener.InitSdkListener;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.listener.OaidListener;
import com.lanvivia.listener.PayListener;
import com.lanvivia.listener.PrivacyListener;
import com.lanvivia.listener.SaveListener;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.login.plugin.User;
import com.lanvivia.service.ServiceLogConnection;
import com.lanvivia.service.TimerService;
import com.lanvivia.task.FcmTask;
import com.lanvivia.task.InitSdkTask;
import com.lanvivia.task.OneKeyLoginTask;
import com.lanvivia.task.LoginVerifyTask;
import com.lanvivia.task.PrivacyTask;
import com.lanvivia.task.log.AgentLogManager;
import com.lanvivia.util.SYMiitHelper;
import com.lanvivia.util2.AppInfoUtils;
import com.lanvivia.util2.OnlineDbHelper;
import com.lanvivia.util2.ShanYanUiConfigFactory;
import com.lanvivia.util2.SpStore;
import com.lanvivia.util2.StringUtils;
import com.dravirel.dialog.SyDialog;
import com.dravirel.dialog.SyUserDialog;
import com.dravirel.dialog.SyWebview;
import com.dravirel.dialog.listener.DialogExitListener;
import com.dravirel.dialog.listener.DialogHttpCodeListener;
import com.dravirel.sdk.listener.AnalyticsListener;
import com.dravirel.sdk.plugin.Analytics;
import com.dravirel.update.DownloadUtils;
import com.suyousdk.SySdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SYSDK {
    public static final String TAG = "SYSDK";
    /**
     * Public and settable from outside; getLoginUser creates an empty one with mobile "" when it
     * is still null.
     */
    public static UserBean loginUser;
    /**
     * Assigned once, on the first initialize. Its non-null value is what login, pay,
     * anti-addiction and privacy calls check to know that initialize has run.
     */
    private static SYSDK instance;
    /**
     * Replaced only when a non-null callback is passed, so a later initialize without one keeps
     * the earlier listener. statSDK is always given this field.
     */
    private static HttpListener httpListener;
    private static LoginListener loginListener;
    /**
     * Overwritten on every initialize. Many methods cast it to Activity, so those paths need an
     * Activity here.
     */
    private static Context appContext;
    private static String userId;
    /**
     * Picks the online-time branch: a negative value tracks by device id, 0 to 17 tracks per
     * account per day, and 18 or more records nothing. The default 0 therefore falls in the minor
     * branch until setAge is called.
     */
    private static int age;
    private static SharedPreferences sharedPreferences;
    private static String appKey;
    private static String trackKey;
    private static String shanYanAppId;
    private static String shanYanAppKey;
    private static boolean sandboxMode;
    /**
     * Set to true on the first initialize only and reported by getScreen.
     */
    private static boolean screenReady;
    /**
     * Set by the one-key init callback (code 1022). doLogin opens the one-key auth page only when
     * this flag and shanYanPhoneOk are both true.
     */
    private static boolean shanYanInitOk;
    /**
     * Set by the number-prefetch callback (code 1022), and forced to true in doLogin for saved
     * one-key logins.
     */
    private static boolean shanYanPhoneOk;
    private static SpStore shareInfo;
    private static Intent serviceIntent;
    private static ServiceLogConnection serviceConnection;
    /**
     * Keeps bind and unbind paired, so that each happens only once per change of state.
     */
    private static boolean serviceBound = false;
    /**
     * 1 makes the anti-addiction checks pass at once with "success2". 0 applies fcmOnlineLimit
     * locally and allows the timer service to bind. Any other value skips the local limit and asks
     * the server.
     */
    private static int fcmMode = 0;
    /**
     * When greater than 0, online minutes below this value pass locally before fcmMode is looked
     * at.
     */
    private static int realnameLoginLimit = 0;
    /**
     * Used only when fcmMode is 0: minutes below this value pass without a server call.
     */
    private static int fcmOnlineLimit = 0;

    /**
     * 0 until statSDK runs, then 1 for the rest of the process. Every caller of statSDK checks for
     * 0 first.
     */
    private static int initSent = 0;
    private static String realNameDesc = "";

    /**
     * Holds the value from setOnlineTime only. Methods below declare locals and parameters with
     * the same name that hide this field.
     */
    private static int onlineTime = 0;
    /**
     * Once true, alertFCM shows nothing more until setAlertFCM(false) is called.
     */
    private static boolean alertFcm = false;
    /**
     * Rows keyed by account and day, for players who have been verified as under 18.
     */
    private static final String ONLINE_TABLE = "sy_online";
    /**
     * Rows keyed by the device id from getDeviceId, for players who are not verified (age below
     * 0).
     */
    private static final String ONLINE_NOREALNAME_TABLE = "sy_online_notrealname";
    private static final String USER_DATA_KEY = "SYUSERDATAINFO";
    private static final int DB_VERSION = 1;
    /**
     * Created lazily and shared by selectSqlite and insertSqlite, together with database.
     */
    private static OnlineDbHelper onlineDbHelper;
    private static SQLiteDatabase database;

    private static IDCardListener idCardListener;
    /**
     * An in-memory map from uid to account name. It is not persisted, so it starts empty in each
     * process.
     */
    private static Map<String,Object> loginedAccounts = new HashMap<>();
    /**
     * Set to true by the no-argument doLogin and never set back to false in this class, so that
     * overload starts a login at most once per process.
     */
    private static boolean loggingIn = false;
    /**
     * serverId, roleId and vip default to "0". serverId and roleId are read when the reward,
     * customer and user-center dialogs are opened.
     */
    private static String serverId = "0";
    private static String roleId = "0";
    private static String vip = "0";
    private static String userToken;
    /**
     * Defaults to true; it is only stored and returned here.
     */
    private static boolean regReport = true;
    // 是否需要用户同意隐私协议
    private static boolean needAcceptPrivacy = false;
    /**
     * statGetDeviceIds sets this to 1 and goes on only when it finds the value 2.
     */
    public static int privacyState = 0;
    /**
     * Set to true by setAcceptPrivacy; it is never read in this class.
     */
    public static boolean privacyAccepted = false;
    // 是否弹过隐私弹框，控制只弹一个
    private static boolean privacyDialogShowing = false;
    /**
     * True only while showPrivacyDialogWithInit calls initialize, so that device ids are not
     * gathered before the dialog is shown.
     */
    private static boolean initWithPrivacy = false;
    /**
     * Set by setDebug. It gates the logging of user details and the token in customAutoLogin.
     */
    private static boolean debugFlag = false;
    private static String loginType = "";

    /**
     * Each public overload resets NetworkConfig.baseUrl to sdkUrl, then delegates with sandbox
     * false; leaving out the one-key id and key skips one-key login.
     */
    public static SYSDK initialize(Context context, String pAppKey, String pTrackKey) {
        NetworkConfig.baseUrl = NetworkConfig.sdkUrl;
        return initialize(context, pAppKey, pTrackKey, null, null, null, false);
    }

    public static SYSDK initialize(Context context, String pAppKey, String pTrackKey, HttpListener pHttpCallback) {
        NetworkConfig.baseUrl = NetworkConfig.sdkUrl;
        return initialize(context, pAppKey, pTrackKey, null, null, pHttpCallback, false);
    }

    public static SYSDK initialize(Context context, String pAppKey, String pTrackKey, String pShanYanAppId, String pShanyanAppKey) {
        NetworkConfig.baseUrl = NetworkConfig.sdkUrl;
        return initialize(context, pAppKey, pTrackKey, pShanYanAppId, pShanyanAppKey, null, false);
    }

    public static SYSDK initialize(Context context, String pAppKey, String pTrackKey, String pShanYanAppId, String pShanyanAppKey, HttpListener pHttpCallback) {
        NetworkConfig.baseUrl = NetworkConfig.sdkUrl;
        return initialize(context, pAppKey, pTrackKey, pShanYanAppId, pShanyanAppKey, pHttpCallback, false);
    }

    protected static SYSDK initialize(Context pContext, String pAppKey, String pTrackKey, String pShanYanAppId, String pShanyanAppKey, HttpListener pHttpCallback, boolean sandbox) {
        // Runs on every call, so consent is always required from here on and statGetDeviceIds
        // waits for privacyState 2.
        setNeedAcceptPrivacy();

        // When the context is not an Activity the cast throws. The exception is caught and logged,
        // and no launch uri is recorded.
        try {
            Activity act = (Activity) pContext;
            Intent intent = act.getIntent();
            Uri data = intent.getData();
            ExtraDataApi.setLaunchUri(data);
            if (data != null) {
                Log.i(TAG, "init get intent data=" + data);
            }
        } catch (Exception e) {
            Log.i(TAG, "init get intent data Exception: " + e);
        }

        if (pHttpCallback != null) {
            httpListener = pHttpCallback;
        }

        // Keys and context are overwritten before the instance check, so a repeat call changes
        // them without creating a new instance.
        appKey = pAppKey;
        trackKey = pTrackKey;
        shanYanAppId = pShanYanAppId;
        shanYanAppKey = pShanyanAppKey;
        sandboxMode = sandbox;
        appContext = pContext;

        // 带隐私弹框的初始化流程中不在此获取设备标识
        if (!initWithPrivacy) {
            // This call may itself return early while consent is pending. When it goes ahead, it
            // is what triggers the first init report.
            statGetDeviceIds();
        }

        // Second and later calls return here. They skip the flag reset, the one-key startup and
        // LoginSdk.init.
        if (instance != null) {
            return instance;
        }

        screenReady = true;
        shanYanInitOk = false;
        shanYanPhoneOk = false;
        instance = new SYSDK();
        // One-key login starts only when both its app id and its key are non-null.
        if (pShanYanAppId != null && pShanyanAppKey != null) {
            startShanYan();
        }

        LoginSdk.getInstance().init(pContext);

        return instance;
    }

    /**
     * Any exception from the OAID helper is logged and swallowed, so the caller goes on without
     * it.
     */
    public static void SYInitMiit(Context pContext) {
        try {
            SYMiitHelper oaidhelper = SYMiitHelper.getInstance();
            oaidhelper.initOaid(pContext);
        } catch (Exception ex) {
            Log.i(TAG, "JLibrary error:" + ex);
        }
    }

    // 获取设备标识，需要同意隐私协议时只有同意之后才继续执行
    public static void statGetDeviceIds() {
        // Example: with consent required and privacyState 0, the state becomes 1 and the method
        // returns. With state 2 it is also reset to 1 but goes on, so a later call returns early
        // again unless the state is set to 2 again.
        if (isNeedAcceptPrivacy()) {
            if (privacyState != 2) {
                privacyState = 1;
                Log.i(TAG, "statGetDeviceIds ignore, need accpet privacy first~~~");
                return;
            }
            privacyState = 1;
        }
        Log.i(TAG, "statGetDeviceIds start~~~");
        // Success and failure both lead to the same init report, sent only while initSent is 0.
        // The oaid value itself is not used here.
        SYSDK.getOaid(new OaidListener() {
            @Override
            public void onSuccess(String oaid) {
                if (initSent == 0) {
                    statSDK(httpListener);
                }
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "statGetDeviceIds error:" + msg);
                if (initSent == 0) {
                    statSDK(httpListener);
                }
            }
        });
    }

    /**
     * First installs a hook that makes the helper post its parameters to /user/oaid through
     * InitSdkTask, then asks for the device ids. Only the OnIdsAvalid callback reaches
     * oaidListener.onSuccess.
     */
    public static void getOaid(OaidListener oaidListener) {
        try {
            // Each helper callback is passed on only when the helper supplied a non-null listener.
            SYMiitHelper.getInstance().setHttpRequestListener(new SYMiitHelper.HttpRequestListener() {
                @Override
                public void onRequest(Map<String, String> paramsMap, SYMiitHelper.OaidHttpListener oaidHttpListener) {
                    new InitSdkTask(appContext, NetworkConfig.baseUrl + "/user/oaid", paramsMap, new InitSdkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject, String msg) {
                            if (oaidHttpListener != null) {
                                oaidHttpListener.onSuccess(jsonObject, msg);
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            if (oaidHttpListener != null) {
                                oaidHttpListener.onFailure(code, msg);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (oaidHttpListener != null) {
                                oaidHttpListener.onFinish();
                            }
                        }
                    }).execute();
                }
            });
            // Needs appContext. If it is null, getApplicationContext throws, and the exception is
            // reported through onFail below.
            SYMiitHelper.getInstance().getDeviceIds(appContext.getApplicationContext(), new SYMiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(@NonNull String oaid) {
                    oaidListener.onSuccess(oaid);
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "getOaid Exception:" + e);
            oaidListener.onFail(e.toString());
        } catch (Throwable t) {
            Log.i(TAG, "getOaid Throwable:" + t);
            oaidListener.onFail(t.toString());
        }
    }

    /**
     * Chains two asynchronous steps: init, then number prefetch on code 1022. Both results land in
     * the static flags that doLogin reads.
     */
    protected static void startShanYan() {
        // 初始化一键登录
        OneKeyLoginManager.getInstance().setDebug(NetworkConfig.debug);

        OneKeyLoginManager.getInstance().init(appContext.getApplicationContext(), shanYanAppId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.i(TAG, "int OneKeyLoginManager初始化步骤：\n\n" + "日志:code=" + code + "result=" + result + "\n");
                // 1022 is the only code treated as success, both here and for the prefetch.
                if (code == 1022) {
                    shanYanInitOk = true;

                    OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {

                        @Override
                        public void getPhoneInfoStatus(int code, String result) {
                            Log.i(TAG, "预取号步骤：\n\n" + "日志:code=" + code + "result=" + result + "\n");
                            // 成功回调
                            if (code == 1022) {
                                // A successful prefetch sends no init report from this path;
                                // statGetDeviceIds covers that case.
                                shanYanPhoneOk = true;
                            } else {
                                shanYanPhoneOk = false;
                                // A failed prefetch also triggers the init report when it has not
                                // been sent yet.
                                if (initSent == 0) {
                                    statSDK(httpListener);
                                }
                            }
                        }
                    });
                } else {
                    // Init failure leaves shanYanPhoneOk unchanged, but doLogin needs both flags,
                    // so the login dialog is used.
                    shanYanInitOk = false;
                }
            }
        });
    }

    protected static void statSDK(HttpListener pHttpCallback) {
        // bindSYService and unbindSYService use this intent and connection, so they rely on
        // statSDK having run first.
        serviceIntent = new Intent(appContext, TimerService.class);
        serviceConnection = new ServiceLogConnection();

        // Set before the request goes out and not reset in onFailure, so a failed report is not
        // sent again by the initSent checks.
        initSent = 1;
        Map<String, String> params = new HashMap<>();

        new InitSdkTask(appContext, NetworkConfig.trackingUrl + "/sdk/init", params, new InitSdkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                Log.i(TAG, "init track onSuccess+" + jsonObject);

                // A saved Muid takes priority. The server's muid is stored only when none has been
                // saved, and only if the data object contains it.
                getShareInfo();
                String muid = SpStore.getStringValue("Muid", SpStore.defaultValue);
                if (muid.equals(SpStore.defaultValue)) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        if (dataObject.has("muid")) {
                            muid = dataObject.optString("muid");
                            Log.i(TAG, "statSDK onSuccess muid" + muid);
                            setShareInfo("Muid", muid);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
            }

            @Override
            public void onFinish() {
            }
        }).execute();

        try {
            SYSDK.getShareInfo();

            // No saved rdid: the analytics plugin is asked for "mobdna" with a 5000 ms timeout. A
            // saved rdid goes straight to initSdkOther.
            final String rdid = SpStore.getStringValue("Rdid", SpStore.defaultValue);
            if (rdid.equals(SpStore.defaultValue)) {
                Log.i(TAG, "init rdid ready for get...");

                // The fail callback is empty, so on failure or timeout the /user/init request is
                // not sent from this path.
                Analytics.getInstance().getExtraData("mobdna", new AnalyticsListener() {
                    @Override
                    public void success(boolean hasPlugin, final String rdId) {
                        Log.i(TAG, "Analytics getExtraData hasPlugin=" + hasPlugin + "; rdid =" + rdId);

                        // Called on every success, even when hasPlugin is false; only the /sdk/rta
                        // report depends on the plugin.
                        initSdkOther(rdId);

                        if (hasPlugin) {
                            Map<String, String> params = new HashMap<String, String>() {
                                {
                                    put("rdId", rdId);
                                }
                            };
                            new InitSdkTask(appContext, NetworkConfig.trackingUrl + "/sdk/rta", params, new InitSdkListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject, String msg) {
                                    Log.i(TAG, "init rdid onSuccess+" + jsonObject);
                                    // The rdid is saved only after /sdk/rta succeeds, so a failed
                                    // report makes the next statSDK ask the plugin again.
                                    setShareInfo("Rdid", rdId);
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                }

                                @Override
                                public void onFinish() {
                                }
                            }).execute();

                        }
                    }

                    @Override
                    public void fail(boolean hasPlugin, String errorCode) {

                    }
                }, 5 * 1000L);
            } else {
                initSdkOther(rdid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts /user/init with the rdid. A response may start an in-app update (non-empty cdnUrl) or
     * a third-party update (a newer cdnBuild), and nothing else.
     */
    private static void initSdkOther(final String rdid) {
        Log.i(TAG, "initSdkOther~~ rdid=" + rdid);

        new InitSdkTask(appContext, NetworkConfig.baseUrl + "/user/init", new HashMap<String, String>() {
            {
                put("rdId", rdid);
            }
        }, new InitSdkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                Log.i(TAG, "init user onSuccess+" + jsonObject + "; msg=" + msg);
                // optString returns "" when the key is missing, so only a real URL starts the
                // download check, and doing so skips the version compare.
                String apkUrl = jsonObject.optString("cdnUrl");
                if (apkUrl != null && !apkUrl.equals("")) {
                    DownloadUtils.getInstance().checkUpdate((Activity) appContext, apkUrl, jsonObject.optString("cdnBuild"), jsonObject.optString("cdnMsg"));
                    return;
                }
                try {
                    // Example: cdnBuild 12 and an installed versionCode of 10 lead to
                    // openThirdUpdate. A missing cdnBuild gives 0 and does nothing.
                    int newCode = jsonObject.optInt("cdnBuild");
                    int oldCode = SYSDK.getVersionCode();
                    Log.i(TAG, "current versionCode=" + oldCode + "; online cdnBuild = " + newCode);
                    // 当前版本低于线上版本时调用第三方更新
                    if (newCode > 0 && oldCode < newCode) {
                        Log.i(TAG, "version check need call third update~~~");
                        LoginSdk.getInstance().openThirdUpdate();
                        return;
                    }
                } catch (Throwable t) {
                    Log.i(TAG, "initSdkOther Throwable " + t);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
            }

            @Override
            public void onFinish() {
            }
        }).execute();
    }

    /**
     * Reports a registration to /sdk/reg at most four times in a row for the same username.
     * Reporting a different name in between starts the count again.
     */
    public static void regTrack(String username) {
        SpStore store = SpStore.getInstance(appContext);
        String regUserName = store.getString(SpStore.PrefKeys.regReportUidKey, SpStore.defaultValue);
        // 同一账号的注册上报次数有上限
        if (regUserName != null && regUserName.equals(username)) {
            // Trace for one name: the first call stores count 1 and sends, then counts 1, 2 and 3
            // become 2, 3 and 4 and each sends. The fifth call reads 4, which is above 3, and
            // returns.
            int num = SpStore.getInt(SpStore.PrefKeys.regReportUidNumKey);
            if (num > 3) {
                return;
            }
            SpStore.getInstance(appContext).putInt(SpStore.PrefKeys.regReportUidNumKey, num + 1).commit();
        } else {
            SpStore.getInstance(appContext).putString(SpStore.PrefKeys.regReportUidKey, username);
            SpStore.getInstance(appContext).putInt(SpStore.PrefKeys.regReportUidNumKey, 1).commit();
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", username);
        HttpRequester.send(NetworkConfig.trackingUrl + "/sdk/reg", params, null);
    }

    /**
     * Sends without any cap or local bookkeeping, and without a response listener.
     */
    public static void loginTrack(String username) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", username);
        HttpRequester.send(NetworkConfig.trackingUrl + "/sdk/login", params, null);
    }

    /**
     * Fields from the SyPayparam are sent as given; only a null vip is replaced with "0".
     */
    public static void roleDataUpload(SyPayparam param) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", param.getAccname());
        params.put("roleId", param.getRoleId());
        params.put("roleName", param.getRoleName());
        params.put("serverId", param.getServerId());
        params.put("serverName", param.getServerName());
        params.put("roleLevel", param.getLevel());
        params.put("roleVip", param.getVip() == null ? "0" : param.getVip());
        params.put("regTime", param.getRegTime());

        HttpRequester.send(NetworkConfig.trackingUrl + "/sdk/roleData", params, null);
    }

    /**
     * Returns the first non-empty id in this order: saved Muid, IMEI, real OAID, Android ID. Each
     * value found is saved as Muid, so later calls return the same id even if the sources change.
     */
    public static String getDeviceId() {
        Log.i(TAG, "~~~getDeviceId");
        // Returns "" before initialize, and also when every source is empty.
        if (appContext == null) {
            return "";
        }

        SYSDK.getShareInfo();
        String muid = SpStore.getStringValue("Muid", SpStore.defaultValue);
        if (!muid.equals(SpStore.defaultValue)) {
            return muid;
        }

        String imei = AppInfoUtils.getImei(appContext);
        if (!imei.equals("")) {
            SYSDK.setShareInfo("Muid", imei);
            Log.i(TAG, "muid :" + imei);
            return imei;
        }

        // Uses getOaidReal, whereas getOAID below uses getOaid.
        String oaid = SYMiitHelper.getInstance().getOaidReal();
        if (oaid != null && !oaid.equals("")) {
            SYSDK.setShareInfo("Muid", oaid);
            return oaid;
        }

        String androidId = AppInfoUtils.getAndroidId(appContext);
        if (!androidId.equals("")) {
            SYSDK.setShareInfo("Muid", androidId);
            Log.i(TAG, "androidId :" + androidId);
            return androidId;
        }

        return "";
    }

    /**
     * These getters return a fallback ("", -1 or 0) until initialize has set appKey. After that,
     * getUserId can still return null when setUserId was never called.
     */
    public static String getUserId() {
        if (appKey == null) {
            return "";
        }

        return userId;
    }

    public static void setUserId(String puserId) {
        userId = puserId;
    }

    public static int getAge() {
        if (appKey == null) {
            return -1;
        }

        return age;
    }

    public static void setAge(int pAge) {
        age = pAge;
    }

    public static int getOnlineTime() {
        if (appKey == null) {
            return 0;
        }

        return onlineTime;
    }

    public static void setOnlineTime(int limitTime) {
        onlineTime = limitTime;
    }

    public static String getRealNameDesc() {
        if (appKey == null) {
            return "";
        }

        return realNameDesc;
    }

    public static void setRealNameDesc(String desc) {
        realNameDesc = desc;
    }

    /**
     * IMEI straight from AppInfoUtils, without saving it, unlike getDeviceId.
     */
    public static String getIMEI() {
        if (appContext == null) {
            return "";
        }

        String imei = AppInfoUtils.getImei(appContext);
        if (!imei.equals("")) {
            return imei;
        }

        return "";
    }

    public static String getANDROID() {
        if (appContext == null) {
            return "";
        }

        return AppInfoUtils.getAndroidId(appContext);
    }

    /**
     * A null OAID from the helper becomes "".
     */
    public static String getOAID() {
        if (appContext == null) {
            return "";
        }

        String oaid = SYMiitHelper.getInstance().getOaid();
        if (oaid == null) {
            return "";
        }

        return oaid;
    }

    public static String getMAC() {
        if (appContext == null) {
            return "";
        }

        return AppInfoUtils.getMac(appContext);
    }

    public static String getPackageName() {
        if (appContext == null) {
            return "";
        }

        return AppInfoUtils.getPackageName(appContext);
    }

    public static String getVersionName() {
        if (appContext == null) {
            return "";
        }

        return AppInfoUtils.getVersionName(appContext);
    }

    /**
     * 0 before initialize. initSdkOther compares this value with the server's cdnBuild.
     */
    public static int getVersionCode() {
        if (appContext == null) {
            return 0;
        }

        return AppInfoUtils.getVersionCode(appContext);
    }

    public static Context getContext() {
        if (appContext == null) {
            return null;
        }

        return appContext;
    }

    /**
     * Reports only the prefetch flag, not the one-key init flag.
     */
    public static boolean getShanYanStatus() {
        return SYSDK.shanYanPhoneOk;
    }

    /**
     * getAppKey and getTrackKey turn a null key into "" and return any other value unchanged.
     */
    public static String getAppKey() {
        if (appKey == null) {
            return "";
        }

        return appKey;
    }

    public static String getTrackKey() {
        if (trackKey == null) {
            return "";
        }

        return trackKey;
    }

    public static boolean getScreen() {
        return screenReady;
    }

    /**
     * Rebuilds the SpStore for appContext. Callers here run it before reading SpStore's static
     * getters.
     */
    public static SpStore getShareInfo() {
        shareInfo = SpStore.getInstance(appContext);
        return shareInfo;
    }

    /**
     * Writes to the default SharedPreferences and commits at once. The same keys are read back
     * through SpStore.getStringValue in this class.
     */
    public static void setShareInfo(String key, String value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Does nothing unless a listener was stored by an earlier doLogin(listener) call; after the
     * first run, loggingIn blocks later calls.
     */
    public static void doLogin() {
        if (loginListener != null) {
            if (!loggingIn) {
                loggingIn = true;
                doLogin(loginListener);
            }
        }
    }

    // 执行登录拉取
    public static void doLogin(final LoginListener pLoginCallback) {
        // Each early return below ends the attempt without calling the listener.
        if (appContext == null) {
            return;
        }

        // 初始化LoginSdk
        LoginSdk.getInstance().init(appContext);
        // Unlike prepareCustomLogin, this path also starts AgentLogManager.
        AgentLogManager.getInstance().init(appContext);
        // Stored before the checks, so closeShanYan and the no-argument doLogin can use it even
        // when this call stops early.
        loginListener = pLoginCallback;

        // 检查更新
        if (DownloadUtils.getInstance().checkUpdate((Activity) appContext)) {
            // When an update check takes over, login waits; the caller gets no callback.
            return;
        }

        // 检查是否需要同意隐私协议
        if (!SyUserDialog.getUserDialog((Activity) appContext).isLoginAccept((Activity) appContext)) {
            Log.i(TAG, "Please Accept Privacy First!");
            return;
        }

        // 监测在doLogin前必须初始化
        if (StringUtils.isEmpty(appKey)) {
            return;
        }

        if (instance == null) {
            return;
        }

        // 初始化打点未发出时重发
        if (initSent == 0) {
            // Sends the init report on demand, for example when consent came after initialize.
            Log.i(TAG, "resend init");
            statSDK(httpListener);
        }

        // 取上次保存的用户名
        SYSDK.getShareInfo();
        String userName = SpStore.getUserName();
        String pwd = SpStore.readPassword(SpStore.defaultValue);
        String shanYanLogin = SpStore.getStringValue("ShanYanLogin", SpStore.defaultValue);
        // Example: a saved username and password with ShanYanLogin "1" set init to false and phone
        // to true. The check below then fails, so a returning one-key user gets the login dialog.
        if (!userName.equals(SpStore.defaultValue) && !pwd.equals(SpStore.defaultValue) && shanYanLogin.equals("1")) {
            shanYanInitOk = false;
            shanYanPhoneOk = true;
        }
        if (shanYanInitOk && shanYanPhoneOk) {
            SYSDK.shanYanOpenLoginAuth(pLoginCallback);
        } else {
            Log.i(TAG, "doLogin succ");
            // Also used whenever one-key login is not ready.
            new LoginDialog(appContext, pLoginCallback).show();
        }
    }

    // 关闭闪验窗口
    public static void closeShanYan() {
        // Without a stored listener only a toast is shown, and no dialog opens.
        if (loginListener != null) {
            OneKeyLoginManager.getInstance().finishAuthActivity();
            new LoginDialog(appContext, loginListener).show();
        } else {
            Toast toast = Toast.makeText(appContext, "系统异常", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Opens the one-key auth page with the configured theme. Any non-1000 result closes the page
     * and falls back to the login dialog with the same listener.
     */
    protected static void shanYanOpenLoginAuth(final LoginListener listener) {
        if (appContext == null) {
            return;
        }

        if (StringUtils.isEmpty(appKey)) {
            return;
        }

        if (instance == null) {
            return;
        }

        // 设置登录页面样式
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ShanYanUiConfigFactory.buildUiConfig(appContext.getApplicationContext()));
        // The first callback reports whether the page opened. The second reports the user's
        // one-key result.
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                Log.i(TAG, "拉起授权页步骤1：\n日志:code=" + code + "result=" + result + "\n");
                if (code != 1000) {
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    Log.i(TAG, "doLogin succ");
                    new LoginDialog(appContext, listener).show();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                Log.i(TAG, "点击一键登录步骤1：\n日志:code=" + code + "result=" + result + "\n");
                // On 1000 the result string and both one-key credentials are posted to
                // /user/shanyan. OneKeyLoginTask then handles the listener.
                if (code == 1000) {
                    Map<String, String> params = new HashMap<>();
                    params.put("vdata", result);
                    params.put("vshanyanappid", SYSDK.shanYanAppId);
                    params.put("vshanyanappkey", SYSDK.shanYanAppKey);
                    String url = NetworkConfig.baseUrl + "/user/shanyan";
                    new OneKeyLoginTask(appContext, url, params, listener).execute();
                } else {
                    // The toast is centred before it is shown, and the fallback dialog opens right
                    // after.
                    Toast toast = Toast.makeText(appContext, "一键登录失败,更换其它登录方式", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    Log.i(TAG, "doLogin succ");
                    new LoginDialog(appContext, listener).show();
                }
            }
        });
    }

    /**
     * Returns silently before initialize; payCallback is not called in that case.
     */
    public static void pay(SyPayparam param, PayListener payCallback) {
        if (appContext == null) {
            return;
        }

        if (StringUtils.isEmpty(appKey)) {
            return;
        }

        if (instance == null) {
            return;
        }

        PayDialog payDialog = new PayDialog(appContext, param, payCallback);
        payDialog.showDialog();
    }

    /**
     * Applies the same local rules as fcmRequest but reports to the caller's listener.
     */
    private static void requestFcmMin(String onlineTime, FCMListener listener) {
        if (appContext == null) {
            return;
        }

        if (StringUtils.isEmpty(appKey)) {
            return;
        }

        if (instance == null) {
            return;
        }

        // Example: with realnameLoginLimit 30 and onlineTime "12", the listener gets
        // "success1,30,12" and no request is sent. parseInt throws on anything that is not digits.
        if (realnameLoginLimit > 0) {
            if (Integer.parseInt(onlineTime) < realnameLoginLimit) {
                listener.onSuccess("success1," + realnameLoginLimit + "," + onlineTime);
                return;
            }
        }

        // Example in mode 0 with fcmOnlineLimit 60: "45" gives "success3,45,60". "60" is not below
        // the limit, so it goes on to the server.
        if (fcmMode == 1) {
            listener.onSuccess("success2");
            return;
        } else if (fcmMode == 0) {
            if (Integer.parseInt(onlineTime) < fcmOnlineLimit) {
                listener.onSuccess("success3," + onlineTime + "," + fcmOnlineLimit);
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("min", onlineTime);
        Log.i(TAG, "min:" + onlineTime);

        String url = NetworkConfig.baseUrl + "/user/fcm";
        new FcmTask(appContext, url, params, listener).execute();
    }

    /**
     * setFCM and the limit setters below only store values. The checks read them each time they
     * run.
     */
    public static void setFCM(int fcm) {
        fcmMode = fcm;
    }

    public static void setRealnameLoginLimit(int time) {
        realnameLoginLimit = time;
    }

    public static void setFCMOnlineLimit(int time) {
        fcmOnlineLimit = time;
    }

    public static void setAlertFCM(boolean switchOn) {
        alertFcm = switchOn;
    }

    public static boolean getAlertFCM() {
        return alertFcm;
    }

    /**
     * The stored seconds are turned into whole minutes, rounded down. Example: 150 s gives "2".
     * For ages 18 and up selectSqlite gives 0, so "0" is sent.
     */
    public static void fcmAction() {
        int onlineSeconds = selectSqlite(getUserId());
        int onlineTime = onlineSeconds / 60;
        String min = String.valueOf(onlineTime);
        Log.i(TAG, "fcmAction:"+ onlineSeconds +",min:" + min);
        fcmRequest(min);
    }

    public static void fcmRequest(String onlineTime) {
        // Built before the guards. Only a server failure has an effect: it shows the blocking
        // alert with the server's message.
        FCMListener fcmListener = new FCMListener() {
            @Override
            public void onSuccess(String msg) {
                Log.i(TAG, "FCMListener success" + msg);
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.i(TAG, "FCMListener onFailure" + code + "," + msg);
                SYSDK.alertFCM(msg);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "FCMListener onCancel");
            }
        };

        // Before initialize, nothing is checked or shown.
        if (appContext == null) {
            return;
        }

        if (StringUtils.isEmpty(appKey)) {
            return;
        }

        if (instance == null) {
            return;
        }

        // Same local rules as requestFcmMin; see the example there.
        if (realnameLoginLimit > 0) {
            if (Integer.parseInt(onlineTime) < realnameLoginLimit) {
                fcmListener.onSuccess("success1," + realnameLoginLimit + "," + onlineTime);
                return;
            }
        }

        if (fcmMode == 1) {
            fcmListener.onSuccess("success2");
            return;
        } else if (fcmMode == 0) {
            if (Integer.parseInt(onlineTime) < fcmOnlineLimit) {
                fcmListener.onSuccess("success3," + onlineTime + "," + fcmOnlineLimit);
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("min", onlineTime);
        Log.i(TAG, "min:" + onlineTime);

        String url = NetworkConfig.baseUrl + "/user/fcm";
        // Reached only when no local rule passed, for example when fcmMode is neither 0 nor 1.
        new FcmTask(appContext, url, params, fcmListener).execute();
    }


    /**
     * Returns the stored total for the current user, or 0 when no row matches. The first call
     * opens the static onlineDbHelper, which later calls and insertSqlite share. For ages 18 and
     * up, nothing is read and 0 is returned.
     */
    public static int selectSqlite(String puserId) {
        if (onlineDbHelper == null) {
            onlineDbHelper = new OnlineDbHelper(appContext, ONLINE_TABLE, DB_VERSION, (byte) 0);
        }
        // Reassigned on every call, and insertSqlite reuses this handle unless it creates the
        // helper itself.
        database = onlineDbHelper.getWritableDatabase();
        String userId = null;
        String ts = null;
        int onlineTime = 0;
        if (age < 0) {
            puserId = getDeviceId();
            // Only a null id is replaced; an empty id from getDeviceId is used as the key as it
            // is.
            if (puserId == null) {
                puserId = "syusernotrealname";
            }

            // No day filter here, so the unverified total runs across days. If several rows match,
            // the loop keeps the last one.
            Cursor cursor = database.query(ONLINE_NOREALNAME_TABLE, new String[]{"ts", "account", "online"}, "account=?",
                    new String[]{puserId}, null, null, null);

            while (cursor.moveToNext()) {
                ts = cursor.getString(cursor.getColumnIndex("ts"));
                userId = cursor.getString(cursor.getColumnIndex("account"));
                onlineTime = cursor.getInt(cursor.getColumnIndex("online"));
                Log.i(TAG, "selectSqlite moveToNext ts,account,online:" + puserId + ":" + ts + ":" + userId + ":" + onlineTime);
            }
            cursor.close();
            if (ts == null) {
                return 0;
            } else {
                Log.i(TAG, "selectSqlite ts,account,online:" + puserId + ":" + ts + ":" + userId + ":" + onlineTime);
                return onlineTime;
            }
        } else if (age < 18) {
            // Filters on today's string, so a new day finds no row and starts from 0.
            String currentTime = AppInfoUtils.getTodayString();
            Cursor cursor = database.query(ONLINE_TABLE, new String[]{"ts", "account", "online"}, "account=? and ts=?",
                    new String[]{puserId, currentTime}, null, null, null);

            while (cursor.moveToNext()) {
                ts = cursor.getString(cursor.getColumnIndex("ts"));
                userId = cursor.getString(cursor.getColumnIndex("account"));
                onlineTime = cursor.getInt(cursor.getColumnIndex("online"));
            }
            cursor.close();
            Log.i(TAG, "selectSqlite ts,account,online:" + puserId + ":" + ts + ":" + userId + ":" + onlineTime);
            if (ts == null) {
                return 0;
            } else {
                return onlineTime;
            }
        } else {
            // 成人不记录在线时间
            return onlineTime;
        }
    }

    // 累计记录在线时长
    public static void insertSqlite(String puserId, int onlineTime) {
        // database is assigned only when the helper is created here. Otherwise the handle left by
        // the previous select or insert call is used.
        if(onlineDbHelper == null) {
            onlineDbHelper = new OnlineDbHelper(appContext, ONLINE_TABLE, DB_VERSION, (byte) 0);
            database = onlineDbHelper.getWritableDatabase();
        }
        String ts = null;
        String userId = null;
        int savedOnline = 0;
        int start_time, end_time;
        // Stored as ts on new rows and compared with the saved ts below.
        String currentTime = AppInfoUtils.getTodayString();
        if (age < 0) {
            puserId = getDeviceId();
            if (puserId == null) {
                puserId = "syusernotrealname";
            }
            Cursor cursor = database.query(ONLINE_NOREALNAME_TABLE, new String[]{"ts", "account", "online"}, "account=?",
                    new String[]{puserId}, null, null, null);
            while (cursor.moveToNext()) {
                ts = cursor.getString(cursor.getColumnIndex("ts"));
                userId = cursor.getString(cursor.getColumnIndex("account"));
                savedOnline = cursor.getInt(cursor.getColumnIndex("online"));
            }
            cursor.close();
            Log.i(TAG, "insertSqlite ts,account,online:" + puserId + ":" + ts + ":" + userId + ":" + savedOnline);
            // No row for this id yet: one row is inserted with today's ts and the given amount.
            if (ts == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ts", currentTime);
                contentValues.put("account", puserId);
                contentValues.put("online", onlineTime);
                database.insert(ONLINE_NOREALNAME_TABLE, null, contentValues);
            } else {
                Log.i(TAG, "todaytime:" + currentTime + ",ts:" + ts);
                // Same day: the new amount is added to the saved one, and the row keeps its key.
                if (currentTime.equals(ts)) {
                    // 同一天在线累计
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("online", onlineTime + savedOnline);
                    database.update(ONLINE_NOREALNAME_TABLE, contentValues, "account=? and ts=?",
                            new String[]{puserId, ts});
                    Log.i(TAG, "todaytime the same,update:" + currentTime + ",ts:" + ts);
                } else {
                    // Both strings are parsed as integers, so ts has to be digits. Their
                    // difference is compared with 24*60*60*14 = 1,209,600.
                    end_time = Integer.parseInt(currentTime);
                    start_time = Integer.parseInt(ts);
                    Log.i(TAG, "todaytime insert:end_time:" + end_time + ",start_time:" + start_time);
                    // When the difference is above that threshold, a new row is inserted and the
                    // old row stays. Otherwise the amount is added to the old row, which keeps its
                    // original ts.
                    if ((end_time - start_time) > (24 * 60 * 60 * 14)) {
                        // 超过两周，插入新记录
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("ts", currentTime);
                        contentValues.put("account", puserId);
                        contentValues.put("online", onlineTime);
                        database.insert(ONLINE_NOREALNAME_TABLE, null, contentValues);
                    } else {
                        // 两周内在线累计
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("online", onlineTime + savedOnline);
                        database.update(ONLINE_NOREALNAME_TABLE, contentValues, "account=? and ts=?",
                                new String[]{puserId, ts});
                    }
                }
            }
        } else if (age < 18) {
            // Minors get one row per account per day. Amounts are added up and are treated as
            // seconds by fcmAction.
            Cursor cursor = database.query(ONLINE_TABLE, new String[]{"ts", "account", "online"}, "account=? and ts=?",
                    new String[]{puserId, currentTime}, null, null, null);
            while (cursor.moveToNext()) {
                ts = cursor.getString(cursor.getColumnIndex("ts"));
                userId = cursor.getString(cursor.getColumnIndex("account"));
                savedOnline = cursor.getInt(cursor.getColumnIndex("online"));
            }
            cursor.close();
            Log.i(TAG, "insertSqlite ts,account,online:" + puserId + ":" + ts + ":" + userId + ":" + savedOnline);
            if (ts == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ts", currentTime);
                contentValues.put("account", puserId);
                contentValues.put("online", onlineTime);
                database.insert(ONLINE_TABLE, null, contentValues);
            } else {
                // 同一天在线累计
                ContentValues contentValues = new ContentValues();
                // The update matches on today's string, which equals the ts just read.
                contentValues.put("online", onlineTime + savedOnline);
                database.update(ONLINE_TABLE, contentValues, "account=? and ts=?",
                        new String[]{puserId, currentTime});
            }
        } else {
            // 成人不记录在线时间
        }
    }

    /**
     * Binds the timer service only when it is not bound yet, fcmMode is 0 and userId is non-empty.
     * It relies on the intent and connection that statSDK created.
     */
    public static void bindSYService() {
        Log.i(TAG, "bindSYService" + "," + fcmMode + "," + userId);
        if (!serviceBound) {
            if (fcmMode == 0) {
                if (userId != null && !userId.equals("")) {
                    serviceBound = true;
                    // BIND_AUTO_CREATE starts the service if it is not already running.
                    appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    Log.i(TAG, "bindOnlineService");
                }
            }
        }
    }

    /**
     * Unbinds under the same conditions. If fcmMode or userId has changed since binding, nothing
     * happens and serviceBound stays true.
     */
    public static void unbindSYService() {
        Log.i(TAG, "unbindSYService" + "," + fcmMode + "," + userId);
        if (serviceBound) {
            if (fcmMode == 0) {
                if (userId != null && !userId.equals("")) {
                    serviceBound = false;
                    appContext.unbindService(serviceConnection);
                    Log.i(TAG, "unbindOnlineService");
                }
            }
        }
    }

    /**
     * Shows at most one blocking dialog until alertFcm is reset. The message comes from the server
     * failure in fcmRequest.
     */
    public static void alertFCM(String msg) {
        if(!alertFcm) {
            // 防止重复弹框
            alertFcm = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("温馨提示");
            // Only unverified players (age below 0) get the button that opens verification.
            if(age < 0) {
                builder.setPositiveButton("前往认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoRealname(true);
                    }
                });
            }
            // Ends the whole process, not just the activity.
            builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            // The dialog has no cancel path, so the player must pick one of the buttons.
            builder.setMessage(msg);
            // 对话框不可取消
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Passing true hides the dialog's close control. The dialog is given the saved username and
     * password, and idCardListener as its callback.
     */
    public static void gotoRealname(Boolean showBar) {
        // 显示实名认证弹框
        IdCardDialog idCardDialog = new IdCardDialog(appContext, idCardListener);
        if(showBar) {
            idCardDialog.hideClose();
        }

        // 恢复登录用户
        SYSDK.getShareInfo();
        String userName = SpStore.getUserName();
        String pwd = SpStore.readPassword(SpStore.defaultValue);
        UserBean user = new UserBean();
        user.setUserName(userName);
        user.setPwd(pwd);

        idCardDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back presses with repeat count 0 are consumed, so a first press does not dismiss
                // the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        // 注册实名，将UserBean传入
        idCardDialog.showForUser(user);
    }

    /**
     * These token, server, role and vip setters only store values. The float ball, customer and
     * user-center views read them when they open.
     */
    public static void setUserToken(String token) {
        userToken = token;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setServerId(String id) {
        serverId = id;
    }

    public static String getServerId() {
        return serverId;
    }

    public static void setRoleId(String id) {
        roleId = id;
    }

    public static void setVip(String vipStr) {
        vip = vipStr;
    }

    public static String getVip() {
        return vip;
    }

    public static String getRoleId() {
        return roleId;
    }

    // 隐藏悬浮窗
    public static void hideFloatView() {
        Log.i(TAG, "hideFloatView");

        // Hides the ball whether or not it was ever shown.
        FloatBallManager.getInstance().hide();
    }

    // 显示悬浮窗
    public static void showFloatView() {
        Log.i(TAG, "showFloatView");

        // Same guards as the customer and user-center views: the keys from initialize and a
        // non-empty token from setUserToken.
        if (appKey == null || trackKey == null) {
            SYSDK.showToast("系统参数缺失");
            return;
        }

        String token = getUserToken();
        if (token == null || token.equals("")) {
            SYSDK.showToast("请先登录");
            return;
        }

        // init runs on every show, with false as its flag. The click listener is then set again.
        FloatBallManager.getInstance().init(appContext, false);
        FloatBallManager.getInstance().showFloatView();
        FloatBallManager.getInstance().setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onFloatBallClick() {
                // serverId and roleId are read when the ball is clicked, so later setServerId and
                // setRoleId calls take effect.
                RewardDialog rewardDialog = new RewardDialog(appContext, serverId, roleId);
                rewardDialog.setCanceledOnTouchOutside(true);
                rewardDialog.show();
            }
        });
    }

    private static void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * These lifecycle hooks forward to LoginSdk. The configuration change also tells
     * CustomerDialog.
     */
    public static void onAppCreate(Application app) {
        LoginSdk.getInstance().onAppCreate(app);
    }

    public static void onAppAttachBaseContext(Application app, Context base) {
        LoginSdk.getInstance().onAppAttachBaseContext(app, base);
    }

    public static void onAppConfigurationChanged(Application app, Configuration newConfig) {
        LoginSdk.getInstance().onAppConfigurationChanged(app, newConfig);
        //客服系统
        CustomerDialog.onConfigChanged();
    }

    public static void onResume() {
        LoginSdk.getInstance().onResume();
    }

    public static void onPause() {
        LoginSdk.getInstance().onPause();
    }

    public static void onDestroy() {
        LoginSdk.getInstance().onDestroy();
    }

    /**
     * The result goes to the customer dialog, LoginSdk and the updater in turn, and each gets the
     * same codes.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        //客服系统
        CustomerDialog.handleActivityResult(requestCode, resultCode, data);
        LoginSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        DownloadUtils.getInstance().setActivityResult(requestCode, resultCode, data);
    }

    // 切换账号
    public static void logout() {
        // Delegates fully to LoginSdk, and no SDK state here is cleared.
        LoginSdk.getInstance().logout();
    }

    /**
     * Posts the caller's data to /verify/loginVerify. The same three guards return silently,
     * without calling the listener.
     */
    public static void loginVerity(JSONObject vData, final LoginVerityListener listener) {
        if (appContext == null) {
            return;
        }

        if (StringUtils.isEmpty(appKey)) {
            return;
        }

        if (instance == null) {
            return;
        }

        // A null vData sends "{}" and leaves loginType unchanged. Otherwise cpId becomes the login
        // type, and a missing cpId gives "", which getLoginType then replaces.
        if(vData == null) {
            vData = new JSONObject();
        } else {
            String cpId = vData.optString("cpId");
            setLoginType(cpId);
        }

        Map<String, String> params = new HashMap<>();
        params.put("vdata", vData.toString());
        String url = NetworkConfig.baseUrl + "/verify/loginVerify";
        new LoginVerifyTask(appContext, url, params, listener).execute();
    }

    //登录页面展示样式
    public class MainLayoutStyle {
        //默认样式
        public static final int DEFAULT = 0;
        //只有手机登录
        public static final int ONLY_PHONE = 1;
        //只有第三方登录
        public static final int ONLY_THIRD_LOGIN = 2;
        //无快速注册
        public static final int NO_EASY_REGISTER = 3;
    }
    /**
     * Compared by exact value, so an unknown style makes all three checks below return false, like
     * DEFAULT.
     */
    private static int mainLayoutStyle = MainLayoutStyle.DEFAULT;

    public static void setMainLayoutStyle(int style) {
        mainLayoutStyle = style;
    }

    public static int getMainLayoutStyle() {
        return mainLayoutStyle;
    }

    public static boolean isOnlyPhone() {
        if(mainLayoutStyle == MainLayoutStyle.ONLY_PHONE) {
            return true;
        }
        return false;
    }
    public static boolean isOnlyThirdLogin() {
        if(mainLayoutStyle == MainLayoutStyle.ONLY_THIRD_LOGIN) {
            return true;
        }
        return false;
    }
    public static boolean isNoEasyRegister() {
        if(mainLayoutStyle == MainLayoutStyle.NO_EASY_REGISTER) {
            return true;
        }
        return false;
    }

    // 最近登录的账号名保存，userId => username
    public static void setLoginedAccount(String uid, String name) {
        // A repeated uid overwrites its earlier name.
        loginedAccounts.put(uid, name);
    }

    // 获取userid对应Name
    public static String getLoginedAccount(String uid) {
        // Unknown uids and null names both give "".
        if(loginedAccounts.get(uid) == null) {
            return "";
        }
        return (String)loginedAccounts.get(uid);
    }

    // 控制接入是否需要弹隐私弹框，弹框逻辑需要业务层管理
    public static void setNeedAcceptPrivacy() {
        // There is no way to set this back to false in this class, and initialize calls this
        // method every time.
        needAcceptPrivacy = true;
    }

    // 是否需要同意隐私协议，默认false
    public static boolean isNeedAcceptPrivacy() {
        return needAcceptPrivacy;
    }

    // 隐私协议已同意
    public static void setAcceptPrivacy() {
        Log.i(TAG, "SYSDK setAcceptPrivacy!");
        // privacyState is not changed here, so statGetDeviceIds still waits for the value 2.
        privacyAccepted = true;

        // 触发各个模块
        SySdk.getInstance().setAcceptPrivacy();
    }

    // 显示隐私框
    public static void showPrivacyDialog(final PrivacyListener dialogListener) {
        // The flag is set only after every guard has passed and is never cleared, so only one
        // dialog request is made per process. A call that failed a guard can be retried.
        if (privacyDialogShowing) {
            Log.i(TAG, "showPrivacyDialog has called, ignore!");
            return;
        }

        if (appContext == null) {
            return;
        }

        // 必须先初始化
        if (StringUtils.isEmpty(appKey)) {
            Toast toast = Toast.makeText(appContext, "请先调用初始化接口~~~", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (instance == null) {
            return;
        }
        privacyDialogShowing = true;

        HashMap<String, String> params = new HashMap<String, String>();
        String url = NetworkConfig.baseUrl + "/user/privacy";
        // Needs appContext to be an Activity, because of the cast.
        new PrivacyTask((Activity) appContext, url, params, dialogListener).execute();
    }

    // 初始化后显示隐私框
    public static void showPrivacyDialogWithInit(final Activity mainAct, String pAppKey, String pTrackKey, String pShanYanAppId, String pShanyanAppKey, final PrivacyListener dialogListener) {
        // Order matters: the flag must be true during initialize so that device ids are skipped,
        // and false again before the dialog runs.
        initWithPrivacy = true;
        SYInitMiit(mainAct);
        initialize(mainAct, pAppKey, pTrackKey, pShanYanAppId, pShanyanAppKey);
        initWithPrivacy = false;

        showPrivacyDialog(dialogListener);
    }

    // 检测隐私权限是否已同意
    public static boolean isPrivacyAccepted(Activity act) {
        // Asks SyUserDialog for the stored acceptance of this activity; privacyAccepted is not
        // read.
        SyUserDialog pDialog = SyUserDialog.getInstance(act);
        if (pDialog.isAccepted(act)) {
            return true;
        }

        return false;
    }

    // 退出游戏
    public static void exitGame(Activity act) {
        if (act == null) {
            return;
        }

        // Finishes the activity first, then kills the process.
        act.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 自定义事件上传接口
    public static void customEvent(SyPayparam sParam) {
        // Returns without sending when either the event name or the event value is null.
        if (sParam.getEventName() == null || sParam.getEventValue() == null) {
            Log.i(TAG, "customEvent param null");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // getUserId can be null after initialize, so null is replaced with "".
        params.put("userId", getUserId() == null ? "" : getUserId());
        params.put("eventName", sParam.getEventName());
        params.put("eventValue", sParam.getEventValue());

        HttpRequester.send(NetworkConfig.trackingUrl + "/sdk/roleEvent", params, null);
    }

    // 是否发起注册上报
    public static void setIsRegReport(boolean value) {
        regReport = value;
    }

    public static boolean isRegReport() {
        return regReport;
    }

    // 本地持久化用户协议和隐私政策链接地址
    public static void setUserUrl(String url) {
        // Persisted through setShareInfo, so it survives restarts. The getters return "" when
        // nothing has been stored.
        setShareInfo("UserUrl", url);
    }

    public static String getUserUrl() {
        SYSDK.getShareInfo();
        return SpStore.getStringValue("UserUrl", "");
    }

    public static void setPrivacyUrl(String url) {
        setShareInfo("PrivacyUrl", url);
    }

    public static String getPrivacyUrl() {
        SYSDK.getShareInfo();
        return SpStore.getStringValue("PrivacyUrl", "");
    }

    public static void openPrivacyUrl() {
        String url = getPrivacyUrl();
        openWebUrl(url);
    }

    public static void openUserUrl() {
        String url = getUserUrl();
        openWebUrl(url);
    }

    /**
     * Opens the URL in the shared web view. On a 404, stored acceptance is cleared and the player
     * is told the link has expired.
     */
    private static void openWebUrl(final String url) {
        SyWebview pDialog = SyWebview.getInstance((Activity) appContext);
        pDialog.openUrl(url, new DialogHttpCodeListener() {
            @Override
            public void on404(SyDialog pDialog) {
                Log.i(TAG, "openPrivacyUrl openUrl on404~~~");

                SyUserDialog sdialog = SyUserDialog.getInstance((Activity) appContext);
                sdialog.clearAccepted((Activity) appContext);
                pDialog.dismiss();
                try {
                    SyUserDialog dialog = SyDialog.getUserDialog((Activity) appContext);
                    dialog.setExtraOnly();
                    String titleStr = "隐私政策";
                    // The title reads as the user agreement only when the URL equals the stored
                    // user URL; every other URL is titled as the privacy policy.
                    if (url != null && url.equals(getUserUrl())) {
                        titleStr = "用户协议";
                    }
                    dialog.setExtraStr("当前" + titleStr + "链接已失效，请重新启动游戏更新链接~");
                    dialog.setDialogAcceptText("退出");
                    dialog.setDialogRejectText("关闭");
                    dialog.onPop((Activity) appContext, new DialogExitListener() {
                        @Override
                        public void onAccept() {
                            // Choosing exit clears acceptance again and ends the process. The
                            // reject callback does nothing, and exceptions while building the
                            // dialog are swallowed.
                            SyUserDialog sdialog = SyUserDialog.getInstance((Activity) appContext);
                            sdialog.clearAccepted((Activity) appContext);
                            exitGame((Activity) appContext);
                        }

                        @Override
                        public void onReject() {
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    public static void setDebug() {
        debugFlag = true;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's ApplicationInfo; debugFlag is not involved.
     */
    public static boolean isDebug(Context pContext) {
        if (pContext.getApplicationInfo() != null) {
            if ((pContext.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                return true;
            else
                return false;
        }
        return false;
    }

    public static boolean isDebug() {
        return debugFlag;
    }

    public static void setLoginType(String type) {
        loginType = type;
    }

    /**
     * A null or empty type is replaced and stored, so later calls return "dravirel" too.
     */
    public static String getLoginType() {
        if (loginType == null || loginType.equals("")) {
            loginType = "dravirel";
        }
        return loginType;
    }

    public static void gotoBindPhone(Boolean showBar, boolean isWX, LoginVerityListener verifyCallback) {
        // The only-third-party layout forces the third-party bind mode, whatever the caller
        // passed.
        if(isOnlyThirdLogin()) {
            isWX = true;
        }
        BindPhoneDialog bindDialog = new BindPhoneDialog(appContext, idCardListener);
        bindDialog.setClosable(showBar);

        // 恢复登录用户
        SYSDK.getShareInfo();
        // Uses the login name and password getters, not the getUserName and readPassword that
        // gotoRealname uses.
        String userName = SpStore.getLoginUserName();
        SYSDK.getShareInfo();
        String pwd = SpStore.getLoginPassword();
        UserBean user = new UserBean();
        user.setUserName(userName);
        user.setPwd(pwd);

        bindDialog.setThirdParty(isWX);
        bindDialog.setVerifyListener(verifyCallback);
        bindDialog.showWithUser(user);
    }

    /**
     * Always binds in third-party mode.
     */
    public static void gotoBindPhoneThird(Boolean showBar, final LoginVerityListener verifyCallback) {
        gotoBindPhone(showBar, true, verifyCallback);
    }

    /**
     * Same checks as doLogin, but it reports the result as a boolean. It skips AgentLogManager and
     * one-key login.
     */
    private static boolean prepareCustomLogin(final LoginListener loginCallback) {
        if (appContext == null) {
            return false;
        }

        // 初始化LoginSdk
        LoginSdk.getInstance().init(appContext);

        // Stored before the checks, as in doLogin, so closeShanYan can reuse it.
        loginListener = loginCallback;

        // 检查更新
        if (DownloadUtils.getInstance().checkUpdate((Activity) appContext)) {
            Log.i(TAG, "customDoLogin need update!");
            return false;
        }

        // 检查是否需要同意隐私协议
        if (!SyUserDialog.getUserDialog((Activity) appContext).isLoginAccept((Activity) appContext)) {
            Log.i(TAG, "customDoLogin Please Accept Privacy First!");
            return false;
        }

        // 监测在doLogin前必须初始化
        if (StringUtils.isEmpty(appKey)) {
            return false;
        }

        if (instance == null) {
            return false;
        }

        // 初始化打点未发出时重发
        if (initSent == 0) {
            Log.i(TAG, "customDoLogin resend init");
            // May be the first time the init report is sent, when consent came late.
            statSDK(httpListener);
        }

        return true;
    }

    // 账号密码登录
    public static void customLogin(String username, String pwd, final LoginListener loginCallback) {
        // Unlike doLogin, a failed check calls onFailure when a callback was given.
        if (!prepareCustomLogin(loginCallback)) {
            if (loginCallback != null) {
                loginCallback.onFailure();
            }
            return;
        }

        Log.i(TAG, "customLogin start");
        // The byte argument selects the LoginDialog constructor used for custom flows; here the
        // login runs straight away without showing the normal screen.
        LoginDialog dialog = new LoginDialog(appContext, loginCallback, (byte) 0);
        dialog.loginByAccount(username, pwd);
    }

    public static void customDoGetCode(String mobile, GetCodeListener codeListener) {
        // Runs no initialize or consent checks and uses the shared LoginDialog instance.
        LoginDialog dialog = LoginDialog.getInstance(appContext);
        dialog.getVerifyCode(Consts.SmsCodeType.LOGIN, mobile, codeListener);
    }

    public static void customLoginSms(String mobile, String verifyCode, final LoginListener loginCallback) {
        if (!prepareCustomLogin(loginCallback)) {
            if (loginCallback != null) {
                loginCallback.onFailure();
            }
            return;
        }

        Log.i(TAG, "customLoginSms start");
        LoginDialog dialog = new LoginDialog(appContext, loginCallback, (byte) 0);
        dialog.loginBySms(mobile, verifyCode);
    }

    // 随机生成账号名和6位密码，用于快速注册
    public static String customGetRandAccname() {
        // The random prefix is followed by 10 random characters; customGetRandPwd gives 6
        // characters.
        return AppInfoUtils.getRandomPrefix() + AppInfoUtils.getRandomString(10);
    }

    public static String customGetRandPwd() {
        return AppInfoUtils.getRandomString(6);
    }

    public static void customLoginEasyReg(String newName, String newPwd, final LoginListener loginCallback) {
        if (!prepareCustomLogin(loginCallback)) {
            if (loginCallback != null) {
                loginCallback.onFailure();
            }
            return;
        }

        // Stored in Consts before registering.
        Consts.easyRegName = newName;
        LoginDialog dialog = new LoginDialog(appContext, loginCallback, (byte) 0);
        dialog.easyRegister(newName, newPwd);
    }

    // 直接拉起快速注册
    public static void customLoginEasyReg(final LoginListener loginCallback) {
        String username = customGetRandAccname();
        String pwd = customGetRandPwd();

        customLoginEasyReg(username, pwd, loginCallback);
    }

    /**
     * Wraps the caller's listener. Success reports the login and passes the user on, while cancel,
     * failure, registration and real-name completion all end in onNologin.
     */
    public static void customAutoLogin(final AutoLoginListener autoLoginListener) {
        // 恢复登录用户
        SYSDK.getShareInfo();
        // Read before the branch, and used only when LoginSdk cannot auto-login.
        String userName = SpStore.getUserName();
        String pwd = SpStore.readPassword(SpStore.defaultValue);

        LoginListener mainLoginListener = new LoginListener() {
            @Override
            public void onCancel() {
                super.onCancel();
                Log.i(TAG, "customAutoLogin onCancel111");

                if(autoLoginListener != null) {
                    autoLoginListener.onNologin();
                }
            }

            // A registration that ends here also sends a "register" custom event.
            @Override
            public void onRegisterFinish(){
                super.onRegisterFinish();
                Log.i(TAG, "customAutoLogin onRegisterFinish");

                //注册埋点
                SyPayparam param = new SyPayparam();
                param.setEventName("register");
                param.setEventValue("1");
                SYSDK.customEvent(param);

                if(autoLoginListener != null) {
                    autoLoginListener.onNologin();
                }
            }

            @Override
            public void onRealNameFinish(){
                super.onRealNameFinish();
                Log.i(TAG, "customAutoLogin onRealNameFinish");

                //实名认证埋点
                SyPayparam param = new SyPayparam();
                param.setEventName("realname");
                param.setEventValue("1");
                SYSDK.customEvent(param);

                if(autoLoginListener != null) {
                    autoLoginListener.onNologin();
                }
            }

            @Override
            public void onFailure(){
                super.onFailure();
                Log.i(TAG, "customAutoLogin MainDialog onFailure");

                if(autoLoginListener != null) {
                    autoLoginListener.onNologin();
                }
            }

            @Override
            public void onSuccess(UserBean user) {
                super.onSuccess(user);

                // Tracks the login by uid before the caller is told.
                loginTrack(user.getUid());
                // The token is logged only after setDebug has been called.
                if(isDebug()) {
                    Log.i(TAG, "customAutoLogin MainDialog onSuccess uid=" + user.getUid() + ";username=" + user.getUserName());
                    Log.i(TAG, "customAutoLogin token:" + user.getToken());
                }

                if(autoLoginListener != null) {
                    autoLoginListener.onSuccess(user);
                }
            }
        };

        // LoginSdk's own auto-login comes first. Saved credentials are the fallback.
        if(LoginSdk.getInstance().canAutoLogin()) {
            LoginSdk.getInstance().doAutoLogin(appContext, mainLoginListener);
        } else {
            // No saved username: no login is tried.
            if (userName.equals(SpStore.defaultValue)) {
                Log.e(TAG, "customAutoLogin username equals 0");
                if(autoLoginListener != null) {
                    autoLoginListener.onNologin();
                }
            } else if (!userName.equals(SpStore.defaultValue) && !pwd.equals(SpStore.defaultValue)) {
                Log.e(TAG, "username equals !=0");
                // Saved name and password: logs in through customLogin with the wrapping listener,
                // so its failures also end in onNologin.
                SYSDK.customLogin(userName, pwd, mainLoginListener);
            } else {
                // Saved name without a password is also treated as no login.
                Log.e(TAG, "customAutoLogin username equals ==0");
                if(autoLoginListener != null) {
                    autoLoginListener.onNologin();
                }
            }
        }
    }

    /**
     * Joins the names of plugins whose icon is shown, in map iteration order. Example: two visible
     * plugins give "a,b", and none gives "".
     */
    public static String customThirdLogin() {
        Map<String, String> allPlugins = User.getInstance().getPluginAll();
        if(allPlugins == null) {
            return "";
        }

        StringBuilder thirdLoginStr = new StringBuilder();
        for(Map.Entry<String, String> entry : allPlugins.entrySet()) {
            if(User.getInstance().isShowIcon(entry.getKey())) {
                thirdLoginStr.append(entry.getKey());
                thirdLoginStr.append(",");
            }
        }
        // Drops the trailing comma that the loop leaves after the last name.
        if(thirdLoginStr.length() > 0) {
            // 删除最后一个逗号
            thirdLoginStr.deleteCharAt(thirdLoginStr.length() - 1);
        }
        return thirdLoginStr.toString();
    }

    /**
     * Sets the listener on LoginSdk before starting, so the result reaches the caller. No
     * initialize or consent checks run here.
     */
    public static void customDoThirdLogin(String pluginName, final LoginListener loginCallback) {
        LoginSdk.getInstance().setLoginListener(loginCallback);

        LoginSdk.getInstance().doClickIconLogin(pluginName);
    }

    // 取上次登录账户名
    public static String customGetLoginAccount() {
        // 取上次保存的用户名
        SYSDK.getShareInfo();
        // The default value means nothing was saved, and then "" is returned.
        String accname = SpStore.getUserName();

        if (accname != null && !accname.equals(SpStore.defaultValue)) {
            return accname;
        }

        return "";
    }

    // 取上次登录密码
    public static String customGetLoginPwd() {
        // 取上次保存的密码
        SYSDK.getShareInfo();
        // Same rule for the saved password: the default value becomes "".
        String pwd = SpStore.readPassword(SpStore.defaultValue);

        if (pwd != null && !pwd.equals(SpStore.defaultValue)) {
            return pwd;
        }

        return "";
    }

    /**
     * The asynchronous form: all keys go to ExtraDataApi with the listener.
     */
    public static void getExtraData(String methodKey, JSONObject params, ExtraListener listener) {
        ExtraDataApi.customExtraData(methodKey, params, listener);
    }

    /**
     * The synchronous form answers four keys directly. Any other key that ExtraDataApi supports
     * gives "1" as a flag, and everything else gives "".
     */
    public static String getExtraData(String methodKey, JSONObject params) {
        if (methodKey == null) {
            return "";
        }

        if (params == null) {
            params = new JSONObject();
        }

        // Example: params without "uid" give "" from optString, and that lookup gives "".
        if (methodKey.equals("GetUserAccount")) {
            String userId = params.optString("uid");
            return SYSDK.getLoginedAccount(userId);
        } else if (methodKey.equals("SyPhoneGet")) {
            // getLoginUser never returns null, and a null mobile is turned into "".
            UserBean user = SYSDK.getLoginUser();
            String mobile = user.getMobile();
            if (mobile == null) {
                mobile = "";
            }

            return mobile;
        } else if (methodKey.equals("GetPrivacyUrl")) {
            return SYSDK.getPrivacyUrl();
        } else if (methodKey.equals("GetUserUrl")) {
            return SYSDK.getUserUrl();
        } else if (ExtraDataApi.isSupportedMethod(methodKey)) {
            return "1";
        }

        return "";
    }

    /**
     * The params argument is ignored; only the method name is checked.
     */
    public static boolean isSupport(String methodName) {
        return isSupport(methodName, null);
    }

    public static boolean isSupport(String methodName, JSONObject params) {
        return ExtraDataApi.isSupportedMethod(methodName);
    }

    /**
     * Lazily creates and keeps an empty user, so later calls return the same object.
     */
    public static UserBean getLoginUser() {
        if (loginUser == null) {
            loginUser = new UserBean();
            loginUser.setMobile("");
        }

        return loginUser;
    }

    // 隐藏悬浮窗
    public static void hideCustomerFloatView() {
        Log.i(TAG, "hideCustomerFloatView~~");

        // 取消悬浮窗
        CustomerFloatBallManager.getInstance().hide();
    }

    // 显示客服页面
    public static void showCustomerView() {
        Log.i(TAG, "showCustomerView~~");

        // Same key and token guards as showFloatView. Each failure shows a toast and returns.
        if (appKey == null || trackKey == null) {
            SYSDK.showToast("系统参数缺失");
            return;
        }

        String token = getUserToken();
        if (token == null || token.equals("")) {
            SYSDK.showToast("请先登录");
            return;
        }

        // Opened with the current server and role ids.
        CustomerDialog customerDialog = new CustomerDialog(appContext, serverId, roleId);
        customerDialog.show();
    }

    // 显示客服悬浮窗
    public static void showCustomerFloatView() {
        Log.i(TAG, "showCustomerFloatView~~");

        if (appKey == null || trackKey == null) {
            SYSDK.showToast("系统参数缺失");
            return;
        }

        String token = getUserToken();
        if (token == null || token.equals("")) {
            SYSDK.showToast("请先登录");
            return;
        }

        // Each click goes back through showCustomerView, so the guards run again then.
        CustomerFloatBallManager.getInstance().init(appContext);
        CustomerFloatBallManager.getInstance().showFloatView();
        CustomerFloatBallManager.getInstance().setOnFloatBallClickListener(new CustomerFloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onFloatBallClick() {
                showCustomerView();
            }
        });
    }

    public static void showUserCenter() {
        Log.i(TAG, "showUserCenter~~");
        // Same guards, then the user center opens with the current server and role ids.
        if (appKey == null || trackKey == null) {
            SYSDK.showToast("系统参数缺失");
            return;
        }
        String token = getUserToken();
        if (token == null || token.equals("")) {
            SYSDK.showToast("请先登录");
            return;
        }

        UserCenterDialog userCenterDialog = new UserCenterDialog(appContext, serverId, roleId);
        userCenterDialog.show();
    }

    //保存媒体文件
    public static void saveMediaFile(String pName, String pMediaUrl, SaveListener pListener) {
        //Context need Activity instance
        AppInfoUtils.saveMedia((Activity) appContext, pName, pMediaUrl, pListener);
    }
}
