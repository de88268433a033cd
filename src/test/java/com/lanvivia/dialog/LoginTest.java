/*
 * Drives SYSDK's login entry points end to end against a local SdkServer under Robolectric,
 * checking both what reaches the listener and what the server received. setUp clears the SDK's
 * statics, records privacy consent and builds UnityPlayerActivity, which starts the SDK. Each test
 * then pumps the main looper by hand through Await or idle, so queued UI and HTTP callbacks are
 * delivered. The shared listener puts each success in users and one word per other callback in
 * events. Helpers find views by their text, open the one-key page that doLogin starts, and wait
 * for the first logged-in user.
 */
package com.lanvivia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyAuthActivity;
import com.dravirel.dialog.SyUserDialog;
import com.dravirel.tangchao.R;
import com.dravirel.tangchao.UnityPlayerActivity;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.AutoLoginListener;
import com.lanvivia.listener.GetCodeListener;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.login.LoginSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.SdkServer;
import testsupport.Await;
import testsupport.FreshSdk;

/** The login page (doLogin: one-key page, LoginDialog) and the headless logins, through SYSDK. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shared local server: each test registers the accounts it needs and later reads back the
     * parameters of the requests it recorded.
     */
    private SdkServer server;
    private final List<UserBean> users = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Every success is kept in users in arrival order, and every other callback appends one word
     * to events, so a test can compare events with an exact list such as ["registered"]. JUnit
     * builds a new instance per test, so both lists start empty.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(UserBean bean) {
            users.add(bean);
        }

        @Override
        public void onRegisterFinish() {
            events.add("registered");
        }

        @Override
        public void onFailure() {
            events.add("failed");
        }

        @Override
        public void onCancel() {
            events.add("cancelled");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs first so that SDK singletons and flags left by an earlier test are gone before the
        // activity below initialises the SDK again.
        FreshSdk.reset();
        // These settings are static, and one test switches the layout to ONLY_THIRD_LOGIN, so
        // every test sets the DEFAULT style again here.
        SYSDK.setAlertFCM(false);
        SYSDK.setMainLayoutStyle(SYSDK.MainLayoutStyle.DEFAULT);
        server = SdkServer.start();
        // Clears what earlier tests left on the server; this matters where a test counts requests,
        // as with the exact count of one /user/login below.
        server.reset();
        // privacy was accepted at an earlier start; the game's activity then initialises the SDK
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        SyUserDialog.getInstance(earlier).setAccepted(earlier);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Runs the tasks that the activity's setup posted to the main looper, so the SDK's
        // start-up work is done before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Depth-first search from view for the first view of type whose text equals text exactly. The
     * text is read through a TextView cast, so type must be TextView or a subclass. It returns
     * null when nothing matches, and the callers click the result at once, so a changed label
     * fails with a NullPointerException.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)) {
            return type.cast(view);
        }
        // The instanceof check in the condition ends the loop at once for leaf views, which have
        // no children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Robolectric only records started activities. This pops the next recorded intent, checks that
     * it targets OneKeyAuthActivity, and builds that activity with the same intent through setup
     * so its views exist to be clicked. A second call without a new doLogin gets no intent and
     * fails.
     */
    private static OneKeyAuthActivity oneKeyPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OneKeyAuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OneKeyAuthActivity.class, intent).setup().get();
    }

    /**
     * Waits until the listener has reported a success and returns the first one, so a test that
     * logs in twice must clear users before the second login.
     */
    private UserBean loggedIn() {
        Await.until(() -> !users.isEmpty());
        UserBean user = users.get(0);
        assertFalse(user.getUid().isEmpty());
        return user;
    }

    @Test
    public void doLoginOtherWaysThenAccountLoginTypedByTheUser() {
        // The account must exist on the server before the form is sent.
        server.addAccount("player1", "secret1");
        SYSDK.doLogin(listener);
        OneKeyAuthActivity page = oneKeyPage();
        // Clicking the other-ways link on the one-key page must close that page and show the
        // account dialog.
        find(page.getWindow().getDecorView(), TextView.class, ">>其他方式登录").performClick();
        assertTrue(page.isFinishing());

        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        // Clicks the dravirel_main_register_login view before the account fields are filled.
        login.findViewById(R.id.dravirel_main_register_login).performClick();
        ((EditText) login.findViewById(R.id.dravirel_main_login_account)).setText("player1");
        ((EditText) login.findViewById(R.id.dravirel_main_login_pwd)).setText("secret1");
        login.findViewById(R.id.dravirel_main_login_btn).performClick();

        UserBean user = loggedIn();
        assertEquals("player1", user.getUserName());
        // The SDK keeps the token of the logged-in account, so it equals the one in the bean.
        assertEquals(SYSDK.getUserToken(), user.getToken());
        assertFalse(login.isShowing());
        // The typed password reaches /user/login unchanged in the pwd field.
        assertEquals("secret1", server.last("/user/login").get("pwd"));
    }

    @Test
    public void doLoginWhileOneKeyIsReadyLogsInWithItsTokenThenOffersItAsSavedLogin() throws Exception {
        SYSDK.doLogin(listener);
        OneKeyAuthActivity page = oneKeyPage();
        // Taps the one-key button on the page itself, with no account set up on the server
        // beforehand.
        find(page.getWindow().getDecorView(), TextView.class, "本机号码一键登录").performClick();

        UserBean user = loggedIn();
        String uid = user.getUid();
        assertEquals(uid, SYSDK.getUserId());
        assertTrue(page.isFinishing());
        // the customer page is signed with this account's token
        SYSDK.showCustomerView();
        WebView customer = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The token query parameter of the URL the customer WebView last loaded must be the
        // logged-in account's token.
        assertEquals(user.getToken(), Uri.parse(shadowOf(customer).getLastLoadedUrl()).getQueryParameter("token"));
        // The one-key request carries a JSON vdata whose token is non-empty, and it sends the app
        // id as vshanyanappid.
        assertFalse(new JSONObject(server.last("/user/shanyan").get("vdata")).getString("token").isEmpty());
        assertEquals("sy10086", server.last("/user/shanyan").get("vshanyanappid"));

        // next time the saved one-key login is offered by the welcome banner, which logs it in when it runs out
        users.clear();
        // A saved login now exists, so the second doLogin opens an AutoLoginDialog instead of the
        // one-key page.
        SYSDK.doLogin(listener);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner instanceof AutoLoginDialog);
        // Advancing the main looper's clock by 4 seconds lets the banner's delayed task run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(uid, loggedIn().getUid());
        assertFalse(banner.isShowing());
        // The first login went through /user/shanyan, so the single /user/login is the banner's
        // saved login.
        assertEquals(1, server.received("/user/login").size());
    }

    @Test
    public void customLoginWithWrongPasswordFailsWithTheServersMessage() {
        // before the privacy consent a login fails at once, and once
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // clearAccepted undoes the consent recorded in setUp.
        SyUserDialog.getInstance(game).clearAccepted(game);
        SYSDK.customLogin("player1", "secret1", listener);
        // No Await is used here: without consent the failure reaches the listener during the
        // customLogin call itself, and exactly once.
        assertEquals(List.of("failed"), events);
        SyUserDialog.getInstance(game).setAccepted(game);
        events.clear();

        server.addAccount("player1", "secret1");
        // wrong1 differs from the stored secret1.
        SYSDK.customLogin("player1", "wrong1", listener);
        Await.until(() -> !events.isEmpty());
        assertEquals("failed", events.get(0));
        // The toast shows the message text the server returned for the wrong password.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login never reaches onSuccess.
        assertTrue(users.isEmpty());
    }

    @Test
    public void smsCodeThenSmsLogin() {
        final List<String> sent = new ArrayList<>();
        // The code request answers on another thread, so the callback's message is collected and
        // then awaited.
        SYSDK.customDoGetCode("13800000001", new GetCodeListener() {
            @Override
            public void onSuccess(String msg) {
                sent.add(msg);
            }
        });
        Await.until(() -> !sent.isEmpty());
        // The code request carried codeType 2.
        assertEquals("2", server.last("/user/getcode").get("codeType"));

        // codeFor reads the code the server issued for that number, as a user would read it from
        // the SMS.
        SYSDK.customLoginSms("13800000001", server.codeFor("13800000001"), listener);
        assertEquals("13800000001", loggedIn().getMobile());
    }

    @Test
    public void easyRegisterIsReportedAndShowsTheNewAccountForTheScreenshot() throws Exception {
        // Registers a new account without any input from the user.
        SYSDK.customLoginEasyReg(listener);
        UserBean user = loggedIn();
        // The /sdk/reg report can arrive after onSuccess, so it is awaited on its own; it carries
        // the new uid as userId.
        Await.until(() -> !server.received("/sdk/reg").isEmpty());
        assertEquals(user.getUid(), server.last("/sdk/reg").get("userId"));
        // onRegisterFinish is the first callback recorded in events.
        assertEquals("registered", events.get(0));

        // Keeps the last LoginDialog that is still showing among all dialogs shown so far. If none
        // is showing, scene stays null and the lookups below throw.
        Dialog scene = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            scene = d instanceof LoginDialog && d.isShowing() ? d : scene;
        }
        assertEquals("账号：" + user.getUserName(), ((TextView) scene.findViewById(R.id.dravirel_main_scene_account)).getText().toString());
        // The shown password matches the pwd sent in the /user/easyReg request.
        assertEquals("密码：" + server.last("/user/easyReg").get("pwd"), ((TextView) scene.findViewById(R.id.dravirel_main_scene_pwd)).getText().toString());
        // closing that panel comes after the login was reported, so it cancels nothing
        scene.findViewById(R.id.dravirel_main_title_close).performClick();
        assertFalse(scene.isShowing());
        // Only "registered" was reported, so closing the panel added no "cancelled".
        assertEquals(List.of("registered"), events);

        // [确定] on the offer saves a screenshot of it into the album's Pictures/SYPic
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The latest AlertDialog is the screenshot offer shown after registration.
        assertEquals("注册成功！需要把账号和密码截图保存起来吗？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the save work posted to the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存截图成功。", ShadowToast.getTextOfLatestToast());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Looks for PNG images whose relative path starts with Pictures/SYPic, through LIKE with a
        // trailing %. Exactly one must exist, and it must decode to a bitmap.
        try (Cursor shots = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.RELATIVE_PATH + " LIKE ? AND " + MediaStore.Images.Media.MIME_TYPE + " = ?",
                new String[]{Environment.DIRECTORY_PICTURES + "/SYPic%", "image/png"}, null)) {
            assertEquals(1, shots.getCount());
            shots.moveToFirst();
            Uri shot = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shots.getLong(0));
            try (InputStream in = resolver.openInputStream(shot)) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }
    }

    @Test
    public void customAutoLoginLogsTheSavedAccountInAgain() {
        // customLogin saves this account, which customAutoLogin later logs in again.
        server.addAccount("player2", "secret2");
        SYSDK.customLogin("player2", "secret2", listener);
        String uid = loggedIn().getUid();

        final List<UserBean> again = new ArrayList<>();
        // onNologin is left empty; if it were called, again would stay empty and the wait would
        // time out.
        SYSDK.customAutoLogin(new AutoLoginListener() {
            @Override
            public void onSuccess(UserBean bean) {
                again.add(bean);
            }

            @Override
            public void onNologin() {
            }
        });
        Await.until(() -> !again.isEmpty());
        assertEquals(uid, again.get(0).getUid());
        // There are two /user/login requests: the first login and the automatic one, which sends
        // the saved account through the same endpoint.
        assertEquals(2, server.received("/user/login").size());
    }

    @Test
    public void phoneEntryOfThirdLoginPageLogsInByCodeAndAFailedSavedLoginOrLogoutForgetsIt() {
        // The style is static; setUp restores DEFAULT for the other tests.
        SYSDK.setMainLayoutStyle(SYSDK.MainLayoutStyle.ONLY_THIRD_LOGIN);
        SYSDK.doLogin(listener);
        find(oneKeyPage().getWindow().getDecorView(), TextView.class, ">>其他方式登录").performClick();
        // 300 ms of main-looper time lets the third-login page appear after the one-key page
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(third instanceof ThirdLoginDialog);
        // The phone item is driven by a touch-down event rather than a click, so a MotionEvent at
        // time 0 and position 0,0 is dispatched.
        third.findViewById(R.id.dravirel_third_login_item).findViewWithTag("phone")
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        loginByCode("13800000002");
        assertFalse(third.isShowing());
        // After a code login the account is saved for automatic login.
        assertTrue(LoginSdk.getInstance().canAutoLogin());

        // the next page logs the saved phone account in again; when that fails it is forgotten and the form asks for a code
        server.reset();
        users.clear();
        // users was cleared just above, so loggedIn inside loginByCode waits for the new success.
        SYSDK.doLogin(listener);
        find(oneKeyPage().getWindow().getDecorView(), TextView.class, ">>其他方式登录").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The failed saved login reaches onFailure, and the account is no longer offered
        // afterwards.
        Await.until(() -> events.contains("failed"));
        assertFalse(LoginSdk.getInstance().canAutoLogin());
        loginByCode("13800000003");
        assertTrue(LoginSdk.getInstance().canAutoLogin());
        // Logout also drops the saved account.
        SYSDK.logout();
        assertFalse(LoginSdk.getInstance().canAutoLogin());
    }

    /**
     * Fills in the phone form that is showing, asks for a code, waits until the server has issued
     * it, types it and logs in, then expects the new user's mobile to be number. users must be
     * empty beforehand because loggedIn reads the first entry.
     */
    private void loginByCode(String number) {
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(phone instanceof PhoneLoginDialog && PhoneLoginDialog.isShowingDialog());
        ((EditText) phone.findViewById(R.id.dravirel_phone_login_phone)).setText(number);
        phone.findViewById(R.id.dravirel_phone_login_getcode).performClick();
        // Getting the code is asynchronous; polling codeFor until it is non-null also pumps the
        // main looper.
        Await.until(() -> server.codeFor(number) != null);
        ((EditText) phone.findViewById(R.id.dravirel_phone_login_code)).setText(server.codeFor(number));
        phone.findViewById(R.id.dravirel_phone_login_btn).performClick();
        assertEquals(number, loggedIn().getMobile());
    }
}
