/*
 * Drives third-party and phone login for a host app through one shared instance. The host first
 * calls init with its Activity, which hands it to the User plugin registry; initView or
 * initViewForThird then fills a login dialog with one touchable icon for each plugin that User
 * reports as shown. Touching an icon posts doClickIconLogin to the main thread, which either opens
 * the phone dialog or records the plugin keyword and asks User to log in. loginVerify takes a
 * login result as JSON, shows a progress dialog, verifies it through SYSDK and notifies the
 * listeners. The verified plugin id and a success flag are kept in SYSDK shared info so
 * canAutoLogin and doAutoLogin can repeat the last login, and the host forwards its Activity
 * lifecycle events so registered IActivityCallback objects receive them.
 */
package com.lanvivia.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.BaseDialog;
import com.lanvivia.dialog.LoggingInDialog;
import com.lanvivia.dialog.PhoneLoginDialog;
import com.lanvivia.dialog.ThirdLoginDialog;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.login.listener.ThirdLoginListener;
import com.lanvivia.login.plugin.User;
import com.lanvivia.login.utils.SdkUtils;
import com.lanvivia.util2.ResourceIds;
import com.lanvivia.util2.SpStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方登录入口SDK
 *
 */
public class LoginSdk {
    /**
     * Created lazily by getInstance; every caller works on the state held below.
     */
    private static LoginSdk loginSdk;
    /**
     * Receives the final login outcome. It is set by initView, initViewForThird, setLoginListener
     * or doAutoLogin, and read by the phone dialog, by failed plugin logins and by loginVerify.
     */
    private LoginListener mLoginListener;
    /**
     * Last dialog passed to initView or initViewForThird; loginVerify shows its progress dialog
     * through this one only when it is non-null.
     */
    private BaseDialog mLoginDialog;//登录主界面
    /**
     * Extra success listeners that loginVerify notifies after mLoginListener; the list is created
     * on the first setThirdLoginListener call.
     */
    private List thirdLoginListeners;
    /**
     * Bound to the main looper, so runOnMainThread can run work on the UI thread from any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Activity from the latest init; it opens the phone dialog, builds the progress and failure
     * dialogs and is finished by exit.
     */
    private Activity activity;
    /**
     * Lifecycle receivers for the current activity, kept in registration order and emptied
     * whenever init switches to a different activity.
     */
    private List activityCallbacks = new ArrayList(1);
    /**
     * Keywords whose long icons initViewForThird built, each stored as both key and value; null
     * until the first such icon.
     */
    private Map<String, String> allShowThirdLoginMap;
    /**
     * Keyword of the plugin whose login doClickIconLogin last started; empty until then.
     */
    private String currentClickSdk = "";
    /**
     * Phone entry icon from initViewForThird; doAutoLogin opens the saved phone login only once
     * this exists.
     */
    private ImageView loginPhoneEntry;
    /**
     * Static, so every caller shares one list of dialogs that closeDialog later dismisses and
     * removes.
     */
    private static ArrayList<Dialog> globalOtherDialogs;
    /**
     * Stops checkIsDebug from opening a second notice while one is still showing.
     */
    private boolean isShowingTestDialog = false;
    public static LoginSdk getInstance() {
        if (loginSdk == null) {
            loginSdk = new LoginSdk();
        }
        return loginSdk;
    }

    /**
     * 登录SDK初始化
     *
     * @param context 必须是Activity
     */

    public void init(Context context){

        // A Context that is not an Activity throws ClassCastException here, because the cast sits
        // outside any try.
        init((Activity) context);
    }
    /**
     * Stores the host activity and initialises the User plugins with it. A null activity is logged
     * and ignored.
     */
    @SuppressLint("NewApi")
    public void init(Activity act) {
        if(act == null) {
            Log.i("SYSDK", "~~LoginSdk init activity is null");
            return;
        }
        // A repeat call with the same activity is ignored. A different activity replaces the
        // stored one, drops the callbacks bound to the old one and initialises the plugins again.
        if(activity != null && activity == act){
            Log.i("SYSDK", "~~LoginSdk init activity="+act+" repeat");
            return;
        }
        activity = act;
        activityCallbacks.clear();
        Log.i("SYSDK", "~~LoginSdk init activity="+act);
        // Plugin set-up failures are only printed, so init returns normally and the new activity
        // stays stored.
        try {
            User.getInstance().init(act);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 退出当前登录账号
     */
    public void logout() {

        // The plugin logout runs first. If it fails, the failure is printed and setNoAutoLogin
        // still runs, so the saved auto-login state is cleared in every case.
        try {
            User.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setNoAutoLogin();
    }

    /**
     * Shows an alert when the SDK server host starts with 192.168., a private IPv4 range; for any
     * other host it does nothing.
     */
    private void checkIsDebug(Context context) {
        String url = NetworkConfig.sdkUrl;
        String host = SdkUtils.getHost(url);
        if(host.startsWith("192.168.")) {
            if(isShowingTestDialog) {
                Log.i("SYSDK","checkIsDebug current has showing dialog, ignore show~~~");
                return;
            }
            isShowingTestDialog = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("");

            builder.setMessage("当前为内网测试环境，正式打包需改为正式环境，requestUrl="+url);

            builder.setCancelable(true);

            // Pressing this button clears the flag, so a later call may show the notice again.
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isShowingTestDialog = false;
                    Log.i("SYSDK","checkIsDebug close showing dialog~~~");
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Finds the dialog's icon rows by resource name. The three newer ids are tried first, and the
     * three older ids only when none of the newer ones exist, so rows from both sets are never
     * mixed. Ids with no view are skipped. An exception ends the search and returns the rows found
     * so far, which may be none.
     */
    private ArrayList<LinearLayout> getThirdLoginContainers(BaseDialog baseDialog, Context context) {
        ArrayList<LinearLayout> containers = new ArrayList<>();
        try {
            String [] resIds = {
                    "dravirel_main2_login_item_normal",
                    "dravirel_main2_login_item_easy",
                    "dravirel_main2_login_item_phone",
            };
            LinearLayout linearLayout = null;
            for(int i = 0; i < resIds.length; i++){
                linearLayout = (LinearLayout)baseDialog.findViewById(ResourceIds.getViewId(context, resIds[i]));
                if(linearLayout != null) {
                    containers.add(linearLayout);
                }
            }
            if(containers.size() == 0) {
                Log.i("SYSDK","LoginSdk getThirdLoginContainers try use old~~");
                resIds = new String[]{
                        "dravirel_main_login_item",
                        "dravirel_main_login_item2",
                        "dravirel_main_login_item3",
                };
                for (int i = 0; i < resIds.length; i++) {
                    linearLayout = (LinearLayout) baseDialog.findViewById(ResourceIds.getViewId(context, resIds[i]));
                    if (linearLayout != null) {
                        containers.add(linearLayout);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("SYSDK","LoginSdk getThirdLoginContainers Exception: "+e);
        }
        return containers;
    }
    /*******
     *
     * 初始化登录界面中第三方登录图标
     */
    public void initView(BaseDialog loginDialog, Context applicationContext, LoginListener l) {
        // Registers the dialog for closeDialog and checks the server host, then fills every icon
        // row with one icon per shown plugin.
        mLoginDialog = loginDialog;
        addCloseDialog(mLoginDialog);
        checkIsDebug(applicationContext);
        ArrayList<LinearLayout> linearLayouArr = getThirdLoginContainers(loginDialog, applicationContext);

        // With no row there is nothing to fill, and the method returns before storing the
        // listener, so mLoginListener keeps its earlier value.
        if(linearLayouArr == null || linearLayouArr.size() == 0) {
            Log.i("SYSDK","LoginSdk initView(ThirdLogin) no found login view~~");
            return;
        }
        loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_login_item2"));
        loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_login_item3"));

        // All icons share this one LayoutParams with 16 px side margins. Its width is taken from
        // the first row's height, so each icon is as wide as a row is tall: a height of 120 gives
        // width 120. WRAP_CONTENT and MATCH_PARENT heights are negative, and then the width stays
        // WRAP_CONTENT.
        int loginIconHeight = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(16, 0, 16, 0);
        int loginItemNum = 0;
        String keyword = "";
        Map supportMap = User.getInstance().getPluginAll();
        for (Iterator<Map.Entry<String, String>> it = supportMap.entrySet().iterator(); it
                .hasNext();) {
            Map.Entry<String, String> entry = it.next();
            keyword = entry.getKey();
            try {
                boolean enableIcon = User.getInstance().isShowIcon(keyword);
                if(!enableIcon) {
                    Log.i("SYSDK", "getLoginItemImageView before isShowIcon="+enableIcon);
                    continue;
                }
                // Each row gets its own ImageView for the same keyword, so a plugin appears once
                // in every row.
                for(LinearLayout layout : linearLayouArr) {
                    if(loginIconHeight == 0) {
                        loginIconHeight = layout.getLayoutParams().height;
                        if(loginIconHeight > 0) {
                            lp.width = loginIconHeight;
                        }
                    }
                    // getLoginItemImageView throws when the plugin has no sylogin_ drawable. The
                    // catch below then skips the rest of that keyword's rows, and the keyword is
                    // not counted.
                    layout.addView(getLoginItemImageView(applicationContext, lp, keyword));
                }
                loginItemNum++;
            } catch (Exception e) {
                Log.i("SYSDK","getLoginItemImageView " + keyword + " has some error=" + e.toString());
            }
        }


        // When no icon was added, the rows' parent containers are hidden and the listed text views
        // are resized to the pixel size of the register text. A size of 0 means that size could
        // not be read, and the texts are left as they are.
        if(loginItemNum == 0){
            Log.i("SYSDK","getLoginItemImageView loginItemNum="+loginItemNum);
            try {
                for(LinearLayout layout : linearLayouArr) {
                    ((LinearLayout)layout.getParent()).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.i("SYSDK","try set parent container setVisibility=GONE Exception="+e.toString());
            }
            float fontSize = getFontSize(loginDialog, applicationContext);
            if(fontSize > 0) {
                ((TextView)loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_register_sms"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                ((TextView)loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_register_sms_reg"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                ((TextView)loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_register_login"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                ((TextView)loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_login_bind_phone"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                ((TextView)loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_login_sms_reg"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                ((TextView)loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_login_register"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
        } else {
            try {
                for(LinearLayout layout : linearLayouArr) {
                    ((LinearLayout)layout.getParent()).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.i("SYSDK","try set parent container setVisibility=VISIBLE Exception="+e.toString());
            }
        }
        mLoginListener = l;
    }

    /**
     * Builds one vertical list of long icons in three steps: a first pass counts the plugins User
     * shows, a second pass builds their icons with margins set by position, and the phone entry is
     * appended last. getRealMetrics needs API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void initViewForThird(ThirdLoginDialog loginDialog, Context applicationContext, LoginListener l) {
        mLoginDialog = loginDialog;
        addCloseDialog(mLoginDialog);
        checkIsDebug(applicationContext);
        LinearLayout thirdLoginContainer = (LinearLayout)loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_third_login_item"));

        if(thirdLoginContainer == null) {
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Map<String, String> supportMap = User.getInstance().getPluginAll();
        Iterator<Map.Entry<String, String>> iterator = supportMap.entrySet().iterator();
        int loginItemNum = 0;
        String keyword = "";
        List<ImageView> addImgViewList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            keyword = entry.getKey();
            try {
                boolean enableIcon = User.getInstance().isShowIcon(keyword);
                if(!enableIcon) {
                    Log.i("SYSDK", "getLoginItemImageView before isShowIcon="+enableIcon);
                    continue;
                }
                // Counted only when isShowIcon returns true; if isShowIcon throws, that keyword is
                // not counted.
                loginItemNum++;
            } catch (Exception e) {
                Log.i("SYSDK","getLoginItemImageView " + keyword + " has some error=" + e.toString());
            }
        }
        int marginTop = 0;
        int marginBottom = 0;
        int currentLoginItemNum = 0;
        if(loginItemNum > 0) {
            int listViewMaxWidth = 0;
            int listViewMaxHeight = 0;
            try {
                // Reading the window manager needs an Activity context. With any other context the
                // cast fails, and the catch falls back to width 750 and a bottom gap of 0.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)applicationContext).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                listViewMaxWidth = dm.widthPixels;
                listViewMaxHeight = dm.heightPixels;
                // The icon max width is 75% of the real screen width, capped at 750 px. A 1080 px
                // screen gives 810, which is capped to 750; a 720 px screen gives 540. A width of
                // 0 uses 750.
                int scaledSize = 750;
                if(listViewMaxWidth > 0) {
                    scaledSize = (int)(((double)listViewMaxWidth)*0.75);
                    if(scaledSize != 0) {
                        if(scaledSize < 750) {
                            listViewMaxWidth = scaledSize;
                        } else {
                            listViewMaxWidth = 750;
                        }
                    }
                } else {
                    listViewMaxWidth = 750;
                }
                // The last icon's bottom gap is 3% of the real screen height, truncated, so 2340
                // gives 70. A result of 0 or less gives 0.
                if(listViewMaxHeight > 0) {
                    scaledSize = (int)(((double)listViewMaxHeight)*0.03);
                    if(scaledSize > 0) {
                        listViewMaxHeight = scaledSize;
                    } else {
                        listViewMaxHeight = 0;
                    }
                } else {
                    listViewMaxHeight = 0;
                }
            } catch(Exception e){
                listViewMaxWidth = 750;
                listViewMaxHeight = 0;
            }
            for (Iterator<Map.Entry<String, String>> it = supportMap.entrySet().iterator(); it
                    .hasNext();) {
                Map.Entry<String, String> entry = it.next();
                keyword = entry.getKey();
                try {
                    boolean enableIcon = User.getInstance().isShowIcon(keyword);
                    if(!enableIcon) {
                        Log.i("SYSDK", "getLoginItemImageView before isShowIcon="+enableIcon);
                        continue;
                    }
                    currentLoginItemNum++;
                    // Margins depend on position among the shown icons: the first gets 60 top and
                    // 30 bottom, and middle ones get 30 and 30. With three icons, the first is
                    // 60/30 and the second 30/30.
                    if(loginItemNum == 1) {
                        marginTop = 60;
                        marginBottom = 60;
                    } else if(currentLoginItemNum >= loginItemNum) {
                        marginTop = 30;
                        marginBottom = 60;
                    } else if(currentLoginItemNum == 1) {
                        marginTop = 60;
                        marginBottom = 30;
                    } else {
                        marginTop = 30;
                        marginBottom = 30;
                    }
                    LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The last icon, including a lone one, does not use the margins chosen above
                    // and gets only the screen-based bottom gap.
                    if(currentLoginItemNum == loginItemNum) {
                        itemLp.setMargins(0,0,0,listViewMaxHeight);
                    } else {
                        itemLp.setMargins(0,marginTop,0,marginBottom);
                    }

                    ImageView loginItemImageView = getLoginItemImageView(applicationContext, itemLp, keyword, "_long");
                    loginItemImageView.setMaxWidth(listViewMaxWidth);

                    addImgViewList.add(loginItemImageView);

                    // Only keywords whose icon was actually built are recorded. The map lives
                    // across calls and keeps keywords from earlier calls.
                    if(allShowThirdLoginMap == null) {
                        allShowThirdLoginMap = new HashMap<String, String>();
                    }
                    if(allShowThirdLoginMap.get(keyword) == null) {
                        allShowThirdLoginMap.put(keyword, keyword);
                    }
                } catch (Exception e) {
                    Log.i("SYSDK","getLoginItemImageView " + keyword + " has some error=" + e.toString());
                }
            }
        }

        // Visibility is switched on the main thread 250 ms later, separately from the addView
        // calls posted below.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    thirdLoginContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.i("SYSDK","try set parent container setVisibility=VISIBLE Exception="+e.toString());
                }
            }
        }, 250);

        mLoginListener = l;
        LinearLayout.LayoutParams phoneLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 手机获取优先级最低，添加到最后一个
        try {
            // The phone icon is built by the same builder under keyword phone, so touching it
            // opens the phone dialog. It is built even when no plugin icon is shown. If it has no
            // drawable, loginPhoneEntry keeps its earlier value.
            loginPhoneEntry = getLoginItemImageView(applicationContext, phoneLp, "phone", "_long");
            loginPhoneEntry.setMaxWidth(750);
            addImgViewList.add(loginPhoneEntry);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SYSDK","getLoginItemImageView phone Exception="+e);
        }

        if(addImgViewList.size() > 0) {
            // The views are added in a runnable posted to the container, in list order, so the
            // phone entry ends up last.
            thirdLoginContainer.post(new Runnable() {
                @Override
                public void run() {

                    for (Iterator<ImageView> it = addImgViewList.iterator(); it
                            .hasNext();) {
                        thirdLoginContainer.addView(it.next());
                    }
                }
            });
        }
    }

    /**
     * Opens the phone login dialog, which reports to mLoginListener. With no listener, nothing is
     * shown.
     */
    private void showPhoneDialogAndLogin(Context context) {
        if(mLoginListener == null) {
            Log.i("SYSDK","doPhoneLogin but mLoginListener is null~~");
            return;
        }
        PhoneLoginDialog phoneDialog = new PhoneLoginDialog(context, mLoginListener);
        phoneDialog.show();
    }

    /**
     * Returns the live map rather than a copy; it is null until initViewForThird builds its first
     * plugin icon.
     */
    public Map<String, String> getShowThirdLoginMap() {
        return allShowThirdLoginMap;
    }

    /**
     * Reads the pixel text size of the first register text. If that view is missing, the call
     * throws and the second id is tried; if both fail, the result is 0.
     */
    private float getFontSize(BaseDialog loginDialog, Context applicationContext) {
        float fontSize = 0;
        try {
            TextView tv = (TextView) loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_sms_register"));
            fontSize = tv.getTextSize();
        } catch (Exception e) {
            Log.i("SYSDK","try getFontSize from TextView id=dravirel_main_sms_register Exception="+e.toString());
            try {
                TextView tv = (TextView) loginDialog.findViewById(ResourceIds.getViewId(applicationContext, "dravirel_main_sms_sms_reg"));
                fontSize = tv.getTextSize();
            } catch (Exception e2) {
                Log.i("SYSDK","try getFontSize from TextView id=dravirel_main_sms_sms_reg Exception="+e2.toString());
            }
        }
        return fontSize;
    }

    /**
     * Uses the short drawable, whose name has no suffix.
     */
    public ImageView getLoginItemImageView(Context applicationContext, LinearLayout.LayoutParams lp, String keyword) throws Exception {
        return getLoginItemImageView(applicationContext, lp, keyword, "");
    }

    /**
     * Returns a touchable icon tagged with its keyword. It throws when no drawable named sylogin_
     * plus keyword plus suffix exists, so callers must catch.
     */
    public ImageView getLoginItemImageView(Context applicationContext, LinearLayout.LayoutParams lp, String keyword, String addResSuffix) throws Exception {
        ImageView loginItemImageView = null;
        int iconResId = getLoginIconResId(applicationContext, keyword, addResSuffix);
        if (iconResId != 0) {
            loginItemImageView = new ImageView(applicationContext);
            loginItemImageView.setLayoutParams(lp);
            loginItemImageView.setImageDrawable(applicationContext.getResources().getDrawable(iconResId));
            loginItemImageView.setAdjustViewBounds(true);
            loginItemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loginItemImageView.setTag(keyword);
            // Login starts on touch down, not on click. Returning true consumes every event, so
            // the view never gets a separate click.
            loginItemImageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The keyword is read from the view's tag when the runnable
                                    // runs, so the tag decides which login starts.
                                    LoginSdk.this.doClickIconLogin((String) v
                                            .getTag());
                                }
                            });

                            break;
                        }

                        default:
                            break;
                    }
                    return true;
                }
            });
        } else {
            throw new Exception("getLoginIconResId keyword="+keyword+" not found icon resource");
        }
        return loginItemImageView;
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    /**
     * Routes a keyword. phone opens the phone dialog on the stored activity; any other keyword
     * must be a key of the User plugin map, and otherwise the call is logged and ignored.
     */
    public void doClickIconLogin(String type) {
        if(type != null && type.equals("phone")) {
            showPhoneDialogAndLogin(activity);
            return;
        }
        if(SYSDK.isDebug()) Log.i("SYSDK","doClickIconLogin keyword="+type);

        Map supportMap = User.getInstance().getPluginAll();
        if(supportMap == null) {
            Log.i("SYSDK","doClickIconLogin keyword="+type+" not found");
            return;
        }
        if(supportMap.get(type) == null) {
            Log.i("SYSDK","doClickIconLogin keyword="+type+" not found2");
            return;
        }
        // currentClickSdk is recorded only after the keyword is validated, and before login is
        // called. An exception from login is a failed login.
        this.currentClickSdk = type;
        try {
            User.getInstance().login(type);
        } catch (Exception e) {
            Log.i("SYSDK","doClickIconLogin keyword="+type+" Exception: "+e);
            if(mLoginListener != null) {
                mLoginListener.onFailure();
            }
        }
    }
    /**
     * Builds the drawable name: keyword demo with suffix _long gives sylogin_demo_long, and an
     * empty or null suffix gives sylogin_demo. Returns 0 when the lookup throws.
     */
    public int getLoginIconResId(Context applicationContext, String keyword, String addResSuffix) {
        try {
            String icId = "sylogin_"+keyword;
            if(addResSuffix != null && !addResSuffix.equals("")) {
                icId += addResSuffix;
            }
            return ResourceIds.getDrawableId(applicationContext, icId);
        } catch (Exception e) {
            Log.i("SYSDK","getLoginIconResId keyword="+keyword+" not found icon");
        }

        return 0;
    }

    /**
     * Empty until doClickIconLogin accepts a plugin keyword; a phone click does not change it.
     */
    public String getClickSdkName() {
        return this.currentClickSdk;
    }

    /**
     * Stores the plugin id being verified and resets the success flag to 0, so each new attempt
     * turns off third-party auto-login until loginVerify succeeds.
     */
    private void setLoginVerifyType(String cpId) {
        SYSDK.setShareInfo("loginVerityCpId", cpId);
        setLoginVerifyResult(false);
    }

    /**
     * Reads back the id under the same key setLoginVerifyType writes; the result is empty when
     * none was stored.
     */
    private String getLoginVerifyType() {
        SYSDK.getShareInfo();
        return SpStore.getStringValue("loginVerityCpId", "");
    }

    /**
     * Stored as the string 1 or 0, not as a boolean.
     */
    private void setLoginVerifyResult(boolean result) {
        String saveResult = "1";
        if(!result) {
            saveResult = "0";
        }
        SYSDK.setShareInfo("loginVerityResult", saveResult);
    }

    /**
     * Only a stored 1 counts as true; a missing value or any other string gives false.
     */
    private boolean getLoginVerifyResult() {
        SYSDK.getShareInfo();
        String saveResult = SpStore.getStringValue("loginVerityResult", SpStore.defaultValue);
        if(saveResult != null && saveResult.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Turns off both auto-login paths. It clears the third-party success flag, leaving the stored
     * id in place, and clears the saved phone login.
     */
    public void setNoAutoLogin() {
        Log.i("SYSDK","LoginSdk setNoAutoLogin");
        setLoginVerifyResult(false);
        PhoneLoginDialog.clearPhoneLogin();
    }

    /**
     * True only when a non-empty plugin id is stored and its last verification succeeded.
     */
    private boolean canAutoLoginThird() {
        String loginType = getLoginVerifyType();
        if(loginType != null && !loginType.equals("")) {
            if(getLoginVerifyResult()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Third-party state is checked before the saved phone login; either one is enough.
     */
    public boolean canAutoLogin() {
        if(canAutoLoginThird()) {
            return true;
        }
        if(PhoneLoginDialog.hasSavedPhoneLogin()) {
            return true;
        }
        return false;
    }

    /**
     * APP里想要调用自动登录时，先使用canAutoLogin方法确认有的话再调用下面的自动登录
     */
    public void doAutoLogin(Context contextInfo, LoginListener l) {
        if(!canAutoLogin()) {
            return;
        }
        // Third-party login is tried first when both are possible. It replays doClickIconLogin
        // with the stored id, which must still be a key of the plugin map.
        if(canAutoLoginThird()) {
            LoginSdk.this.setLoginListener(l);
            String loginType = getLoginVerifyType();
            Log.i("SYSDK","LoginSdk doAutoLogin, cpId="+loginType);
            LoginSdk.this.doClickIconLogin(loginType);
            return;
        }
        // The phone path needs loginPhoneEntry, which only initViewForThird sets, and opens the
        // dialog on the stored activity after 50 ms. The listener l is not stored on this path, so
        // the phone dialog reports to mLoginListener.
        if(loginPhoneEntry != null && PhoneLoginDialog.hasSavedPhoneLogin()) {
            Log.i("SYSDK","LoginSdk doAutoLogin phone~~");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPhoneDialogAndLogin(LoginSdk.this.activity);
                }
            }, 50);
        }
    }

    /**
     * Appends without checking for duplicates, so a dialog registered twice is listed twice. The
     * list is created on first use.
     */
    public static void addCloseDialog(Dialog dialog) {
        if(globalOtherDialogs == null) {
            globalOtherDialogs = new ArrayList<>();
        }
        globalOtherDialogs.add(dialog);
    }

    /**
     * Dismisses each registered dialog's current child and then the dialog, and removes it from
     * the list. Every entry is cast to BaseDialog. Any exception ends the loop silently and leaves
     * the remaining dialogs registered.
     */
    public void closeDialog() {
        try {
            if(globalOtherDialogs != null) {
                for (Iterator<Dialog> it = globalOtherDialogs.iterator(); it.hasNext();) {
                    BaseDialog dialog = (BaseDialog)it.next();
                    if(dialog != null){
                        dialog.dismissCurrentDialog();
                        dialog.dismiss();
                        it.remove();
                    }
                }
            }
        } catch(Exception e) {

        }
    }

    /**
     * Dismisses only the child each registered dialog holds, such as the LoggingInDialog set in
     * loginVerify. The dialogs stay shown and registered.
     */
    public void closeProgressDialog() {
        try {
            if(globalOtherDialogs != null) {
                for (Dialog dialog : globalOtherDialogs) {
                    BaseDialog baseDialog = (BaseDialog)dialog;
                    if(baseDialog != null){
                        baseDialog.dismissCurrentDialog();
                    }
                }
            }
        } catch(Exception e) {

        }
    }

    /**
     * Marks the request as third-party with thirdLogin set to 1 before it is verified.
     */
    public void loginVerify(JSONObject jsonObject){
        try{
            jsonObject.put("thirdLogin",1);
            if(mLoginDialog != null) {
                mLoginDialog.setCurrentDialog(new LoggingInDialog(activity)).show();
            }
            // optString gives an empty string when cpId is missing; storing that empty id turns
            // off third-party auto-login.
            final String cpId = jsonObject.optString("cpId");
            setLoginVerifyType(cpId);
            if(SYSDK.isDebug()) Log.i("SYSDK", "loginVerify params = "+jsonObject);
            if(SYSDK.isDebug()) Log.i("SYSDK", "loginSdk loginVerify cpId = "+cpId);
            // On failure a non-cancelable alert shows the server message, and its only button ends
            // the app through exit.
            SYSDK.loginVerity(jsonObject, new LoginVerityListener(){
                @Override
                public void onFailure(String code, String msg) {
                    super.onFailure(code, msg);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("温馨提示");
                    builder.setMessage(msg);
                    builder.setCancelable(false);

                    builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exit(activity);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onSuccess(UserBean userBean) {
                    super.onSuccess(userBean);
                    // The success flag is stored before any listener runs, so canAutoLogin already
                    // returns true inside the callbacks.
                    setLoginVerifyResult(true);
                    // Third-party listeners are notified only when mLoginListener is set, and only
                    // after it.
                    if(mLoginListener != null){
                        userBean.setLoginType(cpId);
                        mLoginListener.onSuccess(userBean);
                        if(thirdLoginListeners != null) {
                            for(Iterator it = thirdLoginListeners.iterator(); it.hasNext(); ) {
                                ThirdLoginListener thirdLoginListener = (ThirdLoginListener)it.next();
                                thirdLoginListener.onSuccess(userBean);
                            }
                        }
                    }
                }
            });

        }catch (Exception e){
            // An exception here, for example from put or from the dialogs, is only printed, and no
            // listener is told.
            e.printStackTrace();
        }

    }

    /**
     * 添加第三方登录成功回调，已存在或为null时忽略
     */
    public void setThirdLoginListener(ThirdLoginListener listener) {
        if(thirdLoginListeners == null) {
            thirdLoginListeners = new ArrayList(1);
        }
        if(thirdLoginListeners.contains(listener)) {
            return;
        }
        if(listener == null){
            return;
        }
        thirdLoginListeners.add(listener);
    }

    /**
     * Adds a lifecycle receiver once; duplicates and null are ignored. init empties the list when
     * the activity changes.
     */
    public void setActivityCallback(IActivityCallback cb) {
        if(activityCallbacks.contains(cb)) {
            return;
        }
        if(cb == null){
            return;
        }
        activityCallbacks.add(cb);
    }

    public void onAppCreate(Application app) {
        // Application-level events are passed to the User plugins; failures are printed and not
        // rethrown, here and in the two methods below.
        try {
            User.getInstance().onAppCreate(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        try {
            User.getInstance().onAppAttachBaseContext(app, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        try {
            User.getInstance().onAppConfigurationChanged(app, newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在主线程执行
     */

    public void runOnMainThread(Runnable r) {
        // While the handler is set, work is always queued through it, so a call made on the main
        // thread still runs later rather than inline.
        if(handler != null) {
            handler.post(r);
        } else if(activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * Returns the activity from the latest init, or null before any init.
     */
    public Activity getContext() {
        return activity;
    }
    /**
     * Each lifecycle method from here on passes the event to every registered callback in
     * registration order, and the host activity must call each from its matching method. An
     * exception thrown by one callback is not caught and stops the callbacks after it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    public void onBackPressed() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onBackPressed();
            }
        }
    }

    /**
     * The no-argument form calls the callbacks' own no-argument onCreate, separately from
     * onCreate(Bundle).
     */
    public void onCreate() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onCreate();
            }
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onCreate(savedInstanceState);
            }
        }
    }

    public void onStart() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onStart();
            }
        }
    }

    public void onPause() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onPause();
            }
        }
    }

    public void onResume() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onResume();
            }
        }
    }
    public void onNewIntent(Intent intent) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onNewIntent(intent);
            }
        }
    }
    public void onStop() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onStop();
            }
        }
    }
    public void onDestroy() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onDestroy();
            }
        }
    }
    public void onRestart() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onRestart();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * The same outState object goes to each callback in turn, so later callbacks see the entries
     * earlier ones added.
     */
    public void onSaveInstanceState(Bundle outState) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onSaveInstanceState(outState);
            }
        }
    }
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onRestoreInstanceState(savedInstanceState);
            }
        }
    }
    public void onDetachedFromWindow() {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onDetachedFromWindow();
            }
        }
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    public void onWindowFocusChanged(boolean hasFocus) {
        if(activityCallbacks != null) {
            for(Iterator it = activityCallbacks.iterator(); it.hasNext(); ) {
                IActivityCallback cb = (IActivityCallback)it.next();
                cb.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Finishes the given activity and then kills the current process at once, so work queued after
     * this call does not run.
     */
    public void exit(Activity activity){
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * 获得当前进程的名字
     */
    @SuppressLint("NewApi")
    private String getProcessName(Context context) {
        // Compares the current pid with the running processes and returns the matching name, or
        // null when the list is null or holds no named match.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if(runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                if (appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Sends the OpenThirdUpdate custom command to the plugin registered under tap, when there is
     * one; every Throwable, errors included, is swallowed.
     */
    public void openThirdUpdate() {
        try {
            String sdk = "tap";
            IUser baseUser = User.getInstance().getIUser(sdk);
            Log.i("SYSDK","LoginSdk openThirdUpdate~~ iUser="+baseUser);
            if(baseUser != null) {
                baseUser.customExtraData("OpenThirdUpdate", null, null);
            }
        } catch (Throwable tt) {

        }
    }
}
