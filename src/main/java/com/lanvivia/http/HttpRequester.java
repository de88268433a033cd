/*
 * Starts a request: an empty url is reported at once through onExcetion then onFinish, and any
 * other url runs as an HttpTask on one shared thread pool.
 */
package com.lanvivia.http;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HttpRequester {
	/**
	 * Five core threads and ten at most, with extra threads ending after one idle second; once 100
	 * tasks wait and all ten threads are busy, new tasks are rejected.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100));

	/**
	 * 发送请求
	 * 
	 * @param url
	 *            接口
	 * @param params
	 *            参数
	 * @param listener
	 *            回调
	 */
	public static void send(String url, Map<String, String> params, HttpListener listener) {
		if (TextUtils.isEmpty(url)) {
			if (listener == null) {
				return;
			}
			listener.onExcetion("url不能为空");
			listener.onFinish();
			return;
		}
		HttpTask task = new HttpTask(url, params, listener);
		task.executeOnExecutor(executor, new Void[0]);
	}
}
