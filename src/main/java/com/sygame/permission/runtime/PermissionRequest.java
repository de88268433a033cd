/*
 * Runs one runtime permission request. start adds a RequestFragment with no UI that holds a
 * reference back to the request. The fragment asks the system in onCreate, removes itself when the
 * answer arrives, and passes the grant results to onResult, which turns them into a single
 * listener call.
 */
package com.sygame.permission.runtime;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.sygame.permission.listener.authListener;

/**
 * One runtime permission request: a headless fragment asks the system and answers the listener
 * with success() when all are granted, else reject(this).
 */
public class PermissionRequest {

    private final Activity activity;
    private final String[] permissions;
    private final authListener listener;

    public PermissionRequest(Activity activity, String[] permissions, authListener listener) {
        this.activity = activity;
        this.permissions = permissions;
        this.listener = listener;
    }

    public void start() {
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        // Committed allowing state loss, so start still works after the activity has saved its
        // state. The fragment's onCreate runs only after this transaction executes, by which time
        // request is set.
        activity.getFragmentManager().beginTransaction().add(fragment, "sy_permission").commitAllowingStateLoss();
    }

    void onResult(int[] grantResults) {
        // 被打断时结果为空，按拒绝处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // For example, {GRANTED, DENIED} ends false and gives reject. Only non-empty, all-granted
        // results give success.
        if (granted) {
            listener.success();
        } else {
            listener.reject(this);
        }
    }

    /**
     * Public and static so that the framework can recreate it through its no-argument constructor,
     * which leaves request null.
     */
    public static class RequestFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 重建后的碎片没有请求对象，直接移除
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(request.permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment is removed before the listener runs. requestCode and the echoed
            // permissions are not read.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.onResult(grantResults);
        }
    }
}
