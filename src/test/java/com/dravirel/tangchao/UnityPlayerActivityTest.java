/*
 * Checks UnityPlayerActivity's bridge to the game. A screen-off broadcast arrives in
 * EngineCallback.RECEIVED. A rotation keeps the same activity while the application refits an open
 * customer dialog. A PhonePhoto JSON call launches PhotoView, which picks, scales and saves an
 * image, reports its path and finishes. setUp accepts privacy, builds the game, and then empties
 * RECEIVED, so each test sees only its own entries from index 0.
 */
package com.dravirel.tangchao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;

import Common.EngineCallback;

import com.dravirel.dialog.SyUserDialog;
import com.lanvivia.api.SYSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import server.SdkServer;

/** The game bridge: screen events to the game, the game's PhonePhoto call to PhotoView. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        SdkServer.start().reset();
        // the game starts once privacy is accepted
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is enough to record the consent; the game itself is built only
        // afterwards.
        SyUserDialog.getInstance(launcher).setAccepted(launcher);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
        // Cleared after setup, so entries sent while the game started do not shift the index 0
        // that the tests read.
        EngineCallback.RECEIVED.clear();
    }

    @Test
    public void screenOffReachesTheGame() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the queued broadcast delivery before RECEIVED is read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"SDKSystem", "OnScreenOff", "1"}, EngineCallback.RECEIVED.get(0));
    }

    @Test
    public void rotationKeepsTheGameAndTheAppRefitsTheOpenCustomerPage() {
        // A user token is set first and reset to null at the end, so it does not carry into other
        // tests.
        SYSDK.setUserToken("token1");
        SYSDK.showCustomerView();
        Dialog customer = ShadowDialog.getLatestDialog();
        // Switches the device to landscape before the configuration change is delivered.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Robolectric recreates an activity on configurationChange unless the activity declares
        // that it handles the change. Getting the same instance back shows that it handles
        // rotation itself.
        assertSame(game, controller.get());
        assertFalse(game.isFinishing());
        // the system hands the new configuration to the app as well
        RuntimeEnvironment.getApplication().onConfigurationChanged(game.getResources().getConfiguration());

        WindowManager.LayoutParams fitted = customer.getWindow().getAttributes();
        assertEquals(Gravity.RIGHT, fitted.gravity);
        // Half the landscape width in pixels, on the right edge. For example, a 1280-pixel-wide
        // screen gives 640.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels / 2, fitted.width);
        SYSDK.setUserToken(null);
    }

    @Test
    public void phonePhotoCallPicksScalesSavesAndReportsThePhoto() throws Exception {
        File dir = new File(game.getFilesDir(), "photo");
        // Width and height travel as JSON strings. imagePath is the target directory, which the
        // test never creates.
        game.GameCallIntoCustom("{\"module\":\"PhonePhoto\",\"func\":\"album\",\"imagePath\":\"" + dir
                + "\",\"imageName\":\"head.png\",\"imageWidth\":\"64\",\"imageHeight\":\"32\"}");
        Intent call = shadowOf(game).getNextStartedActivity();
        assertEquals(PhotoView.class.getName(), call.getComponent().getClassName());
        assertEquals("album", call.getStringExtra("type"));
        assertEquals("64", call.getStringExtra("imageWidth"));

        File picked = new File(game.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 200x100 PNG, twice as wide as it is high like the requested 64x32, written where the
        // pick result will point.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PhotoView view = Robolectric.buildActivity(PhotoView.class, call).setup().get();
        // PhotoView starts an ACTION_PICK activity for a result. receiveResult answers it with the
        // file's URI, as if the user had picked it.
        Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(view).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        File saved = new File(dir, "head.png");
        // The reported value is the absolute path of imageName inside imagePath.
        assertArrayEquals(new String[]{"PhonePhoto", "album", saved.getAbsolutePath()}, EngineCallback.RECEIVED.get(0));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(64, result.getWidth());
        assertEquals(32, result.getHeight());
        // PhotoView finishes itself once the photo is saved and reported.
        assertTrue(view.isFinishing());
    }
}
