/*
 * Connects the host login SDK to TapTap: authorization through TapLoginHelper, an anti-addiction
 * session through AntiAddictionUIKit, and sharing or review pages through customExtraData. initSdk
 * must run before login. It stores the activity, initializes both SDKs with the configured client
 * id, registers the TapTap login callback, installs a TapActivityCallback and sets a
 * ThirdLoginListener on LoginSdk. A login either reuses the current access token or starts TapTap
 * authorization; a successful authorization sends the token to LoginSdk.loginVerify through
 * startGameLogin. A verified login with a non-empty sdk uid enters the anti-addiction session, and
 * logout leaves it.
 */
package com.lanvivia.login.channel.tap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.login.SDKParams;
import com.lanvivia.login.UserAdapter;
import com.lanvivia.login.listener.CustomListener;
import com.lanvivia.login.listener.ThirdLoginListener;
import com.lanvivia.login.utils.Arrays;
import com.dravirel.sdk.plugin.Analytics;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.taptapshare.TapTapShareBuilder;
import com.tds.common.utils.TapGameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权登陆
 */
public class User extends UserAdapter {
    /**
     * Starts empty and nothing in this class adds to it, so apart from "thirdShare" the answer
     * depends only on Arrays.contain over an empty array.
     */
    private String[] supportedMethods = new String[]{};
    Activity context;
    private String TAP_KEYWORD = "tap";
    private ThirdLoginListener thirdLoginListener;

    public User(Activity context) {

    }


    @Override
    public boolean isSupportMethod(String method) {
        // thirdShare counts as supported only when sylogin_tap_share_gameid is configured. A null
        // method skips this branch and goes to Arrays.contain.
        if (method != null && method.equals("thirdShare") && isSupportShare()) {
            return true;
        }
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
        String clientId = SDKParams.getString("sylogin_tap_client_id");
        // An empty client id hides the icon and returns before any SDK init or callback
        // registration. In that case this channel installs no login callback, lifecycle hooks or
        // ThirdLoginListener.
        if (clientId.equals("")) {
            Log.i("SYSDK", "initSdk error, get " + getSdkName() + " ClientId empty or ClientToken or ServerUrl empty, will not show login icon");
            setShowIcon(false);
            return;
        }

        String gameChannel = SDKParams.getString("sylogin_tap_channel");
        if (gameChannel.equals("")) {
            //
        }
        String gameVersion = SDKParams.getString("sylogin_tap_gameversion");
        if (gameVersion.equals("")) {
            //
        }


        Log.i("SYSDK", "!!!~~~" + getSdkName() + " init ClientId=" + clientId);

        //初始化tap
        TapLoginHelper.init(context, clientId);
        //初始化tap防沉迷系统
        Config config = new Config.Builder()
                .withClientId(clientId)
                .showSwitchAccount(true) //悬浮窗里面显示切换账号
                .build();

        // The anti-addiction callback reacts by code: 1001 logs out and logs in again through
        // doSwitchLogin, 1000 does nothing, and 500 and every other code are only logged.
        AntiAddictionUIKit.init(context, config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int onCode, Map<String, Object> extra) {
                if (onCode == 500) {
                    // 玩家登录后判断当前玩家可以进行游戏
                    Log.d("SYSDK", "玩家登录后判断当前玩家可以进行游戏, code=" + onCode + "; extras=" + extra);
                } else if (onCode == 1001) {
                    //切换账号：登出后重新登录
                    doSwitchLogin();
                } else if (onCode == 1000) {

                } else {
                    // 额外的其它业务逻辑
                    Log.d("SYSDK", "玩家登录后判断当前玩家不可以进行游戏, code=" + onCode + "; extras=" + extra);
                }
            }
        });

        //TapTap登录回调
        TapLoginHelper.TapLoginResultCallback callback = new TapLoginHelper.TapLoginResultCallback() {

            // Success from startTapLogin arrives here, and the token's access_token and mac_key
            // are passed to startGameLogin for server verification.
            @Override
            public void onLoginSuccess(AccessToken token) {
                Log.d("SYSDK", "TapTap authorization succeed 111");
                TapLoginHelper.getCurrentProfile();
                startGameLogin(token.access_token, token.mac_key);//调用验签登录
            }

            @Override
            public void onLoginCancel() {
                Log.d("SYSDK", "TapTap authorization cancelled");
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                String errorMessage = "TapTap authorization failed. cause: " + error.getMessage();
                Log.d("SYSDK", errorMessage);
                // The toast uses the activity stored at the start of initSdk, before this callback
                // was registered.
                Toast.makeText(User.this.context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        };
        //注册tap登录回调
        TapLoginHelper.registerLoginCallback(callback);
        //生命周期回调
        TapActivityCallback activityCallback = new TapActivityCallback(context, this);
        activityCallback.setSdkName(getSdkName());
        LoginSdk.getInstance().setActivityCallback(activityCallback);


        //玩家登录验证回调
        thirdLoginListener = new ThirdLoginListener() {
            @Override
            public void onSuccess(UserBean userBean) {
                Log.i("SYSDK", "ThirdLoginListener onSuccess, uid: " + userBean.getUid() + "; sdkUid: " + userBean.getSdkUid());
                String userIdentifier = userBean.getSdkUid(); //获取玩家唯一用户名
                // Only a verified login with a non-empty sdk uid enters the anti-addiction
                // session; a null or empty sdk uid leaves the session untouched.
                if (null != userIdentifier && !userIdentifier.equals("")) {
                    // 开始游戏
                    AntiAddictionUIKit.enterGame();
                }
            }

            @Override
            public void onFailure(String openCode, String msg) {
                Log.d("SYSDK", "ThirdLoginListener onFailure, code: " + openCode + "; msg: " + msg);
            }

            @Override
            public void onExcetion(String errStr) {
                Log.d("SYSDK", "ThirdLoginListener onExcetion: " + errStr);
            }
        };
        //设置监听
        LoginSdk.getInstance().setThirdLoginListener(thirdLoginListener);


    }

    private void doExit() {
        // 退出游戏...
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    //调用服务器验证登录
    private void startGameLogin(String access_token, String mac_key) {
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " startGameLogin");
        // The TapTap credentials are nested in their own object with a fixed scope, giving
        // {"accessToken": a, "macKey": m, "scopeType": "basic_info"}, which is then sent under
        // cpId "tap".
        JSONObject token = new JSONObject();
        try {
            token.put("accessToken", access_token);
            token.put("macKey", mac_key);

            token.put("scopeType", "basic_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject reqJsonObject = new JSONObject();
        try {
            reqJsonObject.put("cpId", TAP_KEYWORD);
            // The TapTap user id is not sent: sdkuid stays an empty string and the nested token
            // object carries the credentials.
            reqJsonObject.put("sdkuid", "");//uid传空
            reqJsonObject.put("token", token);

            //游戏验证签名
            LoginSdk.getInstance().loginVerify(reqJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void login() {
        Log.i("SYSDK", "!!!~~~" + getSdkName() + " user login");
        // 判断用户是否已经授权登录
        AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
        // A current token skips the TapTap authorization screen and goes straight to verification.
        // Without one, startTapLogin asks for basic_info, and the result arrives through the
        // callback registered in initSdk.
        if (accessToken == null) {
            Log.i("SYSDK", "!!!~~~" + getSdkName() + " user no login");
            TapLoginHelper.startTapLogin(context, new String[]{"basic_info"});
        } else {
            startGameLogin(accessToken.access_token, accessToken.mac_key);
        }

    }


    //切换账号：登出后重新登录
    private void doSwitchLogin() {
        // Reached from the anti-addiction callback with code 1001. After the logout, login checks
        // for a current access token again.
        TapLoginHelper.logout();
        login();


    }

    @Override
    public void switchLogin() {

    }


    @Override
    public void exit() {

    }


    @Override
    public void logout() {
        Log.i("SYSDK", "taptap logout");
        // Ends the TapTap authorization and then the anti-addiction session. After this, only a
        // new verified login reaches thirdLoginListener's enterGame again.
        TapLoginHelper.logout();
        // 停止防沉迷服务
        AntiAddictionUIKit.leaveGame();
        AntiAddictionUIKit.exit();

    }

    @Override
    public void customExtraData(String strParams) {

    }


    //是否配置了分享用的游戏id
    private boolean isSupportShare() {
        // Returns true only for a non-null, non-empty sylogin_tap_share_gameid. The two
        // customExtraData branches that need a game id read the same key again themselves.
        String sylogin_tap_share_gameid = SDKParams.getString("sylogin_tap_share_gameid");
        if (null != sylogin_tap_share_gameid && !sylogin_tap_share_gameid.equals("")) {
            return true;
        }
        return false;
    }


    /**
     * 自定义参数和其回调
     *
     * @param func    用户自定义的参数key
     * @param json    用户自定义参数
     * @param listner func对应的回调
     */
    @Override
    public void customExtraData(String func, JSONObject json, CustomListener listner) {
        // A null func throws inside the try below; listner then gets onFail.
        Log.i("SYSDK", "Taptap share customExtraData~~~json=" + json);
        try {
            // Three func values are handled: ScreenShotPath shares to TapTap, OpenThirdReview
            // opens the review page and OpenThirdUpdate forwards to an analytics plugin. Any other
            // func does nothing and never calls the listener.
            if (func.equals("ScreenShotPath")) {
                String sylogin_tap_share_gameid = SDKParams.getString("sylogin_tap_share_gameid");
                // A missing share game id, a share that returns non-zero, or one that throws
                // reaches onFail.
                if (null == sylogin_tap_share_gameid || sylogin_tap_share_gameid.equals("")) {
                    if (null != listner) {
                        listner.onFail(func, "未在sylogin_config.xml中配置sylogin_tap_share_gameid");
                    }
                    return;
                }
                if (null == json) {
                    json = new JSONObject();
                }
                // optString gives "" for a missing key, so each absent field is left off the
                // builder. A null json was replaced by an empty object just above, which means
                // every optional field is skipped.
                String title = json.optString("title"); //		String	评论标题
                String content = json.optString("content"); //		String	评论内容
                String groupLabelId = json.optString("groupLabelId"); //		String	小组评论需要设置的标签
                String hashtagIds = json.optString("hashtagIds"); // 		String	话题标签 id
                String path = json.optString("path"); //		String	评论的图片路径

                TapTapShareBuilder builder = new TapTapShareBuilder()
                        .addAppId(sylogin_tap_share_gameid);//设置游戏AppId
                if (null != title && !title.equals("")) {
                    builder.addTitle(title); //设置标题
                }
                if (null != content && !content.equals("")) {
                    builder.addContents(content); //评论内容
                }
                if (null != groupLabelId && !groupLabelId.equals("")) {
                    builder.addGroupLabelId(groupLabelId); //评论到小组需要设置的标签
                }
                if (null != hashtagIds && !hashtagIds.equals("")) {
                    builder.addHashtagIds(hashtagIds); //话题标签 ID
                }
                if (null != path && !path.equals("")) {
                    File file = new File(path);
                    // Only an existing regular file is attached, as a one-element list holding the
                    // Uri from getUriFromFile. A path that does not exist just skips the image.
                    if (file.isFile()) {
                        ArrayList<Uri> footerImages = new ArrayList<>();
                        footerImages.add(getUriFromFile(context, file));//设置伴随评论一起分享的图片集合
                        builder.addFooterImageUrls(footerImages);
                    } else {
                        Log.i("SYSDK", "Taptap share customExtraData share no found path=" + path);
                        // A path naming a directory is deleted and the share continues without an
                        // image. File.delete only succeeds on an empty directory, and its result
                        // is only logged.
                        if (file.isDirectory()) {
                            Log.i("SYSDK", "Taptap share customExtraData share found path=" + path + " is dir, now delete!");
                            boolean delResult = file.delete();
                            Log.i("SYSDK", "Taptap share customExtraData share found path=" + path + " is dir, delete result=" + delResult);
                        }
                    }
                }
                // Only result code 0 counts as success and calls onSuccess; any other code calls onFail.
                int resultCode = builder.build().share(context);    // context 为当前回话所在的 context
                if (resultCode == 0) {
                    Log.i("SYSDK", "Taptap share customExtraData share success, resultCode=" + resultCode);
                    if (null != listner) {
                        listner.onSuccess(func, json);
                    }
                } else if (null != listner) {
                    listner.onFail(func, "share fail, resultCode=" + resultCode);
                }
            } else if (func.equals("OpenThirdReview")) {
                // An appid in json takes priority. With no json or an empty appid, the configured
                // share game id is used; for example, json {"appid":"123"} opens 123 even when a
                // share id is set.
                String appid = null;
                if (json != null) {
                    appid = json.optString("appid"); // 游戏appid
                }
                if (appid == null || appid.equals("")) {
                    Log.i("SYSDK", "taptap OpenThirdReview get game appid empty, now use sylogin_tap_share_gameid");
                    appid = SDKParams.getString("sylogin_tap_share_gameid");
                    if (null == appid || appid.equals("")) {
                        if (null != listner) {
                            listner.onFail(func, "未在sylogin_config.xml中配置sylogin_tap_share_gameid");
                        }
                        return;
                    }
                }
                Log.i("SYSDK", "taptap OpenThirdReview get appid=" + appid);
                // The listener is called only when no appid can be found or the call throws, never
                // on success or failure of opening the review page.
                if (TapGameUtil.openReviewInTapTap(context, appid)) {
                    Log.d("SYSDK", "打开TapTap评论区成功~~");
                }
            } else if (func.equals("OpenThirdUpdate")) {
                Log.i("SYSDK", "taptap User " + func);
                // Sends OpenThirdUpdate with a new empty JSON object to the analytics plugin named
                // tapupdate. The given json is not passed on, and no listener is called.
                Analytics.getInstance().getAnalytics("tapupdate").customExtraData("OpenThirdUpdate", new JSONObject());
            }
        } catch (Exception e) {
            Log.i("SYSDK", "Taptap share customExtraData Exception=" + e);
            if (null != listner) {
                // func is passed on as given, so when a null func caused the exception the
                // listener receives null as its func.
                listner.onFail(func, e.toString());
            }
        }
    }


    private static       Uri   getUriFromFile(Context context, File file) {
        // Returns null for a null or missing file. On Android N and later a FileProvider content
        // Uri is built with the authority package name plus .syshare.fileprovider, for example
        // com.example.game.syshare.fileprovider. Earlier versions get a plain file Uri.
        if (file != null && file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.i("SYSDK", "Tap User getUriFromFile getPackageName=" + SYSDK.getPackageName());
                return SyTapFileProvider.getUriForFile(context, SYSDK.getPackageName() + ".syshare.fileprovider", file);
            } else {
                return Uri.fromFile(file);
            }
        } else {
            return null;
        }
    }

}
