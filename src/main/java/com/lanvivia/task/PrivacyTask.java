/*
 * Runs the game's privacy-consent step: execute either reuses a consent already stored by
 * SyUserDialog or fetches the notice from the server and shows it in a consent dialog. A response
 * with a "data" array sets the dialog's title, text, links, button labels and permission list. A
 * failure, an exception or a missing array falls back to the built-in agreement and
 * storage-permission items. showPrivacyDialog fills the dialog and records permission names in
 * permissionTypes, which onPrivacyAccepted reads after marking consent on SYSDK and notifying the
 * listener. Rejecting notifies the listener and exits the game.
 */
package com.lanvivia.task;

import android.app.Activity;
import android.util.Log;

import com.lanvivia.api.SYSDK;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.PrivacyListener;
import com.dravirel.dialog.SyDialog;
import com.dravirel.dialog.SyUserDialog;
import com.dravirel.dialog.listener.DialogExitListener;
import com.sygame.permission.api.SYAUTH;
import com.sygame.permission.listener.authListener;
import com.sygame.permission.runtime.PermissionRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrivacyTask  implements SdkTask {
   private String url;
   private Map<String, String> params;
   private Activity activity;
   /**
    * Permission names collected by showPrivacyDialog and read by onPrivacyAccepted. It stays null
    * until a dialog is built, so the already-accepted path in execute requests no permissions.
    */
   private String[] permissionTypes;
   /**
    * 游戏开发商自定义的接口监听回调
    */
   private PrivacyListener privacyListener;

    /**
     * 获取默认的弹框标题
     */
    private static String getDefaultTitle() {
        return "游戏使用声明";
    }

    private static String getPrivacyTitle() {
        return "游戏使用声明";
    }

    public PrivacyTask(Activity activity, String url, Map<String, String> params, PrivacyListener listener){
        this.activity=activity;
        this.url=url;
        this.params=params;
        this.privacyListener=listener;
    }
    
    private void checkAndPost() {
        if (SyUserDialog.getInstance(activity).isAccepted(activity)) {
            if (privacyListener != null) {
                onPrivacyAccepted();
            }
            return;
        }
        Log.i("SYSDK", "PrivacyTask start post~~");

	    HttpRequester.send(url, params, new HttpListener() {
	        @Override
	        public void onStart() {
	            super.onStart();
	        }

	        @Override
	        public void onSuccess(JSONObject data,String msg) {
	            if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "PrivacyTask onSuccess:" + data + msg);
                }
	            super.onSuccess(data,msg);

                // 收到服务器返回数据后展示对话框，如无data数据则以默认预设数据展示
                JSONArray datas = data.optJSONArray("data");
                JSONArray permissions = data.optJSONArray("permissions");
                if (datas == null) {
                    Log.i("SYSDK", "PrivacyTask data = null");
                    showDialog(getDefaultTitle(), buildAgreementItems());
                }else{
                    showPrivacyDialog(data.optString("title"), datas, data.optString("reject"), data.optString("accept"), permissions);
                }
	        }

	        @Override
	        public void onFailure(String errorNo,String strMsg) {
                Log.i("SYSDK", "PrivacyTask onFailure");
                super.onFailure(errorNo, strMsg);
                // 网络问题或服务器问题，以默认预设数据展示对话框
                showDialog(getDefaultTitle(), buildAgreementItems());
	        }

	        @Override
	        public void onExcetion(String errStr) {
                Log.i("SYSDK", "PrivacyTask onExcetion");
	            super.onExcetion(errStr);
                // 服务器返回的数据有问题，以默认预设数据展示对话框
                showDialog(getDefaultTitle(), buildAgreementItems());
	        }

	        @Override
	        public void onFinish() {
	            Log.i("SYSDK", "PrivacyTask onFinish");
	            super.onFinish();
	        }
	    });
    }

    /**
     * 获得默认预设的协议对象
     */
    static JSONArray buildAgreementItems(){
        // Seven entries in order, alternating plain text and links. showPrivacyDialog appends them
        // one after another, so they read as one sentence naming the user agreement, the privacy
        // policy and the child privacy policy. Only the user and privacy tags are recorded on
        // SYSDK; the child link is only shown. If a put throws, the entries added before it are
        // still returned.
        JSONArray array = new JSONArray();
        try{
            JSONObject start = new JSONObject();
            start.put("content","感谢您使用本游戏。您使用本游戏前应当阅读并同意");
            array.put(start);

            JSONObject userAgreement = new JSONObject();
            userAgreement.put("content","《游戏用户协议》");
            userAgreement.put("type","link");
            userAgreement.put("url", "https://sdk.gamevendor.example/protect/index3.html?body=default");
            userAgreement.put("tag", "user");
            array.put(userAgreement);

            JSONObject divider = new JSONObject();
            divider.put("content","和");
            array.put(divider);

            JSONObject privacyAgreement = new JSONObject();
            privacyAgreement.put("content","《游戏隐私保护政策》");
            privacyAgreement.put("type","link");
            privacyAgreement.put("url", "https://sdk.gamevendor.example/protect/index1.html?body=default");
            privacyAgreement.put("tag", "privacy");
            array.put(privacyAgreement);

            JSONObject divider2 = new JSONObject();
            divider2.put("content","以及");
            array.put(divider2);

            JSONObject childPrivacyAgreement = new JSONObject();
            childPrivacyAgreement.put("content","《游戏儿童隐私保护政策及监护人需知》");
            childPrivacyAgreement.put("type","link");
            childPrivacyAgreement.put("url", "https://sdk.gamevendor.example/protect/index2.html?body=default");
            childPrivacyAgreement.put("tag", "child");
            array.put(childPrivacyAgreement);

            JSONObject end = new JSONObject();
            end.put("content","，如您拒绝，将无法进入游戏。");
            array.put(end);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 获得默认预设的系统权限弹框数据
     */
    static JSONArray buildPermissionItems(){
        // Used only on the fallback path through showDialog. Its single entry supplies both the
        // text line shown in the dialog and the permission name that becomes permissionTypes[0].
        JSONArray permissionArray = new JSONArray();
        try{
            JSONObject storagePermission = new JSONObject();
            storagePermission.put("content","\r\n1、游戏需要获取存储权限以记录游戏内操作日志。");
            storagePermission.put("type", "android.permission.WRITE_EXTERNAL_STORAGE");
            permissionArray.put(storagePermission);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return permissionArray;
    }

    private void showDialog(String title, JSONArray items){
        // The empty reject and accept strings fail the non-empty checks in showPrivacyDialog, so
        // the dialog keeps its own button labels.
        showPrivacyDialog(title, items, "", "", buildPermissionItems());

    }

    void showPrivacyDialog(String title, JSONArray items, String reject, String accept, JSONArray permissions){
        // A null item list returns before any dialog or listener call, so neither accept nor
        // reject is reported.
        if(items == null) return;
        final SyUserDialog dialog = SyDialog.getUserDialog(activity);
        dialog.setExtraOnly();

        int len = items.length();
        for(int i = 0; i < len; i++){
            try {
                // getJSONObject throws when an element is not an object. That element is skipped
                // and the loop continues with the next one.
                JSONObject obj = items.getJSONObject(i);
                if (obj != null){
                    // A missing type gives an empty string from optString, so untyped entries go
                    // to the plain-text branch.
                    String type = obj.optString("type");
                    if (type.equals("link")){
                        dialog.setExtraLink(obj.optString("content"), obj.optString("url"));
                        // The user and privacy link URLs are also stored on SYSDK. Links with any
                        // other tag are only displayed.
                        if (obj.optString("tag").equals("user")) {
                            SYSDK.setUserUrl(obj.optString("url"));
                        } else if (obj.optString("tag").equals("privacy")) {
                            SYSDK.setPrivacyUrl(obj.optString("url"));
                        }
                    } else {
                        dialog.setExtraStr(obj.optString("content"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }        
        if (permissions != null && permissions.length() > 0) {
            // Sized to the server array. An entry with an empty type still adds its text line but
            // leaves its slot in the array unset.
            permissionTypes = new String[permissions.length()];
            String arrStrs = "";
            for(int i = 0; i < permissions.length(); i++){
                try {
                    JSONObject obj = permissions.getJSONObject(i);
                    if (obj != null){
                        // Permission explanations are appended after the agreement text, so they
                        // appear below it in the dialog.
                        dialog.setExtraStr(obj.optString("content"));
                        String type = obj.optString("type");
                        if (type != null && !type.equals("")) {
                            permissionTypes[i] = type;
                            arrStrs = arrStrs + permissionTypes[i] + ";";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // arrStrs only feeds this log. For the default items it reads
            // android.permission.WRITE_EXTERNAL_STORAGE; with a trailing semicolon.
            Log.i("SYSDK", "~~requestPermissions=" + arrStrs);        
        }

        // 按实际传入数据设置用户信息告知弹框
        dialog.setDialogTitle(title);
        // optString returns an empty string for a missing key, so a server response without reject
        // or accept keeps the dialog's default labels.
        if (reject != null && !reject.equals("")) {
            dialog.setDialogRejectText(reject);
        }
        if (accept != null && !accept.equals("")) {
            dialog.setDialogAcceptText(accept);
        }

        // len counts agreement items only. Permission lines on their own never make the dialog
        // pop; with no items, consent is recorded silently instead.
        if(len > 0) {
            dialog.onPop(activity, new DialogExitListener(){
                @Override
                public void onAccept() {
                    if (privacyListener != null) {
                        onPrivacyAccepted();
                        // Login is triggered only after consent is recorded, and only when a
                        // listener was supplied.
                        if (dialog.isReachLogin()) {
                            Log.i("SYSDK", "PrivacyTask auto doLogin");
                            SYSDK.doLogin();
                        }
                    }
                }
                @Override
                public void onReject() {
                    Log.i("SYSDK", "~~UserDialog.onReject");
                    if (privacyListener != null) {
                        privacyListener.onReject();
                    }
                    // exitGame runs even when there is no listener, so rejecting always ends the
                    // game.
                    dialog.exitGame(activity);
                }
            });

        }
        // 无须告知信息时，停留到隐私告知接口也算接受
        else {
            // Consent is persisted first, so the next execute takes its early-return path. Here
            // login runs before onPrivacyAccepted, the reverse of the order in onAccept above.
            dialog.setAccepted(activity);
            if (privacyListener != null) {
                if (dialog.isReachLogin()) {
                    Log.i("SYSDK", "PrivacyTask auto doLogin");
                    SYSDK.doLogin();
                }
                onPrivacyAccepted();
            }
        } 
    }

    private void onPrivacyAccepted() {
        // Runs on every acceptance path: the stored-consent shortcut in execute, the dialog's
        // accept button and the empty-notice case.
        SYSDK.setAcceptPrivacy();
        if (SYSDK.isNeedAcceptPrivacy()) {
            // Device ids are gathered once, on the move from state 1 to 2. Any other starting
            // state is still set to 2 below, so later calls skip the gather.
            if (SYSDK.privacyState == 1){
                Log.i("SYSDK", "~~gotPrivacyAccept and statGetDeviceIds");
                SYSDK.privacyState = 2;
                SYSDK.statGetDeviceIds();
            }
            SYSDK.privacyState = 2;
        }
        if (privacyListener != null) {
            privacyListener.onAccept();
        }

        // Permissions are requested only after the listener's onAccept has run. A rejected request
        // is only logged and does not undo consent.
        if (permissionTypes != null && permissionTypes.length > 0) {
            Log.i("SYSDK", "~~start request permissions length=" + permissionTypes.length);
            SYAUTH.requestPermissionOnceOnly(activity, new authListener() {
            @Override
            public void success() {
                Log.i("SYSDK", "~~has got non force permission");
            }

            @Override
            public void reject(PermissionRequest requestManager) {
                Log.i("SYSDK", "requestPermissionOnceOnly reject~~");
            }
            }, permissionTypes);
        }
    }

    @Override
    public void execute() {
        
        // A stored acceptance skips the network request and the dialog. onPrivacyAccepted runs
        // only when a listener exists, so without one the stored consent is not re-applied to
        // SYSDK.
        if (SyUserDialog.getInstance(activity).isAccepted(activity)) {
            if (privacyListener != null) {
                onPrivacyAccepted();
            }
            return;
        }
        Log.i("SYSDK", "PrivacyTask start post~~");

	    // The request's callbacks decide which dialog appears. Only a success whose payload has a
	    // "data" array uses server content; every other outcome uses the defaults.
	    HttpRequester.send(url, params, new HttpListener() {
	        @Override
	        public void onStart() {
	            super.onStart();
	        }

	        @Override
	        public void onSuccess(JSONObject data,String msg) {
	            if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "PrivacyTask onSuccess:" + data + msg);
                }
	            super.onSuccess(data,msg);

                // 收到服务器返回数据后展示对话框，如无data数据则以默认预设数据展示
                JSONArray datas = data.optJSONArray("data");
                // Permissions come only from the server on this path. When the response lacks this
                // array, permissions is null and no permission lines or requests follow, unlike
                // the default path.
                JSONArray permissions = data.optJSONArray("permissions");
                if (datas == null) {
                    Log.i("SYSDK", "PrivacyTask data = null");
                    showDialog(getDefaultTitle(), buildAgreementItems());
                }else{
                    showPrivacyDialog(data.optString("title"), datas, data.optString("reject"), data.optString("accept"), permissions);
                }
	        }

	        @Override
	        public void onFailure(String errorNo,String strMsg) {
                // Failure and exception both fall back to showDialog, so the user still sees a
                // notice when the request fails.
                Log.i("SYSDK", "PrivacyTask onFailure");
                super.onFailure(errorNo, strMsg);
                // 网络问题或服务器问题，以默认预设数据展示对话框
                showDialog(getDefaultTitle(), buildAgreementItems());
	        }

	        @Override
	        public void onExcetion(String errStr) {
                Log.i("SYSDK", "PrivacyTask onExcetion");
	            super.onExcetion(errStr);
                // 服务器返回的数据有问题，以默认预设数据展示对话框
                showDialog(getDefaultTitle(), buildAgreementItems());
	        }

	        @Override
	        public void onFinish() {
	            Log.i("SYSDK", "PrivacyTask onFinish");
	            super.onFinish();
	        }
	    });
    }
}
