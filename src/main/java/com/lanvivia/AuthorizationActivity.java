/*
 * Gates the game's launch on privacy consent. If SYSDK reports that consent was already given, it
 * forwards straight to the game activity. Otherwise it turns its own window into a full-screen
 * splash, reads the app id and keys from SySdk's SDK params, and calls
 * SYSDK.showPrivacyDialogWithInit with a consent listener: accepting forwards, rejecting goes to
 * SYSDK.exitGame. Forwarding picks the target class by whether the app is debuggable, passes on
 * the fromPackage extra and any launch URI, and finishes this activity.
 */
package com.lanvivia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;

import com.lanvivia.api.ExtraDataApi;
import com.lanvivia.api.SYSDK;
import com.lanvivia.listener.PrivacyListener;
import com.lanvivia.util2.ResourceIds;
import com.dravirel.sdk.SDKParams;
import com.suyousdk.SySdk;

public class AuthorizationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Check if privacy already accepted
        boolean hasAccepted = SYSDK.isPrivacyAccepted(AuthorizationActivity.this);
        // When consent was stored earlier, it forwards at once and returns, so no splash is drawn
        // and no dialog is shown here.
        if (hasAccepted) {
            Log.i("SYSDK", "~~AuthorizationActivity has got privacy accepted");
            startMainActivity();
            return;
        }
        
        // Setup splash screen inside AuthorizationActivity
        setupSplashWindow();
        
        // Initialize SDK in AuthorizationActivity with proper configuration
        SDKParams sdkConfig = SySdk.getInstance().getSDKParams();
        // Null SDK params skip the consent dialog: the else branch forwards to the game as if
        // consent had been given.
        if (sdkConfig != null) {
            String appId = sdkConfig.getString("sy_appid");
            // A null or empty sy_appid ends onCreate here; the splash set up above stays on
            // screen, and neither the dialog nor a forward follows.
            if (appId == null || appId.equals("")) {
                Log.i("SYSDK", "~~AuthorizationActivity get sy_appid empty from SySdk");
                return;
            }
            
            // Initialize SDK with configuration from SySdk
            SYSDK.showPrivacyDialogWithInit(this, appId,
                sdkConfig.getString("sy_trackkey"),
                sdkConfig.getString("shanyan_appid"), 
                sdkConfig.getString("shanyan_appkey"),
                new PrivacyListener() {
                    // Accept forwards to the game activity; reject hands this activity to
                    // SYSDK.exitGame instead.
                    @Override
                    public void onAccept() {
                        Log.i("SYSDK", "~~AuthorizationActivity onAccept~~~~~~~~~~~");
                        startMainActivity();
                    }
                    
                    @Override
                    public void onReject() {
                        SYSDK.exitGame(AuthorizationActivity.this);
                    }
                });
        } else {
            startMainActivity();
        }
    }
    
    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags: flags with that bit set give a
     * nonzero AND and so true, while a null ApplicationInfo gives false.
     */
    public boolean isDebug(Context context) {
        return (context.getApplicationInfo() != null &&
                ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
    }
    
    /**
     * Debuggable builds open the demo main activity and others the release player activity, each
     * loaded by name with Class.forName so neither class is referenced at compile time.
     */
    private void startMainActivity() {
        boolean isDebug = isDebug(AuthorizationActivity.this);
        Log.i("SYSDK", "StartMainActivity is " + (isDebug? "Debug": "Release"));
        
        // Get parameters from Intent
        Intent fromIntent = getIntent();
        Uri uri = fromIntent.getData();
        
        if (isDebug) {
            Log.i("SYSDK", "StartMainActivity get fromIntent data=" + uri);
            try {
                Class<?> debugCls = Class.forName("com.dravirel.demo.MainActivity");
                Intent toIntent = new Intent(this, debugCls);
                // getStringExtra yields null when fromPackage is absent, so the extra is then
                // forwarded as null.
                toIntent.putExtra("fromPackage", fromIntent.getStringExtra("fromPackage"));
                // The URI is copied only when present, and only the debug branch also hands it to
                // ExtraDataApi.setLaunchUri.
                if (uri != null) {
                    toIntent.setData(uri);
                    // Process uri if needed
                    ExtraDataApi.setLaunchUri(uri);
                }
                startActivity(toIntent);
                // finish runs only after startActivity returns; on ClassNotFoundException the
                // trace is printed and this activity stays open.
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class<?> releaseCls = Class.forName("com.dravirel.tangchao.UnityPlayerActivity");
                Intent toIntent = new Intent(this, releaseCls);
                toIntent.putExtra("fromPackage", fromIntent.getStringExtra("fromPackage"));
                if (uri != null) {
                    toIntent.setData(uri);
                }
                startActivity(toIntent);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The splash_dialog layout must be set first, because setFullScreenImage then looks up
     * splashView inside it.
     */
    private void setupSplashWindow() {
        Window win = getWindow();
        
        // Set content view
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setGravity(Gravity.CENTER);
        win.setContentView(ResourceIds.getLayoutId(this, "splash_dialog"));
        win.setBackgroundDrawable(null);
        
        // Get window metrics
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Set window layout
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Window height is fixed to the display's pixel height, the same value later used to scale
        // the splash image.
        lp.height = dm.heightPixels;
        lp.horizontalMargin = 0f;
        lp.verticalMargin = 0f;
        win.setAttributes(lp);
        
        // Set immersive mode
        setImmersiveFlags(win);
        
        // Set splash image
        setFullScreenImage(AuthorizationActivity.this, dm.widthPixels, dm.heightPixels);
    }
    
    // Scales the splash image from assets to the given size and shows it in the splash view
    private void setFullScreenImage(Activity activity, int screenWidth, int screenHeight) {
        Log.i("SYSDK", "~~~~setImgeFullScreen");
        String assetPath = "phone/update.jpg";
        
        // Get the window and find the splash view
        Window win = activity.getWindow();
        ImageView viewSplash = win.findViewById(ResourceIds.getViewId(this, "splashView"));
        
        AssetManager am = activity.getResources().getAssets();
        // try-with-resources closes the asset stream; any exception, such as a missing
        // phone/update.jpg, is caught and only logged, leaving the view without this image.
        try (InputStream inputStream = am.open(assetPath)) {
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
            
            // Use the screen dimensions provided
            Bitmap resizedImage = Bitmap.createScaledBitmap(originalBitmap,
                    screenWidth, screenHeight, true);
            // The bitmap was scaled to the exact screen width and height, ignoring its own aspect
            // ratio: a 1000x2000 image on a 1080x2400 screen is stretched to 1080x2400.
            viewSplash.setImageBitmap(resizedImage);
            viewSplash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            Log.i("SYSDK", "~~~~no found " + assetPath + " in assets");
        }
    }
    

    
    /**
     * FLAG_FULLSCREEN hides the status bar, the system UI flags hide the navigation bar and lay
     * content out behind both, and IMMERSIVE_STICKY hides the bars again after a swipe reveals
     * them.
     */
    private static void setImmersiveFlags(Window win) {
        win.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        int flagsToAdd = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        win.getDecorView().setSystemUiVisibility(flagsToAdd);
        // Cutout mode exists only from API 28, hence the version check; SHORT_EDGES lets the
        // window extend into a notch on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            win.setAttributes(lp);
        }
    }
}
