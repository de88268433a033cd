package com.lanvivia.login.channel.qq;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks once per process for the storage permission that QQ uses for the files it shares through
 * QQLoginFileProvider, and logs the player's answer.
 */
public class PermissionMgr {
    private static final int REQUEST_CODE = 10201;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static PermissionMgr instance;
    private boolean requested = false;

    public static PermissionMgr getInstance() {
        if (instance == null) {
            instance = new PermissionMgr();
        }
        return instance;
    }

    public void requestPermissions(Activity activity) {
        // Runtime permissions exist from API 23 on; below that they were granted at install.
        if (requested || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        requested = true;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Log.i("SYSDK", "QQ permission " + permissions[i] + (granted ? " granted" : " denied") + " in " + activity);
        }
    }
}
