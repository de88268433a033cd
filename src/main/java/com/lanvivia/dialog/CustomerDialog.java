/*
 * Loads a signed customer-service URL into a JavaScript-enabled WebView inside a dialog sized by
 * screen orientation. Static state links the instance to the host activity. showingDialog lets
 * onConfigChanged refit whichever dialog is open. fileCallback holds the page's pending file
 * request between onShowFileChooser and handleActivityResult. The activity must forward its
 * configuration changes and activity results to these static methods for resizing and file upload
 * to work.
 */
package com.lanvivia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.util2.AppInfoUtils;
import com.lanvivia.util2.ResourceIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer-service page of the SDK server in a WebView, opened with the same signed query as
 * RewardDialog. A file the page asks for is chosen by another activity; its result comes back
 * through handleActivityResult. The context must be an Activity.
 */
public class CustomerDialog extends BaseDialog {
    private static final String logTag = "SYSDK";
    /**
     * Marks the chooser's result; handleActivityResult ignores every other request code.
     */
    private static final int REQUEST_FILE_CODE = 10003;
    /**
     * Set in show and cleared in dismiss only while it still points at this instance, so closing
     * an older dialog never clears a newer one.
     */
    private static CustomerDialog showingDialog;
    /**
     * Static so the result can be delivered after the other activity returns; at most one request
     * is pending.
     */
    private static ValueCallback<Uri[]> fileCallback;
    private WebView webView;

    public CustomerDialog(Context context, String serverId, String roleId) {
        this(context, "/service/customer", serverId, roleId);
    }

    /**
     * Package-private so callers in the package can open another server path with the same signing
     * and window handling.
     */
    CustomerDialog(Context context, String path, String serverId, String roleId) {
        super(context);
        Log.i(logTag, "CustomerDialog init----" + path);
        setContentView(ResourceIds.getLayoutId(this.context, "dravirel_sdk_dialog_webview"));
        webView = findViewById(ResourceIds.getViewId(this.context, "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With no cache, each open fetches the page afresh with a new time and sign.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain client keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Only one chooser is open at a time: an older request is answered with nothing.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = callback;
                try {
                    ((Activity) CustomerDialog.this.context).startActivityForResult(params.createIntent(), REQUEST_FILE_CODE);
                } catch (Exception e) {
                    Log.i(logTag, "CustomerDialog file chooser Exception=" + e);
                    // After clearing the callback, returning false tells the WebView that no
                    // chooser opened, so this callback is not left waiting.
                    fileCallback = null;
                    return false;
                }
                return true;
            }
        });
        webView.loadUrl(pageUrl(path, serverId, roleId));
    }

    /**
     * Signs appKey, trackKey, serverId, roleId, vip, token and time as RewardDialog does.
     */
    static String pageUrl(String path, String serverId, String roleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appKey", SYSDK.getAppKey());
        params.put("trackKey", SYSDK.getTrackKey());
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("vip", SYSDK.getVip());
        params.put("token", SYSDK.getUserToken());
        // Milliseconds divided by 1000 and truncated to whole seconds.
        params.put("time", (System.currentTimeMillis() / 1000) + "");
        // The sign is computed over the seven entries already in the map, then added, so it does
        // not cover itself.
        params.put("sign", AppInfoUtils.createSign(params));
        return NetworkConfig.sdkUrl + path + "?" + RewardDialog.buildQuery(params);
    }

    /**
     * Portrait: a sheet over the lower three quarters. Landscape: a panel over the right half.
     */
    private void fitWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // On a 2400-pixel-wide landscape screen, the panel is 1200 pixels wide, full height
            // and pinned right.
            attributes.width = displayMetrics.widthPixels / 2;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.RIGHT;
        } else {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The cast truncates: a 2400-pixel-tall screen gives 1800.
            attributes.height = (int) (displayMetrics.heightPixels * 0.75);
            attributes.gravity = Gravity.BOTTOM;
        }
        getWindow().setAttributes(attributes);
    }

    @Override
    public void show() {
        showingDialog = this;
        // Sized before super.show so the window opens at its final size.
        fitWindow();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (showingDialog == this) {
            showingDialog = null;
        }
    }

    /**
     * Refits the open page to the new orientation.
     */
    public static void onConfigChanged() {
        // isShowing also skips a dialog that was hidden without dismiss.
        if (showingDialog != null && showingDialog.isShowing()) {
            showingDialog.fitWindow();
        }
    }

    /**
     * Hands the chosen file (or nothing, when the choice was cancelled) to the page that asked.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CODE || fileCallback == null) {
            return;
        }
        Uri[] result = null;
        // Only a successful result carrying a data URI is delivered; anything else sends null,
        // which the WebView takes as a cancel.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        fileCallback.onReceiveValue(result);
        // Cleared after delivery so a later stray result is ignored.
        fileCallback = null;
    }
}
