/*
 * Runs the whole launch path and prints what happens instead of asserting it. The splash is built
 * from a launcher intent and the accept button of the privacy dialog is clicked. The intent the
 * splash started then builds the game activity. Screen broadcasts are sent once the server has
 * seen /user/init. A missing button or started intent ends the run with a NullPointerException.
 * print and find walk the same view trees depth first.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import Common.EngineCallback;

import com.dravirel.tangchao.UnityPlayerActivity;
import com.lanvivia.AuthorizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.SdkServer;
import testsupport.Await;

/**
 * The program's start (README: mvn -q test -Dtest=Start): launches AuthorizationActivity as the
 * launcher would, with the SDK server's stand-in on 127.0.0.1, shows what is on screen, accepts
 * the privacy dialog, lands in UnityPlayerActivity and shows what the engine's stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Started before any activity is built, so it is already running when the launch begins
        // sending requests.
        SdkServer server = SdkServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume, as a real launch would.
        AuthorizationActivity launch = Robolectric.buildActivity(AuthorizationActivity.class, launcher).setup().get();
        // The dialog need not be showing when setup returns, so the test waits for it before
        // reading it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog privacy = ShadowDialog.getLatestDialog();

        System.out.println("\n== On screen: AuthorizationActivity (the splash)");
        print(launch.getWindow().getDecorView(), "  ");
        System.out.println("== over it, the privacy dialog");
        print(privacy.getWindow().getDecorView(), "  ");

        // Matches the button text exactly. If nothing matches, find returns null and performClick
        // throws.
        Button accept = find(privacy.getWindow().getDecorView(), "同意");
        System.out.println("== Pressing [" + accept.getText() + "]");
        accept.performClick();
        // Pops the intent the splash started. Null here means nothing was started, and the next
        // line throws.
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("   AuthorizationActivity started " + next.getComponent().getClassName()
                + (launch.isFinishing() ? " and finished" : ""));

        // Built from that same intent, so the game sees whatever extras the splash put in it.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        // Only /user/init is waited for; the other two paths are printed as they stand, possibly
        // as 0x.
        Await.until(() -> !server.received("/user/init").isEmpty());
        System.out.println("== On screen: " + game.getClass().getName());
        for (String path : new String[]{"/user/privacy", "/sdk/init", "/user/init"}) {
            System.out.println("   server got " + path + ": " + server.received(path).size() + "x");
        }

        System.out.println("== The phone's screen goes off, on, and is unlocked");
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            // Sent through the application so any registered receiver gets them. idleMainLooper
            // then runs the queued deliveries before RECEIVED is read.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        }
        ShadowLooper.idleMainLooper();

        System.out.println("== The engine's stand-in received (module, func, value):");
        for (String[] call : EngineCallback.RECEIVED) {
            System.out.println("   " + call[0] + ", " + call[1] + ", " + call[2]);
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, so only views with a real id get a #name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            // Only bitmap images are printed, as width x height. Other drawables and non-group
            // views print nothing.
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            System.out.println(indent + "ImageView" + id + ": image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight());
        } else if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so the output is flat rather than nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static Button find(View view, String text) {
        // Depth first in child order, returning the first exact text match.
        // AuthorizationActivityTest.find matches by contains instead.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
