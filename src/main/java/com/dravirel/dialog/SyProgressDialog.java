/*
 * Adds a horizontal progress bar, scaled 0 to 100, to the base dialog and updates both the bar and
 * the message text from any thread by posting to the activity's UI thread.
 */
package com.dravirel.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dravirel.dialog.listener.DialogAlertListener;

/**
 * A dialog with a progress bar (0 to 100) and one button that stays until cancel().
 */
public class SyProgressDialog extends SyDialog {

    private final ProgressBar mProgress;

    public SyProgressDialog(Activity activity) {
        super(activity);
        mProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        // Index 2 places the bar after the title (0) and the message (1), directly above the
        // button row.
        mRoot.addView(mProgress, 2);
    }

    public SyProgressDialog onAlert(Activity activity, String msg, final DialogAlertListener listener) {
        showAlert(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this dialog and has to dismiss it itself; the click alone
                // leaves the dialog open.
                listener.onClose(SyProgressDialog.this);
            }
        });
        return this;
    }

    // 可在任意线程调用
    public void setProgress(Activity activity, final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setProgress(percent);
                mMessage.setText(percent + "%");
            }
        });
    }
}
