/*
 * Drives AuthorizationActivity from a launcher intent through the privacy dialog. Accepting starts
 * UnityPlayerActivity, which completes the SDK init requests, and the consent is remembered for
 * the next launch. Rejecting finishes the activity and kills the process. A third-party sign-in
 * reply is handled once per sign-in. The agreement link opens its page, and a 404 on that page's
 * main frame withdraws the consent. Dialogs are taken as the latest one showing and buttons are
 * found by their text, so shownDialog must wait before find or press reads a dialog.
 */
package com.lanvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravirel.tangchao.R;
import com.dravirel.tangchao.UnityPlayerActivity;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.LoginListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.SdkServer;
import testsupport.Await;
import testsupport.FreshSdk;

/** The launch: splash, privacy dialog, accept or reject, the game and the SDK init chain. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        server.reset();
        FreshSdk.reset();
    }


    static AuthorizationActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the splash is on screen
        // when it returns.
        return Robolectric.buildActivity(AuthorizationActivity.class, intent).setup().get();
    }

    static Dialog shownDialog() {
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of this type in the tree whose text contains this one (any, when text is null). */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // The text is read through a TextView cast, so a non-null text must come with a TextView
        // type such as Button; WebView lookups pass null.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void press(Dialog dialog, String button) {
        // Matches by contains, so a longer label holding the given text also matches. A missing
        // button throws NullPointerException.
        find(dialog.getWindow().getDecorView(), android.widget.Button.class, button).performClick();
    }

    @Test
    public void acceptedPrivacyStartsTheGameWhichInitialisesTheSdk() {
        AuthorizationActivity launcher = launch();
        // The splash layout is on screen before the dialog is answered.
        assertNotNull(launcher.findViewById(R.id.splashView));
        press(shownDialog(), "同意");

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the game.
        assertTrue(launcher.isFinishing());
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();

        Await.until(() -> !server.received("/user/init").isEmpty());
        // The SDK's context is the game activity, not the finishing splash.
        assertEquals(game, SYSDK.getContext());
        assertEquals("10086", SYSDK.getAppKey());
        // /sdk/init carries a non-empty oaid, while /user/init sends rdId as an empty string.
        assertFalse(server.last("/sdk/init").get("oaid").isEmpty());
        assertEquals("", server.last("/user/init").get("rdId"));

        // accepted once: the next start goes straight to the game
        AuthorizationActivity again = launch();
        // The acceptance outlived the first activity, so a fresh splash starts the game at once.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchLoginHandsEachQqReplyOnce() throws Exception {
        AuthorizationActivity launcher = launch();
        press(shownDialog(), "同意");
        Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        final List<UserBean> users = new ArrayList<>();
        LoginListener listener = new LoginListener() {
            @Override
            public void onSuccess(UserBean bean) {
                users.add(bean);
            }
        };
        SYSDK.doLogin(listener);
        SYSDK.customDoThirdLogin("qq", listener);
        Await.until(() -> users.size() == 1);

        // QQ's reply to a sign-in comes back as an activity result
        JSONObject reply = new JSONObject().put("ret", 0).put("openid", "open-1").put("access_token", "t1").put("expires_in", "3600");
        // The reply is handed in as the Tencent library's login activity result, with its JSON
        // under KEY_RESPONSE.
        SYSDK.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, reply.toString()));
        Await.until(() -> users.size() >= 2);
        // a second handler of the same reply would have answered by now
        Thread.sleep(500);
        Await.until(() -> true);
        // Two successes and two /verify/loginVerify requests: one per login, none doubled.
        assertEquals(2, users.size());
        assertEquals(2, server.received("/verify/loginVerify").size());
    }

    @Test
    public void rejectedPrivacyExitsTheGame() {
        AuthorizationActivity launcher = launch();
        press(shownDialog(), "拒绝");

        assertTrue(launcher.isFinishing());
        // Rejecting kills the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The rejection is not stored as consent.
        assertFalse(SYSDK.isPrivacyAccepted(launcher));
    }

    @Test
    public void agreementLinkOpensItsPageAndA404WithdrawsTheAcceptance() {
        AuthorizationActivity launcher = launch();
        Dialog privacy = shownDialog();
        TextView text = find(privacy.getWindow().getDecorView(), TextView.class, "《游戏用户协议》");
        Spanned spanned = (Spanned) text.getText();
        // The span is looked up at the first character of the first occurrence of the link title,
        // where a ClickableSpan must sit.
        int at = spanned.toString().indexOf("《游戏用户协议》");
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        // The page opens in a new dialog, which is now the latest one; its first WebView is taken.
        WebView page = find(shownDialog().getWindow().getDecorView(), WebView.class, null);
        assertEquals(NetworkConfig.sdkUrl + "/protect/index.html?body=user", SYSDK.getUserUrl());
        assertEquals(SYSDK.getUserUrl(), shadowOf(page).getLastLoadedUrl());
        // Closes the page dialog so the privacy dialog underneath can still be answered.
        ShadowDialog.getLatestDialog().dismiss();
        press(privacy, "同意");
        assertTrue(SYSDK.isPrivacyAccepted(launcher));

        SYSDK.openUserUrl();
        WebView user = find(shownDialog().getWindow().getDecorView(), WebView.class, null);
        // A 404 reported through the WebView's own client, for the main frame of the user
        // agreement URL.
        shadowOf(user).getWebViewClient().onReceivedHttpError(user, mainFrame(SYSDK.getUserUrl()),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Collections.<String, String>emptyMap(), null));
        // The consent is withdrawn, and a dialog then says that the agreement link no longer
        // works.
        assertFalse(SYSDK.isPrivacyAccepted(launcher));
        assertNotNull(find(shownDialog().getWindow().getDecorView(), TextView.class, "当前用户协议链接已失效"));
    }

    private static WebResourceRequest mainFrame(final String url) {
        // A minimal request for onReceivedHttpError: the given URL as the main frame, GET, no
        // redirect, no gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
