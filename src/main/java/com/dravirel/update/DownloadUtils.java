/*
 * Checks whether a newer APK build is offered, downloads it with OkHttp and starts installing it,
 * asking for the unknown-sources permission where Android O or newer requires it. One shared
 * instance holds the target paths and the last request. The four-argument checkUpdate must run
 * first, because it sets the paths that every later step reads. A text file next to update.apk
 * records "build@percent": "@0" is written before the download and "@100" after it succeeds, so a
 * later check can tell a complete file from an interrupted one. setActivityResult resumes
 * installation after the settings screen returns.
 */
package com.dravirel.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dravirel.dialog.SyDialog;
import com.dravirel.dialog.SyProgressDialog;
import com.dravirel.dialog.SyUserDialog;
import com.dravirel.dialog.listener.DialogAlertListener;
import com.dravirel.dialog.listener.DialogExitListener;
import com.dravirel.update.body.ProgressInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    private static final String TAG = "SYSDK";
    /**
     * Created lazily in getInstance; every caller, including runDownload, shares this one instance
     * and its paths.
     */
    private static DownloadUtils downloadUtil;
    /**
     * Request code for the unknown-sources settings screen; the host must pass results with this
     * code to setActivityResult.
     */
    private final int REQUEST_INSTALL_CODE = 10001;
    private OkHttpClient okHttpClient;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String updateApkPath;
    private String updateApkProgressFile;
    private Activity mActivity;
    /**
     * Set when runDownload starts and cleared on success or failure; the no-argument checkUpdate
     * reads it so it does not start a second download.
     */
    private static boolean isDownloading = false;
    /**
     * Static so that it outlives any one call: the four-argument checkUpdate stores its arguments
     * here, and the no-argument checkUpdate repeats that last request.
     */
    private static String myDownUrl;
    private static String myCdnBuild;
    private static String myCdnMsg;

    public static DownloadUtils getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtils();
        }
        return downloadUtil;
    }

    private DownloadUtils() {
        okHttpClient = ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * 下载失败
         */
        void onDownloadFailed();

        /**
         * 下载进度
         */
        void onDownloading(ProgressInfo progressInfo);
    }

    /**
     * Accepts the saved APK only if both files exist, the marker names the same build as cdnBuild
     * and ends in 100, and that build is still newer than the installed app. Example: a marker
     * written as "205@100" is read back as "205@100\n" and splits into "205" and "100\n"; trim
     * drops the newline so "100" matches. A marker with a second @ splits into three parts and is
     * rejected.
     */
    private boolean checkCanInstall(Activity activity, String cdnBuild) {
        File apkFile = new File(updateApkPath);
        if (!apkFile.isFile()) return false;

        File progressFile = new File(updateApkProgressFile);
        if (!progressFile.isFile()) return false;

        String updateInfo = readFile(updateApkProgressFile);
        if (updateInfo == null || updateInfo.equals("")) {
            return false;
        }

        String[] updateInfos = updateInfo.split("@");
        if (updateInfos.length != 2) {
            return false;
        }
        if (updateInfos[0] == null || !updateInfos[0].equals(cdnBuild)) {
            return false;
        }
        // "@0" stays when the download never finished, so the file is not whole.
        if (!updateInfos[1].trim().equals("100")) {
            return false;
        }

        // A finished download that the installed version already covers is stale, so both files
        // are deleted.
        if (checkIsNewest(activity, updateInfos[0])) {
            Log.i(TAG, "update check version is new, now delete downloaded file~~~");
            clearDownloadInfo();
            return false;
        }

        Log.i(TAG, "update can install now~~~");
        return true;
    }

    /**
     * Compares the installed versionCode with cdnBuild parsed as an integer. For example,
     * installed 12 and cdnBuild "13" gives false, which means an update is due. A non-numeric
     * cdnBuild makes parseInt throw; the exception is swallowed, so that build also counts as not
     * newest.
     */
    public boolean checkIsNewest(Activity activity, String cdnBuild) {
        int currentVersionCode = getVersionCode(activity);
        Log.i(TAG, "update current versionCode is " + currentVersionCode + ";cdnBuild=" + cdnBuild);
        try {
            if (currentVersionCode >= Integer.parseInt(cdnBuild)) {
                Log.i(TAG, "update is newest, no need to update!!!");
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Repeats the last four-argument request. Returns true whenever an update is due, even if a
     * download is already running and no new dialog opens. Returns false if no request was stored
     * or the app is already current.
     */
    public boolean checkUpdate(Activity activity) {
        if (myDownUrl == null || myCdnBuild == null || myCdnBuild.equals("")) {
            return false;
        }
        if (checkIsNewest(activity, myCdnBuild)) {
            return false;
        }
        if (isDownloading) {
            return true;
        }
        checkUpdate(activity, myDownUrl, myCdnBuild, myCdnMsg);
        return true;
    }

    /**
     * Stores the request fields and both file paths before anything else. It then takes one of
     * three paths: it clears leftover files when the app is already current, offers to install a
     * complete matching download, or shows the update prompt that starts runDownload. Any
     * exception is only logged, including getExternalFilesDir returning null when external storage
     * is unavailable.
     */
    public void checkUpdate(final Activity activity, final String downUrl, final String cdnBuild,
            String cdnMsg) {
        try {
            myDownUrl = downUrl;
            myCdnBuild = cdnBuild;
            myCdnMsg = cdnMsg;

            // Both files are placed in the parent of the app's external files directory, so the
            // two paths share one folder.
            final String updateDir = activity.getExternalFilesDir("").getParent() + "/";
            final String apkName = "update.apk";
            updateApkPath = updateDir + apkName;
            updateApkProgressFile = updateDir + "update.txt";

            if (checkIsNewest(activity, cdnBuild)) {
                clearDownloadInfo();
                return;
            }
            Log.i(TAG, "checkUpdate downloadApk start==");
            // Kept for setActivityResult, which receives no activity of its own.
            mActivity = activity;

            if (checkCanInstall(activity, cdnBuild)) {
                Log.i(TAG, "checkUpdate checkCanInstall start==");
                final SyUserDialog syDialog = SyDialog.getUserDialog(activity);
                // onAccept installs the saved file at once, while onReject downloads it again and
                // overwrites it.
                syDialog.onConfirm(activity, "检查到有新版本安装包，点击立即安装！", new DialogExitListener() {
                    @Override
                    public void onAccept() {
                        Log.i(TAG, "立即安装 ok");
                        installApkO(activity, updateApkPath);
                    }

                    @Override
                    public void onReject() {
                        runDownload(activity, downUrl, cdnBuild, updateDir, apkName);
                    }
                }).setConfirmText("重新下载").setCancelText("立即安装");
                return;
            }

            String showMsg = cdnMsg;

            Log.i(TAG, "checkUpdate showDialog start==");
            SyUserDialog syDialog = SyDialog.getUserDialog(activity);
            if (showMsg == null || showMsg.equals("")) {
                showMsg = "检查到有新版本，立即更新！";
            }
            syDialog.onAlert(activity, showMsg, new DialogAlertListener() {
                @Override
                public void onClose(SyDialog dialog) {
                    Log.i(TAG, "新版本确定更新！");
                    runDownload(activity, downUrl, cdnBuild, updateDir, apkName);
                }
            }).setAlertButtonText("立即更新");

        } catch (Exception e) {
            Log.i(TAG, "DownloadUtils checkUpdate Exception: " + e);
        }
    }

    private void runDownload(final Activity activity, final String downUrl, final String cdnVersion,
            String updateDir, String apkName) {

        // The @0 marker is written before the transfer starts, so if the app dies mid-download,
        // checkCanInstall later rejects the partial file.
        isDownloading = true;
        writeFile(updateApkProgressFile, cdnVersion + "@0");

        final SyProgressDialog syDialog = SyDialog.getProgressDialog(activity);
        // The close action does nothing; this dialog is only updated by progress events and
        // dismissed by the success or failure callbacks.
        syDialog.onAlert(activity, "", new DialogAlertListener() {
            @Override
            public void onClose(SyDialog dialog) {
            }
        }).setAlertButtonText("更新下载中");

        DownloadUtils.getInstance().download(downUrl, updateDir, apkName, new OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                syDialog.cancel();
                Log.i(TAG, "恭喜你下载成功，开始安装！==" + updateApkPath);
                // The marker becomes 100 only after the file is fully written, so a later launch
                // can offer the install without downloading again.
                writeFile(updateApkProgressFile, cdnVersion + "@100");

                isDownloading = false;
                installApkO(activity, updateApkPath);
            }

            @Override
            public void onDownloading(ProgressInfo progressInfo) {
                // getPercent drives the progress bar; the value from getSpeed is discarded.
                syDialog.setProgress(activity, progressInfo.getPercent());
                if (progressInfo.isFinish()) {
                    Log.i(TAG, "恭喜你下载成功，开始安装！==" + updateApkPath);
                } else {
                    progressInfo.getSpeed();
                }
            }

            @Override
            public void onDownloadFailed() {
                syDialog.cancel();
                isDownloading = false;
                // Failure can be reported on OkHttp's worker thread, so the toast is posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "下载失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Queues an asynchronous GET and streams the body into saveDir/saveName, replacing any
     * existing file. Success is reported on the main thread through mHandler; failures are
     * reported on whichever thread detects them. Progress arrives through the listener registered
     * with ProgressManager under the same url string.
     */
    public void download(final String url, final String saveDir, final String saveName, final OnDownloadListener listener) {
        try {
            Request request = new Request.Builder().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onDownloadFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        // A status outside 2xx becomes an IOException, so it takes the same
                        // failure path as a broken connection.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        File file = new File(saveDir, saveName);
                        if (file.getParentFile().exists() == false) {
                            file.getParentFile().mkdirs();
                        }
                        fos = new FileOutputStream(file);
                        // Copies in 2048-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadSuccess();
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "下载异常" + e.getMessage());
                        listener.onDownloadFailed();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                }
            });

            // Sends ProgressManager's progress and error events for this url to the same
            // OnDownloadListener, so onDownloadFailed can come from this path or from the HTTP
            // callback.
            ProgressManager.getInstance().addResponseListener(url, new ProgressListener() {
                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    listener.onDownloading(progressInfo);
                }

                @Override
                public void onError(long id, Exception e) {
                    listener.onDownloadFailed();
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "update download exception=" + e);
            listener.onDownloadFailed();
        }
    }

    /**
     * On Android O and newer, installing needs the unknown-sources permission. With it the APK
     * installs at once; without it a dialog leads to this package's settings page, and
     * setActivityResult retries when that page returns. Older versions install directly.
     */
    private void installApkO(final Activity activity, String downloadApkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8,Oreo版本适配
            boolean installAllowed = activity.getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                //安装apk
                Log.i(TAG, "手机已经拥有安装未知来源应用的权限，直接安装！");
                AppUtils.installApk(activity, downloadApkPath);
            } else {
                Log.i(TAG, "手机未拥有安装未知来源应用的权限，开始请求权限！");
                final SyUserDialog syDialog = SyDialog.getUserDialog(activity);

                syDialog.onAlert(activity, "当前没有权限安装新版本，点击确定前往授权?", new DialogAlertListener() {
                    @Override
                    public void onClose(SyDialog dialog) {
                        Uri packageURI = Uri.parse("package:" + AppUtils.getAppPackageName(activity));
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        activity.startActivityForResult(intent, REQUEST_INSTALL_CODE);
                    }
                }).setAlertButtonText("确定");
            }
        } else {
            AppUtils.installApk(activity, downloadApkPath);
        }
    }

    /**
     * Retries installation for REQUEST_INSTALL_CODE whatever the resultCode; if permission is
     * still missing, installApkO shows its dialog again. Other request codes are ignored.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "update download setActivityResult");
        switch (requestCode) {
            case REQUEST_INSTALL_CODE:
                if (mActivity != null) {
                    Log.i(TAG, "update download setActivityResult test!!!");
                    installApkO(mActivity, updateApkPath);
                }
                break;
        }
    }

    /**
     * Replaces the whole file with filecontent; IO errors are printed and otherwise ignored.
     */
    private void writeFile(String filePath, String filecontent) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filePath));
            writer.write(filecontent);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the file's lines, each followed by "\n", so a one-line marker comes back with a
     * trailing newline. Returns an empty string when the file cannot be opened.
     */
    private String readFile(String filePath) {
        FileReader fr = null;
        BufferedReader br = null;
        StringBuffer msg = null;
        try {
            fr = new FileReader(filePath);
            br = new BufferedReader(fr);
            msg = new StringBuffer();
            String temp = null;
            while ((temp = br.readLine()) != null) {
                msg.append(temp + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fr.close();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg != null ? msg.toString() : "";
    }

    /**
     * Depends on both paths having been set by the four-argument checkUpdate.
     */
    private void clearDownloadInfo() {
        File progressFile = new File(updateApkProgressFile);
        if (progressFile.isFile()) {
            progressFile.delete();
        }

        File apkFile = new File(updateApkPath);
        if (apkFile.isFile()) {
            apkFile.delete();
        }
    }

    /**
     * Falls back to 1 when the package cannot be found, which makes any cdnBuild of 2 or more
     * count as newer.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }
}
