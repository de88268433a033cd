/*
 * Opens a reward list page in a JavaScript-enabled WebView, using a URL whose query carries the
 * app, user and role details plus a signature. The constructor configures the WebView, signs the
 * parameters and loads the page, then resizes the dialog window by orientation. The loading
 * spinner is driven from both sides: the page script calls ProgressBridge through the name sysdk,
 * and RewardWebViewClient hides the spinner when a page finishes.
 */
package com.lanvivia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanvivia.api.SYSDK;
import com.lanvivia.NetworkConfig;
import com.lanvivia.util2.AppInfoUtils;
import com.lanvivia.util2.ResourceIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RewardDialog extends BaseDialog {

    /**
     * Package-visible so RewardWebViewClient can hide it after a page load.
     */
    ProgressBar progressBar;
    private static final String logTag = "SYSDK";
    public RewardDialog(Context context, String serverId, String roleId) {
        super(context);
        Log.i(logTag, "RewardDialog init----");
        setContentView(ResourceIds.getLayoutId(this.context, "dravirel_sdk_diglog_reward"));
        webView = findViewById(ResourceIds.getViewId(this.context, "webview"));
        progressBar=findViewById(ResourceIds.getViewId(this.context, "load"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        // Long presses are consumed by RewardLongClickListener, so the WebView's default
        // long-press handling never runs.
        webView.setOnLongClickListener(new RewardLongClickListener(this));
        webView.setLongClickable(false);
        // The context must be an Activity, or this cast throws ClassCastException; the bridge
        // needs it to post work to the UI thread.
        webView.addJavascriptInterface(new ProgressBridge((Activity) this.context), "sysdk");
        webView.setWebViewClient(new RewardWebViewClient(this));

        Map<String, String> params = new HashMap<String, String>();
        params.put("appKey", SYSDK.getAppKey());
        params.put("trackKey", SYSDK.getTrackKey());
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("token", SYSDK.getUserToken());
        // Unix time in seconds, for example 1700000000123 ms becomes "1700000000".
        params.put("time", (System.currentTimeMillis() / 1000) + "");
        // The signature is computed from the map before the sign key is added, so it covers every
        // other parameter but not itself.
        params.put("sign", AppInfoUtils.createSign(params));
        webView.loadUrl(NetworkConfig.sdkUrl + "/reward/rewardList?" + buildQuery(params));
        try {
            Window window = getWindow();
            // Returning here leaves the page loaded but the window unsized; the same holds for a
            // null attributes object below.
            if (window == null){
                return;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes == null){
                return;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Orientations other than portrait and landscape leave the attributes untouched.
            switch (context.getResources().getConfiguration().orientation){
                case Configuration.ORIENTATION_PORTRAIT:
                    // Portrait gives a bottom sheet at three quarters of the screen height, for
                    // example a height of 2000 px gives 1500 px.
                    attributes.height = (int)(height * 0.75);
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.gravity = Gravity.BOTTOM;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Landscape gives a full-height left panel at 40 percent of the width, for
                    // example a width of 2400 px gives 960 px.
                    attributes.width = (int)(width * 0.4);
                    attributes.gravity = Gravity.LEFT;
                    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                    break;
            }
        } catch (Exception e) {
            Log.i(logTag, "RewardDialog Exception=" + e);
        }
    }

    /**
     * Builds a query string with the keys in sorted order and the values URL-encoded as UTF-8. For
     * example, {b="x y", a="1"} becomes "a=1&b=x+y". Each pair is written with a leading
     * ampersand, and the first one is stripped at the end. An empty map yields an empty buffer,
     * because delete clamps its end to the length.
     */
    static StringBuffer buildQuery(Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer();
        List<String> sortKeys = new ArrayList<String>(params.keySet());
        Collections.sort(sortKeys);
        for (int i = 0; i < params.size(); i++) {
            try {
                stringBuffer.append("&");
                stringBuffer.append(sortKeys.get(i));
                stringBuffer.append("=");
                stringBuffer.append(URLEncoder.encode(params.get(sortKeys.get(i)), "UTF-8"));
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                // A pair whose value fails to encode may still have its key and equals sign in the
                // buffer, since those are appended before the encode call.
                continue;
            }
        }
        stringBuffer.delete(0, 1);
        return stringBuffer;
    }

    /**
     * Applies the same WebView settings, listeners and bridge as the constructor.
     */
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOnLongClickListener(new RewardLongClickListener(this));
        webView.setLongClickable(false);
        webView.addJavascriptInterface(new ProgressBridge((Activity) context), "sysdk");
        webView.setWebViewClient(new RewardWebViewClient(this));
    }

    @Override
    public final void show() {
        Log.i(logTag, "RewardDialog show");
        super.show();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        Log.i(logTag, "RewardDialog dismiss");
    }

    /**
     * Exposed to page JavaScript as sysdk. WebView calls these methods off the UI thread, so each
     * visibility change is posted through runOnUiThread.
     */
    public final class ProgressBridge {
        private Activity activity;

        public ProgressBridge(Activity activity) {
            this.activity = activity;
        }
        @JavascriptInterface
        public void showProgress() {
            if (progressBar != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideProgress() {
            if (progressBar != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Set once in the constructor; the bridge and the settings helper both rely on it being
     * non-null.
     */
    private WebView webView;
}
