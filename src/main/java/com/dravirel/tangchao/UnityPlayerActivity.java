/*
 * Hosts the game engine's activity, keeps its window in immersive full screen and passes Android
 * events to the engine. onCreate applies full screen once and then reapplies it on a chain of 300
 * ms timers. Focus changes reapply the system UI flags without touching cutout mode. Screen on,
 * screen off and unlock events go to the engine through EngineCallback.Do, and the listener
 * started in onCreate is stopped in onDestroy. Game calls arrive as JSON in GameCallIntoCustom,
 * which can only open PhotoView.
 */
package com.dravirel.tangchao;

import Common.EngineActivity;
import Common.EngineCallback;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONObject;

public class UnityPlayerActivity extends EngineActivity {

    public Bundle savedInstanceState;

    /**
     * Reapplies full screen after 300 ms and then schedules itself again with tryNum + 1, so a
     * call with 0 runs six times (tryNum 0 to 5, about 1.8 s in all) before the check below ends
     * the chain. The Handler binds to the calling thread's looper, which is the main thread when
     * the chain starts from onCreate.
     */
    private void doFullScreen(final int tryNum) {
        if (tryNum > 5) {
            return;
        }
        Log.i("SDKDelegate", "~~~tryNum=" + tryNum);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                makeWindowFullScreen(true);
                doFullScreen(tryNum + 1);
            }
        }, 300);
    }

    /**
     * When allow is false only the window and system UI flags are reset. The display cutout mode
     * is set only when allow is true, and only on Android P or newer, where that attribute exists.
     */
    private void makeWindowFullScreen(boolean allow) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // SYSTEM_UI_FLAG_LAYOUT_STABLE：当全屏操作时保持上下滑动隐藏偏移效果
        // SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION：设置隐藏底部虚拟按键
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN：设置全面屏模式，适用于有刘海屏手机
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY：设置沉浸模式，桌面滑动可再出现虚拟按键
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(visibility);

        if (!allow) {
            return;
        }

        // 刘海屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//系统版本为 android p 及以上
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; //让全面屏显示到刘海屏上
            getWindow().setAttributes(lp);

        }
    }

    /**
     * Expects a JSON object with the string fields module and func. For module PhonePhoto the four
     * image fields must also be present: getString throws on a missing key, the exception is only
     * logged, and no activity starts. Any other module is ignored without a log entry.
     */
    @Override
    public void GameCallIntoCustom(String args) {
        try {
            JSONObject call = new JSONObject(args);
            String module = call.getString("module");
            String func = call.getString("func");

            if (module.equals("PhonePhoto")) {
                String imagePath = call.getString("imagePath");
                String imageName = call.getString("imageName");
                String imageWidth = call.getString("imageWidth");
                String imageHeight = call.getString("imageHeight");

                Intent intent = new Intent(this.getApplicationContext(), PhotoView.class);
                // func travels as the type extra, and width and height stay strings rather than
                // numbers.
                intent.putExtra("type", func);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("imageName", imageName);
                intent.putExtra("imageWidth", imageWidth);
                intent.putExtra("imageHeight", imageHeight);
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            Log.e("GameCallIntoCustom", e.toString());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because Android rejects requestWindowFeature once
        // window content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        makeWindowFullScreen(true);

        // 延迟多次重新设置全屏
        doFullScreen(0);

        ScreenUtils.getInstance().init(this).setScreenStatusListener(new ScreenUtils.ScreenStatusListener() {
            @Override
            public void onScreenOn() {
                EngineCallback.Do("SDKSystem", "OnScreenOn", "1");
            }

            @Override
            public void onScreenOff() {
                EngineCallback.Do("SDKSystem", "OnScreenOff", "1");
            }

            @Override
            public void userPresent() {
                Log.i("SDKDelegate", "~~~ScreenUtils userPresent");
                EngineCallback.Do("SDKSystem", "UserPresent", "1");
            }
        }).startListen();

        // Assigned before SDKDelegate.Init is called, so the bundle is already on the activity
        // during that call.
        this.savedInstanceState = savedInstanceState;
        mSdkDelegate = new SDKDelegate();
        mSdkDelegate.Init(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with startListen in onCreate, so the screen listener does not outlive the
        // activity.
        ScreenUtils.getInstance().stopListen();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restores the full-screen flags on every focus change; passing false skips the cutout
        // attribute, which onCreate has already set.
        makeWindowFullScreen(false);
    }

}
