/*
 * Drives SYSDK's pay flow in Robolectric against the local SdkServer: the pay dialog, the
 * /appstore/order request, the pay page, and the queue that polls /appstore/getPN until an order
 * is paid. PayPageWebView is installed as the WebView shadow and records the last WebView that
 * loaded a URL, so the pay page can be reached even though the SDK does not expose it. setUp
 * starts and resets the server, builds an activity, initializes SYSDK, calls setAccepted on the
 * SyUserDialog and turns the FCM alert off. runUntil advances the main looper's fake clock one
 * second per poll, so delayed polls by the queue actually run.
 */
package com.lanvivia.api;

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
import android.webkit.WebView;
import android.widget.EditText;

import com.dravirel.dialog.SyUserDialog;
import com.dravirel.tangchao.R;
import com.lanvivia.NetworkConfig;
import com.lanvivia.SyPayparam;
import com.lanvivia.dialog.IdCardDialog;
import com.lanvivia.dialog.PayDialog;
import com.lanvivia.listener.ExtraListener;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.listener.PayListener;
import com.lanvivia.task.log.AgentLogManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SdkServer;
import testsupport.Await;

/** Pay (SYSDK.pay -> PayDialog -> /appstore/order -> pay page) and the paid-order notice (getPN). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SysdkPayTest.PayPageWebView.class)
public class SysdkPayTest {
    /** Keeps the WebView that last loaded a page: the pay helpers hold theirs privately. */
    @Implements(WebView.class)
    public static class PayPageWebView extends ShadowWebView {
        /**
         * Static because Robolectric makes a new shadow for every WebView; setUp sets it back to
         * null so the wait for a pay page only ends on this test's load.
         */
        static WebView last;
        /**
         * Robolectric fills this with the WebView the shadow belongs to, which is what gets
         * recorded.
         */
        @RealObject
        WebView real;

        /**
         * Only loads made through the two-argument loadUrl are recorded; the real shadow still
         * records the URL for getLastLoadedUrl.
         */
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            last = real;
            super.loadUrl(url, headers);
        }
    }

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SYSDK.initialize(activity, "appKey1", "trackKey1");
        // setAccepted and the FCM alert switch are applied before any login or pay so these tests
        // reach the dialogs they expect.
        SyUserDialog.getInstance(activity).setAccepted(activity);
        SYSDK.setAlertFCM(false);
        PayPageWebView.last = null;
    }

    /**
     * The order assertions look for the productId gem60 and money "6" set here; the role and
     * server fields go into the order.
     */
    private static SyPayparam sixYuan() {
        SyPayparam p = new SyPayparam();
        p.setProductId("gem60");
        p.setProductName("60 宝石");
        p.setMoney("6");
        p.setRoleId("r1");
        p.setRoleName("勇者");
        p.setServerId("s1");
        p.setServerName("一区");
        return p;
    }

    /** Lets the SDK's clock run, a second a step: the queue polls minutes apart. */
    private static void runUntil(BooleanSupplier condition) {
        // The condition is checked only after a second of fake time has been run on the main
        // looper, so tasks posted with a delay fire as the polls add up; a plain Await.until would
        // leave the clock still.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void weChatPayLoadsPayPageAndQueuesOrderUntilServerConfirmsIt() throws Exception {
        // A player logs in and gives a real name in the dialog the login opens; doLogin would
        // also start the paid-order queue.
        server.addAccount("payer01", "pass1234");
        // The real-name step finishes on another thread, so the flag is an array the callback can
        // set and the wait can read.
        boolean[] named = new boolean[1];
        SYSDK.customLogin("payer01", "pass1234", new LoginListener() {
            @Override
            public void onRealNameFinish() {
                named[0] = true;
            }
        });
        // The real-name dialog opens after the login request returns, so the test waits for it
        // before filling its fields.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof IdCardDialog);
        Dialog idCard = ShadowDialog.getLatestDialog();
        ((EditText) idCard.findViewById(R.id.dravirel_main_idcard_realname)).setText("张三");
        ((EditText) idCard.findViewById(R.id.dravirel_main_idcard)).setText("110101199001011234");
        idCard.findViewById(R.id.dravirel_main_modify_entry).performClick();
        Await.until(() -> named[0]);
        // AgentLogManager is initialized with the activity after login and real name and before
        // paying.
        AgentLogManager.getInstance().init(activity);

        // The listener is registered before paying; onFail does nothing, so a failed or missing
        // answer only shows as confirmed staying null.
        JSONObject[] confirmed = new JSONObject[1];
        SYSDK.getExtraData("getPN", null, new ExtraListener() {
            @Override
            public void onSuccess(String key, JSONObject json) {
                confirmed[0] = json;
            }

            @Override
            public void onFail(String key, String message) {
            }
        });
        SYSDK.pay(sixYuan(), new PayListener());
        // Choosing WeChat in the pay dialog sends the order request with payType "1".
        ShadowDialog.getLatestDialog().findViewById(PayDialog.PAY_TYPE_WECHAT).performClick();
        Await.until(() -> PayPageWebView.last != null);

        Map<String, String> order = server.last("/appstore/order");
        assertEquals("1", order.get("payType"));
        assertEquals("gem60", order.get("productId"));
        assertEquals("6", order.get("money"));
        WebView page = PayPageWebView.last;
        // The order number pn is read back from the page's own URL, then the whole URL is compared
        // so no other query parameter may appear.
        String pn = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("pn");
        assertEquals(NetworkConfig.sdkUrl + "/appstore/pay?pn=" + pn, shadowOf(page).getLastLoadedUrl());

        // The page moves on to WeChat's link, which goes to the system to open the app.
        shadowOf(page).getWebViewClient().onPageStarted(page, "weixin://wap/pay?prepayid=" + pn, null);
        Intent wx = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals("weixin://wap/pay?prepayid=" + pn, wx.getDataString());

        // Unpaid, the order stays queued and is polled again.
        runUntil(() -> server.received("/appstore/getPN").size() >= 2);
        for (Map<String, String> poll : server.received("/appstore/getPN")) {
            assertEquals(pn, poll.get("pn"));
        }
        assertNull(confirmed[0]);

        // Once the server reports the order paid, the next poll answers the getPN listener with
        // JSON keyed by pn whose value is "1".
        server.markPaid(pn);
        runUntil(() -> confirmed[0] != null);
        assertEquals("1", confirmed[0].getJSONObject(pn).getString("value"));
    }

    @Test
    public void closingPayDialogCancels() {
        boolean[] cancelled = new boolean[1];
        SYSDK.pay(sixYuan(), new PayListener() {
            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        Dialog pay = ShadowDialog.getLatestDialog();
        // Closing the dialog before picking a pay type must cancel: onCancel runs, the dialog is
        // gone and no order request was sent.
        pay.findViewById(R.id.dravirel_main_title_close).performClick();

        assertTrue(cancelled[0]);
        assertFalse(pay.isShowing());
        assertTrue(server.received("/appstore/order").isEmpty());
    }
}
