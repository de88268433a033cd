/*
 * Static Android display helpers. They cover immersive full-screen flags, screen height and
 * shorter side in px or dp, status bar height, dp-to-px conversion, and running code on the main
 * thread. Size methods ask the WindowManager for display metrics on each call. Status bar lookups
 * read a hidden framework dimension id through reflection and return -1 when that fails. showToast
 * and runOnMainThread share one Handler bound to the main Looper; each runs at once when already
 * on the main thread and otherwise posts.
 */
package com.lanvivia.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 屏幕与界面工具
 */
public final class ScreenUtils {
    /**
     * Shared by showToast, which replaces it on every call, and runOnMainThread, which creates it
     * only when it is still null.
     */
    private static Handler mainHandler;

    private ScreenUtils() {
        // Throwing here also stops instantiation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 设置全屏效果，沉侵式状态栏
     *
     * @param activity activity
     */
    private static void setImmersiveMode(Activity activity) {
        try {
            int uiOptions;
            // From API 19 the sticky immersive flag is added; older versions use the low-profile
            // flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            }
            // Failures, such as an Activity with no window yet, are only printed.
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕的高度
     */
    private static int getScreenHeight(Context context, boolean dpi) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int pxHeight = dm.heightPixels;
        if (!dpi)
            return pxHeight;
        // Dividing pixels by density gives dp. For example, 1920 px at density 3.0 returns 640.
        return (int) ((float) pxHeight / (float) dm.density);
    }

    /**
     * 获取手机屏幕短的一边
     *
     * @param context 上下文
     * @param dpi     是否换算为dp，否则单位为px
     */
    private static int getScreenShortSide(Context context, boolean dpi) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        Point point = new Point();
        dis.getSize(point);
        // Takes the smaller of width and height so the answer does not depend on rotation. For
        // example, 1080x2340 gives 1080, or 392 dp at density 2.75 because the cast truncates.
        int shotSide = point.x > point.y ? point.y : point.x;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (!dpi)
            return shotSide;
        return (int) ((float) shotSide / (float) dm.density);
    }

    /**
     * 获取通知栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // -1 is returned when the reflective lookup fails.
        int result = -1;
        try {
            // Reads the framework's internal status_bar_height resource id. If the class or field
            // is not found, the exception is printed and -1 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * 获取通知栏的高度，可除以屏幕的缩放比例
     *
     * @param dpi 是否除以屏幕的缩放比例
     */
    private static int getStatusBarHeightScaled(Context context, boolean dpi) {
        int result = -1;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
            if (!dpi) {
                return result;
            }
            // For example, 72 px at density 3.0 returns 24.
            return (int) ((float) result / (float) dm.density);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * dp 转 px
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. 165 dp at density 2.75 is
        // 453.75, and that becomes 454 rather than 453.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 显示消息toast弹框
     *
     * @param context 上下文
     * @param msg     提示的信息
     */
    private static void showToast(final Context context, final String msg) {
        // A new main-thread Handler is created and stored on each call, even when the toast then
        // runs directly.
        mainHandler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        Looper mainLooper = Looper.getMainLooper();
        // On the main thread the toast shows at once; from other threads it is posted.
        if (mainLooper == Looper.myLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * 回主线程调用
     *
     * @param r runable
     */
    private static void runOnMainThread(Runnable r) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            // Created lazily so the Handler exists before the first post from a background thread.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(r);
        }
    }
}
