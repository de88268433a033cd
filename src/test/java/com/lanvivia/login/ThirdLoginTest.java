/*
 * Runs each third-party login channel through SYSDK down to the /verify/loginVerify request on the
 * local SdkServer, and checks the vdata JSON it sends. setUp clears the SDK's statics, records
 * privacy consent, builds UnityPlayerActivity and waits for /sdk/init, so every test starts with
 * the SDK initialised. verified waits for the listener's first user, checks that it is the SDK's
 * current user, and returns the parsed vdata. WeChat's and Weibo's replies are injected as the
 * intent and the activity result those apps would send, while QQ and TapTap complete without help.
 */
package com.lanvivia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravirel.dialog.SyUserDialog;
import com.dravirel.tangchao.R;
import com.dravirel.tangchao.UnityPlayerActivity;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.ThirdLoginDialog;
import com.lanvivia.listener.ExtraListener;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.login.channel.wx.WXEntryActivity;
import com.lanvivia.login.plugin.User;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.SdkServer;
import testsupport.Await;
import testsupport.FreshSdk;

/** WeChat, QQ, Weibo and TapTap login down to /verify/loginVerify, loginVerity and logout. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    private SdkServer server;
    private Activity activity;
    private final List<UserBean> users = new ArrayList<>();
    /**
     * Only onSuccess is overridden; the other callbacks keep LoginListener's own bodies.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(UserBean bean) {
            users.add(bean);
        }
    };

    @Before
    public void setUp() throws Exception {
        FreshSdk.reset();
        server = SdkServer.start();
        server.reset();
        // privacy was accepted at an earlier start; the game's activity then initialises the SDK
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        SyUserDialog.getInstance(earlier).setAccepted(earlier);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Waiting for the init request ensures the SDK's start-up call reached the server before
        // any login is tried.
        Await.until(() -> server.last("/sdk/init") != null);
    }


    /**
     * Waits for the first success, checks that SYSDK.getUserId matches the bean's non-empty uid,
     * and returns the vdata JSON last sent to /verify/loginVerify.
     */
    private JSONObject verified() throws Exception {
        Await.until(() -> !users.isEmpty());
        assertEquals(SYSDK.getUserId(), users.get(0).getUid());
        assertFalse(users.get(0).getUid().isEmpty());
        return new JSONObject(server.last("/verify/loginVerify").get("vdata"));
    }

    @Test
    public void wechatButtonOnThirdLoginPageLogsInWithWeChatsCode() throws Exception {
        ThirdLoginDialog page = new ThirdLoginDialog(activity, listener);
        page.showDialog();
        // The channel column appears after a delay, so 300 ms of main-looper time is run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LinearLayout column = page.findViewById(R.id.dravirel_third_login_item);
        assertEquals(View.VISIBLE, column.getVisibility());
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            shown.add(column.getChildAt(i).getTag());
        }
        // The channels are listed by tag in this order, with phone last.
        assertEquals(Arrays.asList("wx", "qq", "wb", "tap", "phone"), shown);

        // The channel items are driven by ACTION_DOWN, so a touch-down is dispatched rather than a
        // click.
        column.findViewWithTag("wx").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // WeChat answers by starting WXEntryActivity with its SendAuth reply, as WXAPI.handleIntent reads it
        SendAuth.Resp resp = new SendAuth.Resp();
        // This code must come back as the token in vdata.
        resp.code = "wx-code-1";
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        // Besides the reply bundle, the intent carries the token key, content, SDK version, app
        // package and checksum extras that a reply from the WeChat app holds.
        Intent intent = new Intent().putExtras(reply)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://sendresp")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://sendresp", 1, "com.tencent.mm"));
        // create() alone runs onCreate, where the reply is taken; the login then finishes
        // asynchronously and is awaited in verified.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();

        JSONObject vdata = verified();
        assertEquals("wx", vdata.getString("cpId"));
        assertEquals("wx-code-1", vdata.getString("token"));
        // The bean records wx as its login type.
        assertEquals("wx", users.get(0).getLoginType());
    }

    @Test
    public void qqLoginSendsOpenIdAndToken() throws Exception {
        // No reply is injected for QQ; the request must still carry a non-empty openid as sdkuid
        // and a non-empty token.
        SYSDK.customDoThirdLogin("qq", listener);
        JSONObject vdata = verified();
        assertEquals("qq", vdata.getString("cpId"));
        assertFalse(vdata.getString("sdkuid").isEmpty());
        assertFalse(vdata.getString("token").isEmpty());
    }

    @Test
    public void weiboReplyReachesAuthorizeCallback() throws Exception {
        // authorize works once the SDK's visitor sign-in (its own thread) is done; it then opens Weibo's page
        Await.until(() -> {
            SYSDK.customDoThirdLogin("wb", listener);
            return shadowOf(activity).getNextStartedActivity() != null;
        });
        Intent reply = new Intent().putExtra("uid", "wb-uid-1").putExtra("access_token", "wb-token-1")
                .putExtra("expires_in", "3600").putExtra("refresh_token", "wb-refresh-1");
        // The authorize reply is handed to SYSDK.onActivityResult with request code 32973 and
        // RESULT_OK, as an activity result would be.
        SYSDK.onActivityResult(32973, Activity.RESULT_OK, reply);

        JSONObject vdata = verified();
        assertEquals("wb", vdata.getString("cpId"));
        assertEquals("wb-uid-1", vdata.getString("sdkuid"));
        // For Weibo the uid goes into sdkuid, and the token is an object whose accessToken is the
        // reply's access_token.
        assertEquals("wb-token-1", vdata.getJSONObject("token").getString("accessToken"));
    }

    @Test
    public void tapTapLoginSendsItsMacToken() throws Exception {
        SYSDK.customDoThirdLogin("tap", listener);
        JSONObject token = verified().getJSONObject("token");
        assertFalse(token.getString("accessToken").isEmpty());
        assertFalse(token.getString("macKey").isEmpty());
        // TapTap's token is sent as an object holding accessToken, macKey and scopeType
        // basic_info.
        assertEquals("basic_info", token.getString("scopeType"));
    }

    @Test
    public void tapShareWithNothingOnTheDeviceToTakeItFails() throws Exception {
        // With checkActivities on, Robolectric throws when no activity can handle an intent, so
        // the share cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final List<String> answers = new ArrayList<>();
        SYSDK.getExtraData("ScreenShotPath", new JSONObject().put("thirdType", "tap").put("title", "Level 5"), new ExtraListener() {
            @Override
            public void onSuccess(String key, JSONObject json) {
                answers.add("ok");
            }

            @Override
            public void onFail(String key, String message) {
                answers.add("fail " + message);
            }
        });
        // onFail is called during getExtraData itself, with no wait, and it reports resultCode -1.
        assertEquals(List.of("fail share fail, resultCode=-1"), answers);
    }

    @Test
    public void customThirdLoginListsTheShownChannels() {
        // Lists the tags of the channels whose icon is shown, joined by commas in page order.
        assertEquals("wx,qq,wb,tap", SYSDK.customThirdLogin());
        // Hiding wb's icon removes it from the list; User holds it in a static singleton, which
        // setUp resets through FreshSdk.
        User.getInstance().getIUser("wb").setShowIcon(false);
        assertEquals("wx,qq,tap", SYSDK.customThirdLogin());
    }

    @Test
    public void loginVerityAnswersTheServersUserOrItsRefusal() throws Exception {
        final List<String> results = new ArrayList<>();
        LoginVerityListener verity = new LoginVerityListener() {
            @Override
            public void onSuccess(UserBean bean) {
                results.add("ok " + bean.getUid());
            }

            @Override
            public void onFailure(String code, String message) {
                results.add("fail " + code);
            }
        };
        // A full set of cpId, sdkuid and token succeeds, and the SDK then uses the server's user
        // and the qq login type.
        SYSDK.loginVerity(new JSONObject().put("cpId", "qq").put("sdkuid", "open-9").put("token", "t9"), verity);
        Await.until(() -> results.size() == 1);
        assertEquals("ok " + SYSDK.getUserId(), results.get(0));
        assertEquals("qq", SYSDK.getLoginType());

        // The same data without a token is refused; the test collects the failure code without
        // checking its value.
        SYSDK.loginVerity(new JSONObject().put("cpId", "qq").put("sdkuid", "open-9"), verity);
        Await.until(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("fail "));
    }

    @Test
    public void logoutEndsAutoLogin() throws Exception {
        SYSDK.customDoThirdLogin("qq", listener);
        verified();
        // A finished third-party login is saved for automatic login, and logout removes it.
        assertTrue(LoginSdk.getInstance().canAutoLogin());

        SYSDK.logout();
        assertFalse(LoginSdk.getInstance().canAutoLogin());
    }
}
