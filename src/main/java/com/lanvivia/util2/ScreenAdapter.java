/*
 * Layout helpers that scale views and text from a design draft to the real screen. Sizes are a
 * fraction of the design dimensions held by com.lanvivia.screen.ScreenAdapter times the
 * DisplayMetrics pixel size. Margins are scaled by the design and display sizes passed in, and the
 * view helpers write straight into the view's existing RelativeLayout.LayoutParams. It also offers
 * an orientation lookup, dp/px conversion and a WebView settings preset.
 */
package com.lanvivia.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ScreenAdapter {

    /**
     * Anything other than portrait, including an undefined orientation, is reported as landscape.
     */
    public static int getOrientation(Context context) {
        if (context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else if (context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 适配View的窗口大小
     * @param dm 屏幕分辨率
     * @param v 待适配的View
     * @param w 待适配View未适配前的宽
     * @param h 待适配View未适配前的高
     * @param mTop 待适配View在设计稿图片中的上边距
     * @param designHeight 设计稿图片的窗口高
     * @param displayHeight 屏幕的高度
     */
    private static void adaptViewLayout(DisplayMetrics dm, View v, int w, int h, int mTop, float designHeight, int displayHeight) {
        // Width and height scale by the design size from com.lanvivia.screen.ScreenAdapter, but
        // the top margin scales by the designHeight argument, so the two can differ; e.g. mTop 100
        // with designHeight 1280 on a 1920-pixel display gives 100 / 1280 × 1920 = 150.
        float scaleWidth = w / com.lanvivia.screen.ScreenAdapter.designWidth;
        float scaleHeight = h / com.lanvivia.screen.ScreenAdapter.designHeight;
        // The view's params must already be RelativeLayout.LayoutParams, otherwise the cast throws
        // ClassCastException; changes are made in place on that object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Horizontal centring is added, so only the top margin is set and no left margin is
        // needed.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.width = (int) (dm.widthPixels * scaleWidth);
        params.height = (int) (dm.heightPixels * scaleHeight);
        params.topMargin = (int) (mTop / designHeight * displayHeight);
    }

    /**
     * 适配View的大小和外边距
     * @param dm 屏幕分辨率
     * @param v 待适配的View
     * @param w 待适配View未适配前的宽
     * @param h 待适配View未适配前的高
     * @param displayWidth 屏幕的宽度
     * @param displayHeight 屏幕的高度
     * @param mLeft 待适配View在设计稿图片中的左边距
     * @param mTop 待适配View在设计稿图片中的上边距
     * @param designWidth 设计稿图片的窗口宽
     * @param designHeight 设计稿图片的窗口高
     */
    private static void adaptViewMargins(DisplayMetrics dm, View v, float w, float h, int displayWidth, int displayHeight, int mLeft, int mTop, float designWidth, float designHeight) {
        float scaleWidth = w / com.lanvivia.screen.ScreenAdapter.designWidth;
        float scaleHeight = h / com.lanvivia.screen.ScreenAdapter.designHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.width = (int) (dm.widthPixels * scaleWidth);
        params.height = (int) (dm.heightPixels * scaleHeight);
        // Left and top margins scale independently per axis, and right and bottom are cleared to
        // 0; e.g. mLeft 90 on a 720 design over a 1080 display gives 0.125 × 1080 = 135.
        params.setMargins((int) (mLeft / designWidth * displayWidth), (int) (mTop / designHeight * displayHeight), 0, 0);
    }

    /**
     * 适配TextView的字号大小
     * @param context 上下文
     * @param dm 屏幕分辨率
     * @param tv 待适配的TextView
     * @param w 待适配TextView未适配前的字号
     */
    private static void adaptTextSize(Context context, DisplayMetrics dm, TextView tv, float w) {
        // The font size is scaled like a width and converted to pixels on this screen. It is then
        // turned back into sp by pxToSp, because setTextSize(float) interprets its argument as sp.
        float scaleWidth = w / com.lanvivia.screen.ScreenAdapter.designWidth;
        float scaleTextSize = dm.widthPixels * scaleWidth;
        float fontScale = com.lanvivia.screen.ScreenAdapter.pxToSp(context, scaleTextSize);
        tv.setTextSize(fontScale);
    }

    /**
     * dp 2 px
     * 根据手机分辨率从 dp(像素) 转成为 px(像素)
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, truncated to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 2 dp
     * 根据手机分辨率从 px(像素) 转成为 dp(像素)
     */
    private static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, truncated to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    private static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Every load bypasses the cache, JavaScript runs, and pages start zoomed out to fit the
        // width.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
    }
}
