/*
 * Sends one HTTP request through HttpRequester and relays the outcome to a GetCodeListener. A
 * success passes on only the message string, a server failure passes on its code and message, and
 * an exception is reported as a failure with an empty error code.
 */
package com.lanvivia.task;

import android.content.Context;
import android.util.Log;

import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.GetCodeListener;

import org.json.JSONObject;

import java.util.Map;

public final class GetCodeTask implements SdkTask {
	
	/**
	 * May be null; each callback checks it before use.
	 */
	GetCodeListener listener;
	private Context context;
	private Map<String, String> params;
	private String requestUrl;
	
	public GetCodeTask(Context context, String requestUrl,
			Map<String, String> params,
			GetCodeListener codeListerer) {
		this.context = context;
		this.requestUrl = requestUrl;
		this.params = params; 
		this.listener = codeListerer;
	}

	/**
	 * Builds the same request and callbacks as execute.
	 */
	private void requestCode(){
		HttpRequester.send(requestUrl, params, new HttpListener(){

			@Override
			public void onStart(){
				super.onStart();

			}

			@Override
			public void onSuccess(JSONObject json,String msg){
				Log.i("SYSDK", "getcode onSuccess:"+json+msg);
				super.onSuccess(json, msg);
				
				if(listener != null){
					listener.onSuccess(msg);
				}
			}
			
			@Override
			public void onFailure(String errno,String msg){
				Log.i("SYSDK", "getcode onFailure");
				super.onFailure(errno, msg);
				
				if(listener != null){
					listener.onFailure(errno,msg);
				}
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "getcode onExcetion");
				super.onExcetion(msg);
				
				if(listener != null){
					listener.onFailure("", msg);
				}
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "getcode onFinish");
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
				Log.i("SYSDK", "getcode onSuccess:"+json+msg);
				super.onSuccess(json, msg);
				
				if(listener != null){
					// The parsed JSON is only logged; the listener receives nothing but the
					// message.
					listener.onSuccess(msg);
				}
			}
			
			@Override
			public void onFailure(String errno,String msg){
				Log.i("SYSDK", "getcode onFailure");
				super.onFailure(errno, msg);
				
				if(listener != null){
					// Server failures pass through with their own error code and message.
					listener.onFailure(errno,msg);
				}
			}
			
			@Override
			public void onExcetion(String msg){
				Log.i("SYSDK", "getcode onExcetion");
				super.onExcetion(msg);
				
				if(listener != null){
					// An exception becomes a failure with an empty error code.
					listener.onFailure("", msg);
				}
			}
			
			@Override
			public void onFinish(){
				Log.i("SYSDK", "getcode onFinish");
				super.onFinish();
			}	
			
		});
	}
	
	
}
