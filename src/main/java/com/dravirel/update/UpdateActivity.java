/*
 * Opens the system page where the user can allow this app to install unknown apps, then closes
 * itself. onCreate launches that page for this package straight away. The activity finishes when a
 * result with its own request code comes back, whatever the user chose there, or when Back is
 * pressed.
 */
package com.dravirel.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

public class UpdateActivity extends Activity {
    private static final String TAG = "SDKDelegate";
    private final int REQUEST_INSTALL_CODE = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "UpdateActivity receive~~~" + getIntent().getExtras() + ";;;" + "action=" + getIntent().getAction());
        Uri packageURI = Uri.parse("package:" + AppUtils.getAppPackageName(this));
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, REQUEST_INSTALL_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "UpdateActivity requestCode:" + requestCode + " resultCode:" + resultCode + " data" + data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_INSTALL_CODE://Oreo 版本获取应用安装权限
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press finishes the activity; repeat events from a held key are
        // passed on without finishing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
