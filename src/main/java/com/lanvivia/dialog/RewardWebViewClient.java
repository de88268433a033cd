/*
 * Keeps navigation inside the reward WebView except for weixin: links, and hides the dialog's
 * progress bar when a page finishes loading.
 */
package com.lanvivia.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class RewardWebViewClient extends WebViewClient {
    final RewardDialog dialog;

    RewardWebViewClient(RewardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // URLs starting with weixin: are swallowed by returning true, so the WebView does not try
        // to load them.
        if (!url.startsWith("weixin:")) {
            return super.shouldOverrideUrlLoading(webView, url);
        } else {
            return true;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.progressBar.setVisibility(View.GONE);

    }
}
