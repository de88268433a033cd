/*
 * Drives SYSDK's extra features in Robolectric against the local SdkServer: float balls, the
 * reward, customer and user-centre web pages, the tracking calls, and the getExtraData/isSupport
 * keys. setUp starts and resets the server, builds an activity, initializes SYSDK with an app key
 * and track key, then sets the token and user id that the page URLs and tracking requests carry.
 * tearDown puts SYSDK's server, role, vip, token, user and login user back, because values set in
 * one test (such as the customer page's vip) would otherwise leak into the next. The ball and page
 * helpers find a ball by its label in the activity's views and the WebView inside the latest
 * dialog.
 */
package com.lanvivia.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import Common.EngineCallback;

import com.dravirel.tangchao.R;
import com.lanvivia.NetworkConfig;
import com.lanvivia.SyPayparam;
import com.lanvivia.listener.ExtraListener;
import com.lanvivia.util2.AppInfoUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import server.SdkServer;
import testsupport.Await;

/** Float balls, reward / customer / user-centre pages, tracking and extra data, through SYSDK. */
@RunWith(RobolectricTestRunner.class)
public class SysdkExtrasTest {
    /**
     * Started and reset in setUp; the tests read what it recorded per path through last() and wait
     * on it with Await.
     */
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // appKey1 and trackKey1 come back in the reward page's query string and in roleData's
        // trackKey, and u7 is the userId the tracking requests must carry.
        SYSDK.initialize(activity, "appKey1", "trackKey1");
        SYSDK.setUserToken("token1");
        SYSDK.setUserId("u7");
    }

    @After
    public void tearDown() {
        // SYSDK keeps these values across tests, so they go back to "0" and null here; without
        // this the customer test's vip "5" could reach the tracking test, which expects roleVip
        // "0".
        SYSDK.setServerId("0");
        SYSDK.setRoleId("0");
        SYSDK.setVip("0");
        SYSDK.setUserToken(null);
        SYSDK.setUserId(null);
        SYSDK.loginUser = null;
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT searches the whole decor view for views whose
     * text matches the label; the first match is returned and null means no ball is on screen,
     * which the hide checks rely on.
     */
    private View ball(String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every opened page is checked to sit in a showing dialog before its R.id.webview is returned;
     * if no dialog was ever created, getLatestDialog gives null and this throws.
     */
    private static WebView page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.webview);
    }

    @Test
    public void floatBallOpensRewardPageUntilHidden() throws Exception {
        SYSDK.showFloatView();
        ball("福利").performClick();
        String url = shadowOf(page()).getLastLoadedUrl();
        // Only the prefix up to roleId= is fixed; the roleId value is left open and the token and
        // track key are checked separately further on.
        assertTrue(url, url.startsWith(NetworkConfig.sdkUrl + "/reward/rewardList?appKey=appKey1&roleId="));
        assertTrue(url, url.contains("&token=token1&trackKey=trackKey1"));
        // the page's script hides the spinner through the "sysdk" bridge
        Object bridge = shadowOf(page()).getJavascriptInterface("sysdk");
        // The bridge's class is not visible here, so hideProgress is found and called by
        // reflection, as the page's script would call it.
        bridge.getClass().getMethod("hideProgress").invoke(bridge);
        // Idling runs any work hideProgress posted to the main looper before the spinner's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.load).getVisibility());

        SYSDK.hideFloatView();
        assertNull(ball("福利"));
    }

    @Test
    public void customerAndUserCentrePagesAndCustomerBall() throws Exception {
        // The fields real_server, role_id and vip are expected back under the query names
        // serverId, roleId and vip.
        SYSDK.getExtraData("DravirelCustomer", new JSONObject().put("real_server", "s9").put("role_id", "r9").put("vip", "5"), null);
        WebView customer = page();
        Uri url = Uri.parse(shadowOf(customer).getLastLoadedUrl());
        // Clearing the query leaves scheme, host and path, so this pins the page to sdkUrl plus
        // /service/customer.
        assertEquals(NetworkConfig.sdkUrl + "/service/customer", url.buildUpon().clearQuery().toString());
        Map<String, String> query = new HashMap<>();
        for (String key : url.getQueryParameterNames()) {
            query.put(key, url.getQueryParameter(key));
        }
        // sign is removed before the check so that createSign is given every other parameter,
        // exactly the set the SDK is expected to have signed; getQueryParameter keeps only the
        // first value of a repeated name.
        String sign = query.remove("sign");
        assertEquals("s9", query.get("serverId"));
        assertEquals("r9", query.get("roleId"));
        assertEquals("5", query.get("vip"));
        assertEquals(AppInfoUtils.createSign(query), sign);

        // The page's file request goes to a chooser activity; its result comes back to the page.
        final Uri[][] chosen = new Uri[1][];
        // The params stub asks for one image in open mode, and its createIntent gives the
        // ACTION_GET_CONTENT intent the chrome client is expected to start.
        shadowOf(customer).getWebChromeClient().onShowFileChooser(customer, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The chooser is started for a result on the test activity; its request code is what
        // routes the result in onActivityResult back to this callback.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // The picked uri travels as the result intent's data and must reach the page as the first
        // element of the callback's array.
        SYSDK.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);

        // without fields the page opens with the values already set
        SYSDK.getExtraData("DravirelCustomer", null, null);
        // serverId s9 was stored by the first call, so a call with null fields still produces s9.
        assertEquals("s9", Uri.parse(shadowOf(page()).getLastLoadedUrl()).getQueryParameter("serverId"));

        SYSDK.showCustomerFloatView();
        ball("客服").performClick();
        // Only the path is checked for the ball's and user centre's pages; their query strings are
        // not asserted.
        assertEquals("/service/customer", Uri.parse(shadowOf(page()).getLastLoadedUrl()).getPath());

        SYSDK.showUserCenter();
        assertEquals("/user/center", Uri.parse(shadowOf(page()).getLastLoadedUrl()).getPath());

        SYSDK.hideCustomerFloatView();
        assertNull(ball("客服"));
    }

    @Test
    public void trackingCallsReachTheServerWithTheirFields() {
        // These four calls send their requests in the background, so the test waits until the
        // server has a request on every one of the four paths before reading any of them.
        SYSDK.regTrack("u7");
        SYSDK.loginTrack("u7");
        SyPayparam role = new SyPayparam();
        role.setAccname("u7");
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setServerId("s1");
        role.setServerName("Server One");
        role.setLevel("12");
        role.setRegTime("1700000000");
        SYSDK.roleDataUpload(role);
        SyPayparam event = new SyPayparam();
        event.setEventName("tutorial");
        event.setEventValue("done");
        SYSDK.customEvent(event);
        Await.until(() -> server.last("/sdk/reg") != null && server.last("/sdk/login") != null
                && server.last("/sdk/roleData") != null && server.last("/sdk/roleEvent") != null);

        assertEquals("u7", server.last("/sdk/reg").get("userId"));
        assertEquals("u7", server.last("/sdk/login").get("userId"));
        Map<String, String> roleData = server.last("/sdk/roleData");
        assertEquals("trackKey1", roleData.get("trackKey"));
        assertEquals("r1", roleData.get("roleId"));
        assertEquals("Hero", roleData.get("roleName"));
        assertEquals("s1", roleData.get("serverId"));
        assertEquals("Server One", roleData.get("serverName"));
        // The level set on the role goes out as roleLevel, and roleVip is "0" because no vip was
        // set in this test and tearDown resets it.
        assertEquals("12", roleData.get("roleLevel"));
        assertEquals("0", roleData.get("roleVip"));
        // regTime is passed through unchanged as a string.
        assertEquals("1700000000", roleData.get("regTime"));
        Map<String, String> roleEvent = server.last("/sdk/roleEvent");
        // The event carries the userId set in setUp, not a field of the SyPayparam.
        assertEquals("u7", roleEvent.get("userId"));
        assertEquals("tutorial", roleEvent.get("eventName"));
        assertEquals("done", roleEvent.get("eventValue"));
    }

    @Test
    public void extraDataKeys() throws Exception {
        // Each answer is stored by key as "ok " plus the JSON or "fail " plus the message; a later
        // answer for the same key replaces the earlier one, which the second SaveToAlbum check
        // relies on.
        final Map<String, String> answers = new HashMap<>();
        ExtraListener listener = new ExtraListener() {
            @Override
            public void onSuccess(String key, JSONObject json) {
                answers.put(key, "ok " + json);
            }

            @Override
            public void onFail(String key, String message) {
                answers.put(key, "fail " + message);
            }
        };

        // RECEIVED is shared by all calls, so it is cleared first to make index 0 this call's
        // entry, with the key at index 1 and a JSON string at index 2.
        EngineCallback.RECEIVED.clear();
        SYSDK.getExtraData("GetPackageInfo", new JSONObject(), listener);
        String[] info = EngineCallback.RECEIVED.get(0);
        assertEquals("GetPackageInfo", info[1]);
        assertEquals(activity.getPackageName(), new JSONObject(info[2]).getString("packageName"));

        // The same roleEvent request as customEvent, driven by the event_name and event_value
        // fields.
        SYSDK.getExtraData("CustomEvent", new JSONObject().put("event_name", "level").put("event_value", "5"), listener);
        Await.until(() -> server.last("/sdk/roleEvent") != null);
        assertEquals("level", server.last("/sdk/roleEvent").get("eventName"));
        assertEquals("5", server.last("/sdk/roleEvent").get("eventValue"));

        SYSDK.getLoginUser().setMobile("13800000000");
        // The two-argument form returns its answer directly as a string instead of through a
        // listener.
        assertEquals("13800000000", SYSDK.getExtraData("SyPhoneGet", null));
        SYSDK.setLoginedAccount("u7", "player7");
        // setLoginedAccount links uid u7 to the name player7, which GetUserAccount looks up by the
        // uid field.
        assertEquals("player7", SYSDK.getExtraData("GetUserAccount", new JSONObject().put("uid", "u7")));

        // The picture goes into the album; the answer is its content uri, which reads the same bytes back.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        // The bytes are written to a cache file whose path and name are the only inputs
        // SaveToAlbum gets.
        File shot = new File(activity.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), png);
        SYSDK.getExtraData("SaveToAlbum", new JSONObject().put("path", shot.getPath()).put("name", "shot.png"), listener);
        // Saving runs in the background, so the test waits for the listener's answer.
        Await.until(() -> answers.containsKey("SaveToAlbum"));
        assertTrue(answers.get("SaveToAlbum"), answers.get("SaveToAlbum").startsWith("ok "));
        // substring(3) drops the "ok " prefix; the rest is the listener's JSON, whose msg field
        // holds the saved uri.
        Uri saved = Uri.parse(new JSONObject(answers.get("SaveToAlbum").substring(3)).getString("msg"));
        assertEquals("content", saved.getScheme());
        // Reading through the content resolver shows the uri points at a copy holding exactly the
        // bytes written above.
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            assertArrayEquals(png, in.readAllBytes());
        }

        SYSDK.getExtraData("SaveToAlbum", null, listener);
        // With no fields the call fails at once, before any background work, so no wait is needed.
        assertEquals("fail 缺少path参数", answers.get("SaveToAlbum"));

        SYSDK.getExtraData("NoSuchKey", new JSONObject().put("thirdType", "none"), listener);
        // An unknown key reaches onFail with a message naming the key; the thirdType field does
        // not change that.
        assertEquals("fail func(NoSuchKey) error", answers.get("NoSuchKey"));
        assertEquals("", SYSDK.getExtraData("NoSuchKey", null));
        assertFalse(SYSDK.isSupport("NoSuchKey"));
        // isSupport answers false for the unknown key and true for SupportSaveAlbum.
        assertTrue(SYSDK.isSupport("SupportSaveAlbum"));
    }
}
