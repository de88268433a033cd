/*
 * Sends one HTTP request with the given URL and parameters through HttpRequester. On success it
 * copies the fcm, realNameLogin and fcmOnline values from the response's data object into SYSDK
 * state and then passes the message to the FCMListener. Server failures reach the listener's
 * onFailure with their code, and exceptions reach it with an empty code.
 */
package com.lanvivia.task;

import android.content.Context;
import android.util.Log;

import com.lanvivia.api.SYSDK;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.FCMListener;

import org.json.JSONObject;

import java.util.Map;

public final class FcmTask implements SdkTask {
	
	/**
	 * May be null; each callback checks it before use.
	 */
	FCMListener listener;
	private Context context;
	private Map<String, String> params;
	private String requestUrl;
	
	public FcmTask(Context context, String requestUrl,
			Map<String, String> params,
			FCMListener fcmListener) {
		this.context = context; 
		this.requestUrl = requestUrl;
		this.params = params; 
		this.listener = fcmListener;
	}

	/**
	 * Builds the same request and callbacks as execute.
	 */
	private void requestFcm(){
		HttpRequester.send(requestUrl, params, new HttpListener(){

			@Override
			public void onStart(){
				super.onStart();

			}

			@Override
			public void onSuccess(JSONObject json,String msg){
				Log.i("SYSDK", "dofcm onSuccess:"+json+msg);
				super.onSuccess(json, msg);
				
				JSONObject jObject = json.optJSONObject("data");
				if (jObject != null) {
					if (jObject.has("fcm")) {
						int code = jObject.optInt("fcm");
						if (code == 0) {
							SYSDK.setFCM(1);
						} else {
							SYSDK.setFCM(0);
						}
					}

					if (jObject.has("realNameLogin")) {
						int realNameLogin = jObject.optInt("realNameLogin");
						SYSDK.setRealnameLoginLimit(realNameLogin);
					}
					if (jObject.has("fcmOnline")) {
						int fcmOnline = jObject.optInt("fcmOnline");
						SYSDK.setFCMOnlineLimit(fcmOnline);
					}
				}
				if(listener != null){
					listener.onSuccess(msg);
				}
			}
			
			@Override
			public void onFailure(String errno,String msg){
				super.onFailure(errno, msg);
				
				if(listener != null){
					listener.onFailure(errno,msg);
				}
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "dofcm onExcetion");
				super.onExcetion(msg);
				
				if(listener != null){
					listener.onFailure("", msg);
				}
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "dofcm onFinish");
				super.onFinish();

			}	
			
		});
	}

	@Override
	public void execute() {
		HttpRequester.send(requestUrl, params, new HttpListener(){

			@Override
			public void onStart(){
				super.onStart();

			}

			@Override
			public void onSuccess(JSONObject json,String msg){
				Log.i("SYSDK", "dofcm onSuccess:"+json+msg);
				super.onSuccess(json, msg);
				
				// When the data object is missing, every state update is skipped, but the listener
				// still gets onSuccess.
				JSONObject jObject = json.optJSONObject("data");
				if (jObject != null) {
					if (jObject.has("fcm")) {
						int code = jObject.optInt("fcm");
						// The value is inverted: a server 0 sets SYSDK's FCM to 1 and any other
						// number sets 0; a non-numeric value reads as 0 through optInt and so also
						// gives 1.
						if (code == 0) {
							SYSDK.setFCM(1);
						} else {
							SYSDK.setFCM(0);
						}
					}

					// Each limit is copied only when its key is present; an absent key leaves
					// SYSDK's earlier value in place.
					if (jObject.has("realNameLogin")) {
						int realNameLogin = jObject.optInt("realNameLogin");
						SYSDK.setRealnameLoginLimit(realNameLogin);
					}
					if (jObject.has("fcmOnline")) {
						int fcmOnline = jObject.optInt("fcmOnline");
						SYSDK.setFCMOnlineLimit(fcmOnline);
					}
				}
				if(listener != null){
					listener.onSuccess(msg);
				}
			}
			
			@Override
			public void onFailure(String errno,String msg){
				super.onFailure(errno, msg);
				
				if(listener != null){
					listener.onFailure(errno,msg);
				}
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "dofcm onExcetion");
				super.onExcetion(msg);
				
				if(listener != null){
					// An exception reaches the listener as a failure with an empty error code, so
					// the listener has a single failure path to handle.
					listener.onFailure("", msg);
				}
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "dofcm onFinish");
				super.onFinish();

			}	
			
		});
	}
	
	
}
