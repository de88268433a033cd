/*
 * Callback base whose handlers all do nothing, so callers override only the request events they
 * need.
 */
package com.lanvivia.http;

import org.json.JSONObject;

public class HttpListener {

	public void onStart() {

	}

	public void onSuccess(JSONObject result, String msg) {

	}

	public void onIDCard(String msg) {

	}

	public void onFCMLimit(String msg) {

	}

	public void onFailure(String code, String msg) {

	}

	public void onExcetion(String msg) {

	}

	public void onFinish() {

	}
}
