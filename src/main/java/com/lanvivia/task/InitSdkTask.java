/*
 * Sends one HTTP request through HttpRequester and forwards every outcome to an InitSdkListener.
 * Success passes the full JSON and message, a server failure passes its code and message, and an
 * exception becomes a failure with code "-1". onFinish is also passed on to the listener.
 */
package com.lanvivia.task;

import android.content.Context;
import android.util.Log;

import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.InitSdkListener;

import org.json.JSONObject;

import java.util.Map;

public final class InitSdkTask implements SdkTask{
	
	/**
	 * May be null; each callback checks it before use.
	 */
	InitSdkListener listener;
	private Context context;
	private Map<String, String> params;
	private String requestUrl;
	
	public InitSdkTask(Context context,String requestUrl,
			Map<String, String> params, 
			InitSdkListener listener) {
		this.context = context;
		this.requestUrl = requestUrl;
		this.params = params; 
		this.listener = listener;
	}

	
	/**
	 * Builds the same request and callbacks as execute.
	 */
	private void requestInit(){
		HttpRequester.send(requestUrl, params, new HttpListener(){

			@Override
			public void onStart(){
				super.onStart();

			}

			@Override
			public void onSuccess(JSONObject json, String msg){
				super.onSuccess(json, msg);
				
				if(listener != null){
					listener.onSuccess(json,msg);
				}
			}
			
			@Override
			public void onFailure(String errno,String msg){
				Log.i("SYSDK", "init sdk onFailure");
				super.onFailure(errno, msg);
				
				if(listener != null){
					listener.onFailure(errno,msg);
				}
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "init sdk onExcetion");
				super.onExcetion(msg);

				if(listener != null){
					listener.onFailure("-1", msg);
				}
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "init sdk onFinish");
				super.onFinish();
				
				if(listener != null){
					listener.onFinish();
				}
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
			public void onSuccess(JSONObject json, String msg){
				super.onSuccess(json, msg);
				
				if(listener != null){
					// The JSON is handed on unparsed, so the listener reads the response itself.
					listener.onSuccess(json,msg);
				}
			}
			
			@Override
			public void onFailure(String errno,String msg){
				Log.i("SYSDK", "init sdk onFailure");
				super.onFailure(errno, msg);
				
				if(listener != null){
					listener.onFailure(errno,msg);
				}
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "init sdk onExcetion");
				super.onExcetion(msg);

				if(listener != null){
					// Here "-1" marks an exception, while FcmTask and GetCodeTask use an empty
					// code for the same case.
					listener.onFailure("-1", msg);
				}
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "init sdk onFinish");
				super.onFinish();
				
				if(listener != null){
					// Forwarded after either outcome, so the listener can run its final step in
					// one place.
					listener.onFinish();
				}
			}	
					
		});
	}
	
	
 
}
