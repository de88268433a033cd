/*
 * Checks the update flow driven by /user/init. The server offers a build, and the offer dialog
 * appears when that build is above the installed version code. Pressing the update button
 * downloads the package with progress reports and installs it through a content URI. Failures and
 * truncated leftovers lead back to the offer, and logins wait while an offer stands. SYSDK and
 * DownloadUtils keep state in static fields, so both setUp and the @After method clear them.
 * initChain runs the init requests and waits for the log line that marks /user/init handled.
 */
package com.dravirel.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dravirel.dialog.SyUserDialog;
import com.dravirel.update.body.ProgressInfo;
import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.listener.LoginListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.SdkServer;
import testsupport.Await;

/** The update offered by /user/init: the dialog, the download with progress, the install; and login held back. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SYSDK.initialize(activity, "appKey1", "trackKey1");
        // SYSDK keeps its state in statics, which outlive one test: start as a fresh process does
        ReflectionHelpers.setStaticField(SYSDK.class, "initSent", 0);
        // Also called here, so even the first test starts without an update left by other test
        // classes.
        forgetUpdate();
    }

    /** Leaves no update on offer to the next test, whose logins it would hold back. */
    @After
    public void forgetUpdate() throws Exception {
        ReflectionHelpers.setStaticField(DownloadUtils.class, "myDownUrl", null);
        ReflectionHelpers.setStaticField(DownloadUtils.class, "myCdnBuild", null);
        ReflectionHelpers.setStaticField(DownloadUtils.class, "isDownloading", false);
    }


    /** The init chain after the privacy consent, until /user/init's answer is handled. */
    private void initChain() {
        // privacyState is set directly instead of going through the privacy dialog;
        // statGetDeviceIds then starts the requests.
        SYSDK.privacyState = 2;
        SYSDK.statGetDeviceIds();
        Await.until(() -> {
            // The chain counts as done at the first SYSDK log message starting with "init user
            // onSuccess".
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SYSDK")) {
                if (item.msg.startsWith("init user onSuccess")) {
                    return true;
                }
            }
            return false;
        });
    }

    private static List<View> texts(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the search string, ignoring case, anywhere
        // in the dialog's view tree.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static Dialog offer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is the offer and is showing.
        assertTrue(dialog.isShowing());
        assertFalse(texts(dialog, "新版本上线").isEmpty());
        return dialog;
    }

    @Test
    public void newerBuildDownloadsWithProgressThenInstallsThroughTheProvider() throws Exception {
        // Five builds above the installed version code. For example, 12 gives 17 and the package
        // path /update/app-17.apk.
        int build = DownloadUtils.getVersionCode(activity) + 5;
        String apkUrl = NetworkConfig.sdkUrl + "/update/app-" + build + ".apk";
        server.offerUpdate(build, "新版本上线");
        // Makes the package manager answer yes when asked whether this app may request package
        // installs.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        initChain();
        final List<ProgressInfo> progress = new ArrayList<>();
        // Registered on the exact download URL before the click, so no progress report is missed.
        ProgressManager.getInstance().addResponseListener(apkUrl, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                progress.add(progressInfo);
            }

            @Override
            public void onError(long id, Exception e) {
            }
        });
        texts(offer(), "立即更新").get(0).performClick();

        // Waits for the install intent, which is started only after the download ends.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("content", apk.getScheme());
        // A content URI under this FileProvider authority, not a file URI.
        assertEquals("com.dravirel.tangchao.update.fileprovider", apk.getAuthority());
        assertTrue(progress.get(progress.size() - 1).isFinish());
        assertEquals(100, progress.get(progress.size() - 1).getPercent());
        assertEquals("update.apk", apk.getLastPathSegment());
        // The file sits in the parent of the external files directory, the same place the
        // truncated-download test writes to.
        File saved = new File(activity.getExternalFilesDir("").getParent(), "update.apk");
        // Must be byte-for-byte equal to what the server serves at that URL.
        assertArrayEquals(read(new URL(apkUrl).openStream()), read(new FileInputStream(saved)));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream and, with a 4096-byte buffer, never 0, so the
        // loop stops only at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void aFailedDownloadInstallsNothingAndIsOfferedAgain() {
        int build = DownloadUtils.getVersionCode(activity) + 3;
        server.offerUpdate(build, "新版本上线");
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        initChain();
        Dialog offer = offer();
        // the server no longer has that package
        server.offerUpdate(build + 1, "新版本上线");
        texts(offer, "立即更新").get(0).performClick();

        // The failure toast text means "download failed".
        Await.until(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Drains every started intent; none of them may be the install.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
        // The offer stands after the failure: checkUpdate still reports an update, and offer()
        // requires the dialog to be showing again.
        assertTrue(DownloadUtils.getInstance().checkUpdate(activity));
        offer();
    }

    @Test
    public void aDownloadCutShortIsFetchedAgainNotInstalled() throws Exception {
        int build = DownloadUtils.getVersionCode(activity) + 2;
        File dir = activity.getExternalFilesDir("").getParentFile();
        // A two-byte update.apk and an update.txt naming the same build as the offer, as a
        // cut-short download would leave them.
        Files.write(new File(dir, "update.apk").toPath(), new byte[]{'P', 'K'});
        Files.write(new File(dir, "update.txt").toPath(), (build + "@0").getBytes());
        server.offerUpdate(build, "新版本上线");
        initChain();
        // The offer dialog appears instead of an install, so the leftover file is not taken as
        // complete.
        offer();
    }

    @Test
    public void sameBuildOffersNothing() {
        server.offerUpdate(DownloadUtils.getVersionCode(activity), "新版本上线");
        initChain();
        // With the same build as installed, no dialog was ever created, and checkUpdate agrees.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(DownloadUtils.getInstance().checkUpdate(activity));
    }

    @Test
    public void loginIsHeldBackWhileAnUpdateIsOnOffer() {
        server.offerUpdate(DownloadUtils.getVersionCode(activity) + 1, "新版本上线");
        initChain();
        // Dismissed first, so the showing dialog that offer() finds next must come from the login
        // call.
        offer().dismiss();
        SyUserDialog.getInstance(activity).setAccepted(activity);
        // doLogin is answered with the offer dialog rather than a login.
        SYSDK.doLogin(new LoginListener());
        offer();
    }
}
