/*
 * Submits identity-card details over HTTP and shows an IdCardingDialog through the given
 * BaseDialog while the request runs. When AccountInfo can parse the response, the task stores the
 * real name, ID card and registration time in SpStore. It also sets SYSDK's age and FCM flag from
 * the age, clears both limits, calls SYSDK.fcmAction, and hands a UserBean to the IDCardListener.
 * An unparseable response, a failure or an exception ends in a toast, and onFinish dismisses the
 * progress dialog.
 */
package com.lanvivia.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.AccountInfo;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.BaseDialog;
import com.lanvivia.dialog.IdCardingDialog;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.IDCardListener;
import com.lanvivia.util2.SpStore;

import org.json.JSONObject;

import java.util.Map;

public final class IdCardTask implements SdkTask {

	private SharedPreferences prefs;
	Context context;
	private Map<String, String> params;
	private String requestUrl;
	/**
	 * Host dialog: it supplies the context for the progress dialog, is dismissed on success, and
	 * tracks the current sub-dialog through setCurrentDialog and dismissCurrentDialog.
	 */
	BaseDialog dialog;
	/**
	 * May be null, and only success is ever reported to it.
	 */
	IDCardListener listener;

	public IdCardTask(Context context, String requestUrl,Map<String, String> params,
			IDCardListener idcardlistener,  BaseDialog dialog) {

		this.context = context;
		this.requestUrl = requestUrl;
		this.params = params;
		this.listener = idcardlistener;
		this.dialog = dialog;
	}
	
	/**
	 * Builds the same request and callbacks as execute.
	 */
	private void requestIdCard(){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		HttpRequester.send(requestUrl, params, new HttpListener(){

			@Override
			public void onStart(){
				super.onStart();
				dialog.setCurrentDialog(new IdCardingDialog(dialog.getContext())).show();
			}

			@Override
			public void onSuccess(JSONObject json,String msg){

				Log.i("SYSDK", "IDCardTask onSuccess:" + msg);
				super.onSuccess(json, msg);
				AccountInfo info = AccountInfo.fromJson(json);
				if (info != null) {

					dialog.dismiss();
					
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					
					UserBean userBean = new UserBean();
					userBean.setRealName(info.getRealName());
					userBean.setIDCard(info.getIdCard());
					
					SpStore.getInstance(context)
					.setRealName(info.getRealName())
					.setIdCard(info.getIdCard())
					.setRegTime(info.getRegTime())
					.commit();
					
					//设置年龄
					int age;
					if(info.isAgeSet()){
						age = info.getAge();
						Log.i("SYSDK","age:" +age);
						
						SYSDK.setAge(age);
						if (age >= 18) {
							SYSDK.setFCM(1);
						}else {
							SYSDK.setFCM(0);
						}
					}
					SYSDK.setRealnameLoginLimit(0);
					SYSDK.setFCMOnlineLimit(0);
					
					SYSDK.fcmAction();
					
					if (listener != null) {
						listener.onSuccess(userBean);
					}
					
					dialog.dismissCurrentDialog();

				} else {
					onFailure("-1", "服务器异常");
				}
			}

			@Override
			public void onFailure(String errno,String msg){
				Log.i("SYSDK", "IDCardTask onFailure");
				super.onFailure(errno, msg);
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "IDCardTask onExcetion");
				super.onExcetion(msg);
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "IDCardTask onFinish");
				super.onFinish();
				dialog.dismissCurrentDialog();
			}	
		});
	}

	@Override
	public void execute() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		HttpRequester.send(requestUrl, params, new HttpListener(){

			@Override
			public void onStart(){
				super.onStart();
				// The value returned by setCurrentDialog is shown directly; dismissCurrentDialog
				// later closes that same progress dialog.
				dialog.setCurrentDialog(new IdCardingDialog(dialog.getContext())).show();
			}

			@Override
			public void onSuccess(JSONObject json,String msg){

				Log.i("SYSDK", "IDCardTask onSuccess:" + msg);
				super.onSuccess(json, msg);
				// A null result from fromJson is treated as a server error and sent to this
				// listener's onFailure below.
				AccountInfo info = AccountInfo.fromJson(json);
				if (info != null) {

					// The host dialog closes before the listener runs.
					dialog.dismiss();
					
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					
					UserBean userBean = new UserBean();
					userBean.setRealName(info.getRealName());
					userBean.setIDCard(info.getIdCard());
					
					// The SpStore values are written in a single commit after all three are set.
					SpStore.getInstance(context)
					.setRealName(info.getRealName())
					.setIdCard(info.getIdCard())
					.setRegTime(info.getRegTime())
					.commit();
					
					//设置年龄
					int age;
					// FCM becomes 1 at 18 or over and 0 below, e.g. 17 gives 0; when no age is
					// set, SYSDK's age and FCM keep their earlier values.
					if(info.isAgeSet()){
						age = info.getAge();
						Log.i("SYSDK","age:" +age);
						
						SYSDK.setAge(age);
						if (age >= 18) {
							SYSDK.setFCM(1);
						}else {
							SYSDK.setFCM(0);
						}
					}
					// Both limits are cleared after any successful verification, whether or not an
					// age came back.
					SYSDK.setRealnameLoginLimit(0);
					SYSDK.setFCMOnlineLimit(0);
					// Called only after the new age, FCM and limit values are stored.
					SYSDK.fcmAction();
					
					if (listener != null) {
						listener.onSuccess(userBean);
					}
					
					// The progress dialog is dismissed here and again in onFinish.
					dialog.dismissCurrentDialog();

				} else {
					// Goes to onFailure below, so the user sees a toast but the listener gets no
					// callback.
					onFailure("-1", "服务器异常");
				}
			}

			@Override
			public void onFailure(String errno,String msg){
				Log.i("SYSDK", "IDCardTask onFailure");
				super.onFailure(errno, msg);
				// No listener callback follows a failure; the toast is the only feedback.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "IDCardTask onExcetion");
				super.onExcetion(msg);
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "IDCardTask onFinish");
				super.onFinish();
				dialog.dismissCurrentDialog();
			}	
			
		});
	}
	
	

}
