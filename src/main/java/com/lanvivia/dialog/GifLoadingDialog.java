/*
 * Shows a dialog whose WebView displays the 1.gif asset, centred in a single-column layout. The
 * constructor inflates the layout, finds the WebView and loads a small inline HTML page around the
 * image. The image starts loading before show is called. show and dismiss only add logging around
 * the base behavior.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvivia.util2.ResourceIds;

public final class GifLoadingDialog extends BaseDialog {

    private static final String logTag = "SYSDK";

    public GifLoadingDialog(Context context) {
        super(context);
        Log.i(logTag, "IDCardDialog init----");
        setContentView(ResourceIds.getLayoutId(this.context, "dravirel_sdk_dialog_webview"));
        webView = findViewById(ResourceIds.getViewId(this.context, "webview"));
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String url ="file:///android_asset/" + "1.gif" ;
        String data = "<HTML><Div align=\"center\" margin=\"0px\"><IMG src=\"" + url +"\"  margin=\"0px\"/></Div><html>";
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        webView.loadDataWithBaseURL(url, data, "text/html", "utf-8",null);
    }

    @Override
    public void show() {
        Log.i(logTag, "IDCard show");
        super.show();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        Log.i(logTag, "idcard dismiss");
    }

    private WebView webView;
}
