/*
 * Starts the system package installer on an APK file. It hands the file over as a FileProvider
 * content uri from API 24 on and as a plain file uri below that.
 */
package com.dravirel.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class AppUtils {

    /**
     * Opens the system installer on the APK. From API 24 on the file is handed over as a content
     * uri of UpdateFileProvider (authority <package>.update.fileprovider).
     */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = UpdateFileProvider.getUriForFile(context, getAppPackageName(context) + ".update.fileprovider", apk);
            // The installer reads the APK through this grant; without it the content uri could not
            // be opened.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows a non-activity context, such as the application, to start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
