/*
 * Loads a payment page in a WebView it creates itself. When a page load starts on a "weixin" link,
 * it hands that link to an outside app through an Intent. loadPayUrl wires a 30-second timeout and
 * a WebViewClient around the shared webView, progressDialog and timeoutHandler fields. Detection
 * happens in onPageStarted, and shouldOverrideUrlLoading keeps its default. The hand-off, the
 * timeout and load or certificate errors all cancel the timeout, destroy the WebView and dismiss
 * the dialog.
 */
package com.lanvivia.manager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanvivia.util2.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

public final class WxPayWebHelper {
	/**
	 * Created lazily by showLoading and set to null by dismissLoading, so every show after a
	 * dismiss builds a new dialog.
	 */
	private ProgressDialog progressDialog = null;

	private Context context;
	private WebView webView;
	/**
	 * When false, dialogs and toasts are skipped, but loading and the payment launch still
	 * proceed.
	 */
	private Boolean showProgress = true;
	private WxPayCallback callback;

	private Handler timeoutHandler;
	private Runnable timeoutTask;

	private WxPayWebHelper(Context context) {
		new WxPayWebHelper(context, true);
	}

	public WxPayWebHelper(Context context, Boolean showProgress) {
		this.showProgress = showProgress;
		this.context = context;
		this.webView = new WebView(context);
	}

	private WxPayWebHelper(Context context, Boolean showProgress, WxPayCallback callback) {
		this.showProgress = showProgress;
		this.context = context;
		this.webView = new WebView(context);
		this.callback = callback;
	}

	public static final String SUCCESS_RESULT = "success";
	public static final String FAIL_RESULT = "fail";

	public static interface WxPayCallback {
		void onFinish();
	}

	/**
	 * The dialog is not cancelable, so only dismissLoading removes it.
	 */
	public final void showLoading(Context activity, String message) {
		if (this.showProgress) {
			if (this.progressDialog == null) {
				this.progressDialog = new ProgressDialog(activity, 0);
				this.progressDialog.setCancelable(false);
			}
			this.progressDialog.show();
			this.progressDialog.setMessage(message);
		}
	}

	public final void dismissLoading() {
		if (this.showProgress && this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void loadPayUrl(String url) {
		// Each "ret=0" becomes "ret=1", and the rewritten URL is both loaded and sent as its own
		// Referer header.
		String referer = url.replaceAll("ret=0", "ret=1");
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.webView.getSettings().setBlockNetworkImage(true);
		this.webView.getSettings().setJavaScriptEnabled(true);

		// Bound to the main looper, so the timeout task runs on the UI thread alongside the
		// WebView callbacks.
		timeoutHandler = new Handler(Looper.getMainLooper());
		timeoutTask = new Runnable() {
			public void run() {
				webView.destroy();
				dismissLoading();
				if (showProgress) {
					Toast.makeText(context, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				// Drops any duplicate copies posted by later page starts, so the busy toast
				// appears once.
				timeoutHandler.removeCallbacks(this);
			}
		};
		this.webView.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// A certificate error cancels the load and ends the flow with no message.
				handler.cancel();
				timeoutHandler.removeCallbacks(timeoutTask);
				dismissLoading();
				webView.destroy();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A page start on a "weixin" link stops the timeout and the WebView before handing
				// the link off. Any other page start posts a further 30-second timeout and shows
				// the dialog.
				if (url.startsWith("weixin")) {
					if (showProgress) {
					}
					timeoutHandler.removeCallbacks(timeoutTask);
					webView.destroy();
					dismissLoading();
					try {
						WxPayWebHelper.this.startPay(url);
					} catch (Exception e) {
						if (showProgress) {
							Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
						}
					}
					webView.destroy();
					dismissLoading();

				} else {
					// Timeouts pile up one per page start, and the earliest fires first, so the 30
					// seconds count from the first non-weixin page.
					timeoutHandler.postDelayed(timeoutTask, 30000);
					showLoading(context, "正在请求支付，请稍等...");
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error ends the flow silently.
				timeoutHandler.removeCallbacks(timeoutTask);
				webView.destroy();
				dismissLoading();
			}

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
		Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", referer);
		this.webView.loadUrl(referer, extraHeaders);
	}

	private void startPay(String url) throws Exception {
		// In landscape the link is routed through PayHelpActivity, which finishes once the
		// launched app returns. In portrait it is opened directly with ACTION_VIEW.
		int orientation = ScreenAdapter.getOrientation(this.context);
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("SYSDK","startPay to PayHelpActivity WX");
        	try {
        		Intent intent = new Intent(this.context, PayHelpActivity.class);
        		intent.putExtra("url", url);
        		this.context.startActivity(intent);
        	} catch (Exception e) {
        		Log.i("SYSDK",
						"startWxPay Exception=" + e.toString());
        	}
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			this.context.startActivity(intent);
		}
	}
	

}
