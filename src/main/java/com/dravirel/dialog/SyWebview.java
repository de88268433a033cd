/*
 * Shows a web page in a dialog sized to the whole screen, with a close button above the page. A
 * 404 answer for the page's main document is reported to the listener passed with the URL. The
 * constructor replaces the base dialog's content view, so the inherited title, message and buttons
 * never appear. One instance is kept per activity and reused, so each openUrl replaces both the
 * previous page and the previous listener.
 */
package com.dravirel.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravirel.dialog.listener.DialogHttpCodeListener;

/**
 * A full-screen page (agreement, privacy policy) with a close button; a 404 answer of the page
 * goes to the listener.
 */
public class SyWebview extends SyDialog {

    private static SyWebview instance;
    private final WebView mWebView;
    private DialogHttpCodeListener mListener;

    public SyWebview(Activity activity) {
        super(activity);
        // Unlike the base dialog, this one closes on back or an outside touch.
        setCancelable(true);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        page.addView(close);
        mWebView = new WebView(activity);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Errors for images, scripts and other sub-resources are ignored. Only a 404 for
                // the page itself reaches the listener, and only if one has been set.
                if (request.isForMainFrame() && errorResponse.getStatusCode() == 404 && mListener != null) {
                    mListener.on404(SyWebview.this);
                }
            }
        });
        // Height 0 with weight 1 gives the web view all the space left below the close button.
        page.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
    }

    public static SyWebview getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            instance = new SyWebview(activity);
        }
        return instance;
    }

    public void openUrl(String url, DialogHttpCodeListener listener) {
        mListener = listener;
        mWebView.loadUrl(url);
        show();
        // Called after show() so that the shown window is stretched to the full screen in both
        // directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
