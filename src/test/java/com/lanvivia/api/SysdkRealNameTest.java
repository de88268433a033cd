/*
 * Drives SYSDK's real-name, play-time-limit and bind-phone flows in Robolectric against the local
 * SdkServer, by typing into and clicking the dialogs' own views. setUp starts and resets the
 * server, builds an activity, initializes SYSDK, calls setAccepted on the SyUserDialog, turns the
 * FCM alert off and sets the online and real-name login limits to zero. The login helper registers
 * an account on the server, logs it in and returns the real-name dialog that the login opens, and
 * submit fills that dialog and presses its entry button. The online-time test uses SYSDK's local
 * per-user, per-day store directly without logging in.
 */
package com.lanvivia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dravirel.dialog.SyUserDialog;
import com.dravirel.tangchao.R;
import com.lanvivia.SyPayparam;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.BindPhoneDialog;
import com.lanvivia.dialog.IdCardDialog;
import com.lanvivia.dialog.PayDialog;
import com.lanvivia.listener.LoginListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.listener.PayListener;
import com.lanvivia.util2.AppInfoUtils;
import com.lanvivia.util2.OnlineDbHelper;
import com.lanvivia.util2.SpStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

import server.SdkServer;
import testsupport.Await;

/** Real name, the play-time limit and bind phone, through SYSDK and the dialogs' views. */
@RunWith(RobolectricTestRunner.class)
public class SysdkRealNameTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SYSDK.initialize(activity, "appKey1", "trackKey1");
        SyUserDialog.getInstance(activity).setAccepted(activity);
        SYSDK.setAlertFCM(false);
        SYSDK.setFCMOnlineLimit(0);
        SYSDK.setRealnameLoginLimit(0);
    }

    /** Logs a player with no real name in; the login opens the real-name dialog. */
    private Dialog login(String account) {
        server.addAccount(account, "pass1234");
        SYSDK.customLogin(account, "pass1234", new LoginListener());
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof IdCardDialog);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Both fields are filled before the entry button is clicked, since the click is what reads
     * them.
     */
    private static void submit(Dialog idCard, String name, String id) {
        ((EditText) idCard.findViewById(R.id.dravirel_main_idcard_realname)).setText(name);
        ((EditText) idCard.findViewById(R.id.dravirel_main_idcard)).setText(id);
        idCard.findViewById(R.id.dravirel_main_modify_entry).performClick();
    }

    @Test
    public void realNameSavesNameAndAgeThenChecksPlayTime() {
        Dialog idCard = login("kid01");
        submit(idCard, "李小明", "110101201501011234");
        // Waiting on /user/fcm, which follows the real-name request, means /user/realname has also
        // been recorded before it is read.
        Await.until(() -> server.last("/user/fcm") != null);

        Map<String, String> sent = server.last("/user/realname");
        assertEquals("kid01", sent.get("userAccount"));
        assertEquals("李小明", sent.get("realName"));
        // The expected age is computed from today's date, so it is the whole number of years since
        // the birth date in the given id and does not need changing as time passes.
        assertEquals(Period.between(LocalDate.of(2015, 1, 1), LocalDate.now()).getYears(), SYSDK.getAge());
        assertEquals("李小明", SpStore.getString(SpStore.PrefKeys.realNameKey, ""));
        assertEquals("110101201501011234", SpStore.getString(SpStore.PrefKeys.idCardKey, ""));
        assertTrue(!idCard.isShowing());
        // No IDCardTask line logged under the SYSDK tag may contain the full id number.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SYSDK")) {
            assertFalse(item.msg, item.msg.startsWith("IDCardTask") && item.msg.contains("110101201501011234"));
        }
        // The limits were cleared, so the minor's play time goes to the server.
        assertEquals("0", server.last("/user/fcm").get("min"));
    }

    @Test
    public void idCardDialogRefusesMalformedId() {
        Dialog idCard = login("kid02");
        // The id has 14 digits instead of 18, so the dialog shows a toast, stays open and sends
        // nothing to the server.
        submit(idCard, "李小明", "11010120150101");

        assertEquals("请按规定提供中国身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(idCard.isShowing());
        assertTrue(server.received("/user/realname").isEmpty());
    }

    @Test
    public void playLimitReachedShowsAlertWithRealNameAndExit() {
        // The server's play limit is set to zero before login.
        server.setPlayLimit(0);
        Dialog idCard = login("kid03");
        // The player closes the real-name dialog; the play time is then checked.
        idCard.findViewById(R.id.dravirel_main_title_close).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(server.last("/user/fcm"));
        assertEquals("前往认证", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出游戏", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button is expected to reopen the real-name dialog; idling runs the posted
        // work that shows it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdCardDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payWithoutRealNameOpensRealNameDialog() {
        // Dismissing the real-name dialog leaves the player without a real name, so choosing
        // Alipay opens an alert instead of placing the order.
        login("kid04").dismiss();
        SyPayparam p = new SyPayparam();
        p.setProductId("gem60");
        p.setProductName("60 宝石");
        p.setMoney("6");
        SYSDK.pay(p, new PayListener());
        ShadowDialog.getLatestDialog().findViewById(PayDialog.PAY_TYPE_ALIPAY).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdCardDialog);
    }

    @Test
    public void onlineTimeIsKeptPerUserAndPerDay() {
        // The age is set to 12 before the online-time store is read or written.
        SYSDK.setAge(12);
        assertEquals(0, SYSDK.selectSqlite("u1"));
        SYSDK.insertSqlite("u1", 60);
        SYSDK.insertSqlite("u1", 30);
        SYSDK.insertSqlite("u2", 5);
        // Rows for the same user on the same day add up, so 60 plus 30 gives 90, while u2's 5 is
        // kept apart.
        assertEquals(90, SYSDK.selectSqlite("u1"));
        assertEquals(5, SYSDK.selectSqlite("u2"));

        ContentValues yesterday = new ContentValues();
        // The row's ts is 86400 seconds less than the value getTodayString gives, which puts it on
        // the previous day; its 500 seconds must not count today, so u3 reads 0 and then 7 after
        // today's insert.
        yesterday.put("ts", Integer.parseInt(AppInfoUtils.getTodayString()) - 24 * 60 * 60);
        yesterday.put("account", "u3");
        yesterday.put("online", 500);
        new OnlineDbHelper(activity, "sy_online", 1, (byte) 0).getWritableDatabase().insert("sy_online", null, yesterday);
        assertEquals(0, SYSDK.selectSqlite("u3"));
        SYSDK.insertSqlite("u3", 7);
        assertEquals(7, SYSDK.selectSqlite("u3"));
    }

    @Test
    public void bindPhoneWithCode() {
        login("kid05");
        UserBean[] bound = new UserBean[1];
        String[] refused = new String[1];
        // The two listener slots stay null until the bind result arrives, which tells the awaits
        // which answer has come.
        SYSDK.gotoBindPhone(true, false, new LoginVerityListener() {
            @Override
            public void onSuccess(UserBean bean) {
                bound[0] = bean;
            }

            @Override
            public void onFailure(String code, String message) {
                refused[0] = message;
            }
        });
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindPhoneDialog);
        ((EditText) bind.findViewById(R.id.dravirel_bindphone_phone)).setText("13800138000");
        bind.findViewById(R.id.dravirel_main_bindphone_getcode).performClick();
        // The server issues a code for the number after the get-code click; the request's codeType
        // is "5".
        Await.until(() -> server.codeFor("13800138000") != null);
        assertEquals("5", server.last("/user/getcode").get("codeType"));

        // A wrong code is refused, and the caller hears of it.
        ((EditText) bind.findViewById(R.id.dravirel_main_bindphone_code)).setText("000000".equals(server.codeFor("13800138000")) ? "111111" : "000000");
        bind.findViewById(R.id.dravirel_main_modify_entry).performClick();
        Await.until(() -> refused[0] != null);
        assertEquals("验证码错误", refused[0]);

        ((EditText) bind.findViewById(R.id.dravirel_main_bindphone_code)).setText(server.codeFor("13800138000"));
        bind.findViewById(R.id.dravirel_main_modify_entry).performClick();
        Await.until(() -> bound[0] != null);
        assertEquals("13800138000", bound[0].getMobile());
        assertEquals("kid05", server.last("/user/bind").get("userAccount"));
    }
}
