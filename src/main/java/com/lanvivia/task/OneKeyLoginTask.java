/*
 * Performs a one-key phone login by posting the given params to a URL with HttpRequester and
 * reacting to the outcome. On a parsed success it closes the Shanyan authorization page, copies
 * the account into a UserBean, pushes token and user id into SYSDK, saves the credentials through
 * SpStore, then tells the LoginListener and may report a registration. A failed or unparsable
 * reply closes the authorization page and falls back to the ordinary LoginDialog. An exception
 * only notifies the listener, and finishing always clears Consts.flagOff.
 */
package com.lanvivia.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.lanvivia.Consts;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.AccountInfo;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.IdCardDialog;
import com.lanvivia.dialog.LoginDialog;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.IDCardListener;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.util2.SpStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class OneKeyLoginTask implements SdkTask{
	Context context;
	private String url;
	private Map<String, String> params;
	/**
	 * May be null; each direct callback to it below is guarded by a null check.
	 */
	LoginListener loginListener;
	
	IDCardListener idCardListener;
	
	/**
	 * Sets the SYSDK alert flag before showing, so later calls skip the IdCardDialog for as long
	 * as getAlertFCM returns true.
	 */
	private void showFcmAlert(UserBean userBean) {
        if (!SYSDK.getAlertFCM()) {
            SYSDK.setAlertFCM(true);
            IdCardDialog dialog = new IdCardDialog(context, idCardListener);
            dialog.showForUser(userBean);
        }
    }
	
	/**
	 * Closes the one-key authorization page first, so the password login dialog replaces it rather
	 * than appearing behind it.
	 */
	private void showErrorDialog(){
		OneKeyLoginManager.getInstance().finishAuthActivity();
		LoginDialog dialog = new LoginDialog(context,loginListener);
		dialog.showDialog();
	}
	private SharedPreferences preferences;
	
	/**
	 * Nothing is sent here; the request starts only when execute is called.
	 */
	public OneKeyLoginTask(Context context,String url,Map<String,String> params,LoginListener listener){
		this.context = context;
		this.url = url;
		this.params = params;
		this.loginListener = listener;
	}
	
	/**
	 * Sends the same request and handles the reply the same way as execute; see the comments
	 * there.
	 */
	private void requestLogin(){

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		HttpRequester.send(url,params,new HttpListener() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(JSONObject data,String msg) {
				super.onSuccess(data,msg);
				//关闭授权页面
				OneKeyLoginManager.getInstance().finishAuthActivity();
				AccountInfo accountInfo=AccountInfo.fromJson(data);
				if (accountInfo!=null) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					UserBean bean=new UserBean();
					bean.setUserName(accountInfo.getUserAccount());
					bean.setToken(accountInfo.getToken());
					bean.setUid(accountInfo.getUserId());
					bean.setActiveTime(accountInfo.getRegTime());
                    bean.setRealName(accountInfo.getRealName());
                    bean.setIDCard(accountInfo.getIdCard());
					bean.setPwd(accountInfo.getUserPassword());
					SYSDK.setUserToken(accountInfo.getToken());
					SYSDK.setUserId(accountInfo.getUserId());//设置用户id
					//账号密码保存
					SpStore.getInstance(context);
                    String userListJson = SpStore.defaultValue;
					List<Map<String,String>> readUserList=SpStore.readUserList(SpStore.PrefKeys.userListKey,userListJson);
					Map<String,String> userMap=new HashMap<String,String>();
					userMap.put(AccountInfo.LoginKeys.usernameKey, accountInfo.getUserAccount());
					userMap.put(AccountInfo.LoginKeys.pwdKey, accountInfo.getUserPassword());
					// HashMap equality compares all entries, so only an identical username and
					// password pair is skipped; a known username with a new password is appended.
					if (!readUserList.contains(userMap)) {
						readUserList.add(userMap);
						SpStore.getInstance(context).saveUserList(readUserList);
					}
					SpStore spStore=SpStore.getInstance(context).setUserName(accountInfo.getUserAccount())
                            .setPassword(accountInfo.getUserPassword());
					spStore.putString(SpStore.PrefKeys.shanYanLoginKey, "1");
                    spStore.setRealName(accountInfo.getRealName())
                            .setIdCard(accountInfo.getIdCard())
                            .setRegTime(accountInfo.getRegTime())
                            .commit();


					if (loginListener != null) {
                        loginListener.onSuccess(bean);
						if (accountInfo.isRegistered()) {
                            //上报注册
							if (SYSDK.isRegReport()) {
								SYSDK.regTrack(bean.getUid());
							}
						}
					}
					Consts.loginUserName = bean.getUserName();
					Consts.loginUid = bean.getUid();
					String msgFcm = accountInfo.getRealNameMsg();
					if (!msgFcm.equals("")) {
						SYSDK.setRealNameDesc(msgFcm);
					}
					if (accountInfo.isRealNameVerified()) {
						showFcmAlert(bean);
					}
				}else {
					onFailure("-1","服务器异常");
				}
			}

			@Override
			public void onFailure(String errorNo, String strMsg) {
				Log.i("SYSDK","doOpenLoginAuth onFailure:"+errorNo+strMsg);
				super.onFailure(errorNo, strMsg);
				showErrorDialog();
			}
			
			@Override
			public void onExcetion(String errStr) {
				Log.i("SYSDK","doOpenLoginAuth onExcetion");
				super.onExcetion(errStr);
				if (loginListener != null) {
					loginListener.onFailure();
				}
			}
			
			@Override
			public void onFinish() {
				Log.i("SYSDK","doOpenLoginAuth onFinish");
				super.onFinish();
				Consts.flagOff = false;
			}
		});
	}

	/**
	 * Entry point of the task; fires one asynchronous request and returns at once, with all
	 * follow-up happening in the listener callbacks.
	 */
	@Override
	public void execute() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		HttpRequester.send(url,params,new HttpListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject data,String msg) {
				super.onSuccess(data,msg);
				//关闭授权页面
				OneKeyLoginManager.getInstance().finishAuthActivity();
				// A null result means the reply could not be turned into an account, and that case
				// is routed to onFailure below.
				AccountInfo accountInfo=AccountInfo.fromJson(data);
				if (accountInfo!=null) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					UserBean bean=new UserBean();
					bean.setUserName(accountInfo.getUserAccount());
					bean.setToken(accountInfo.getToken());
					bean.setUid(accountInfo.getUserId());
					bean.setActiveTime(accountInfo.getRegTime());
					bean.setRealName(accountInfo.getRealName());
					bean.setIDCard(accountInfo.getIdCard());
					bean.setPwd(accountInfo.getUserPassword());
					SYSDK.setUserToken(accountInfo.getToken());
					SYSDK.setUserId(accountInfo.getUserId());//设置用户id
					//账号密码保存
					SpStore.getInstance(context);
					// The stored user list is read with SpStore.defaultValue as its fallback, so
					// the list is appended to, not rebuilt from scratch.
					String userListJson = SpStore.defaultValue;
					List<Map<String,String>> readUserList=SpStore.readUserList(SpStore.PrefKeys.userListKey,userListJson);
					Map<String,String> userMap=new HashMap<String,String>();
					userMap.put(AccountInfo.LoginKeys.usernameKey, accountInfo.getUserAccount());
					userMap.put(AccountInfo.LoginKeys.pwdKey, accountInfo.getUserPassword());
					if (!readUserList.contains(userMap)) {
						readUserList.add(userMap);
						SpStore.getInstance(context).saveUserList(readUserList);
					}
					SpStore spStore=SpStore.getInstance(context).setUserName(accountInfo.getUserAccount())
							.setPassword(accountInfo.getUserPassword());
					// Marks the saved session as a one-key login alongside the username and
					// password; the rest of the chain is written by the final commit.
					spStore.putString(SpStore.PrefKeys.shanYanLoginKey, "1");
					spStore.setRealName(accountInfo.getRealName())
							.setIdCard(accountInfo.getIdCard())
							.setRegTime(accountInfo.getRegTime())
							.commit();


					// The registration report is nested here, so it is sent only when a listener
					// exists and the account is flagged as newly registered.
					if (loginListener != null) {
						loginListener.onSuccess(bean);
						if (accountInfo.isRegistered()) {
							//上报注册
							if (SYSDK.isRegReport()) {
								SYSDK.regTrack(bean.getUid());
							}
						}
					}
					// Kept in shared static fields so other parts of the SDK can read the current
					// user without holding this task.
					Consts.loginUserName = bean.getUserName();
					Consts.loginUid = bean.getUid();
					// An empty message leaves any description already stored in SYSDK unchanged.
					String msgFcm = accountInfo.getRealNameMsg();
					if (!msgFcm.equals("")) {
						SYSDK.setRealNameDesc(msgFcm);
					}
					if (accountInfo.isRealNameVerified()) {
						showFcmAlert(bean);
					}
				}else {
					// Reuses the failure path with code "-1", so a bad reply shows the fallback
					// dialog just like a server error.
					onFailure("-1","服务器异常");
				}
			}

			// Also reached from onSuccess when parsing fails; the listener's onFailure is not
			// called on this path, only the dialog is shown.
			@Override
			public void onFailure(String errorNo, String strMsg) {
				Log.i("SYSDK","doOpenLoginAuth onFailure:"+errorNo+strMsg);
				super.onFailure(errorNo, strMsg);
				showErrorDialog();
			}

			// Unlike onFailure, no fallback dialog is shown here, and the authorization page is
			// not closed by this method.
			@Override
			public void onExcetion(String errStr) {
				Log.i("SYSDK","doOpenLoginAuth onExcetion");
				super.onExcetion(errStr);
				if (loginListener != null) {
					loginListener.onFailure();
				}
			}

			@Override
			public void onFinish() {
				Log.i("SYSDK","doOpenLoginAuth onFinish");
				super.onFinish();
				// Cleared whichever way the request ends, so a flag set elsewhere before the
				// request does not stay set.
				Consts.flagOff = false;
			}
		});
	}
}
