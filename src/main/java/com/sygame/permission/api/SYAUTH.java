/*
 * Asks for runtime permissions at most once per permission, across restarts, and keeps the names
 * already asked in the private preferences file sy_permission. Granted and null entries are
 * ignored. If nothing remains, the listener gets success at once. If every remaining name was
 * asked before, it gets reject at once. Otherwise the never-asked names are recorded and handed to
 * a PermissionRequest that answers the same listener.
 */
package com.sygame.permission.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sygame.permission.listener.authListener;
import com.sygame.permission.runtime.PermissionRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SYAUTH {

    private static final String PREFS = "sy_permission";
    private static final String ASKED = "asked";

    /**
     * Asks only for the listed permissions that are neither granted nor asked before (kept across
     * restarts). success() when all are granted; reject(request) when some stay denied, at once if
     * they were all asked before.
     */
    public static void requestPermissionOnceOnly(Activity activity, authListener listener, String[] permissions) {
        // Below API level 23, permissions are granted at install and checkSelfPermission does not
        // exist, so success is reported without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.success();
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied so that adding names does not change the set the preferences returned.
        Set<String> asked = new HashSet<String>(sp.getStringSet(ASKED, new HashSet<String>()));
        List<String> toAsk = new ArrayList<String>();
        boolean allGranted = true;
        for (String permission : permissions) {
            // A null entry is skipped like a granted one. An empty array leaves allGranted true
            // and yields success.
            if (permission == null || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            allGranted = false;
            if (!asked.contains(permission)) {
                toAsk.add(permission);
            }
        }
        if (allGranted) {
            listener.success();
            return;
        }
        if (toAsk.isEmpty()) {
            // The request passed to reject holds the full input array, granted entries included,
            // and has not been started.
            listener.reject(new PermissionRequest(activity, permissions, listener));
            return;
        }
        asked.addAll(toAsk);
        // The names are stored before the system dialog opens, so an interrupted dialog still
        // counts as asked.
        sp.edit().putStringSet(ASKED, asked).apply();
        // Only the never-asked names go to the system. For example, with CAMERA asked earlier and
        // LOCATION new, both denied, only LOCATION is requested.
        new PermissionRequest(activity, toAsk.toArray(new String[0]), listener).start();
    }
}
