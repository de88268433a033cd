/*
 * Consumes every long press on the reward WebView, so only a log line results and no default
 * action follows.
 */
package com.lanvivia.dialog;

import android.util.Log;
import android.view.View;

final class RewardLongClickListener implements View.OnLongClickListener {
    final RewardDialog dialog;

    RewardLongClickListener(RewardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onLongClick(View v) {
        Log.i("SYSDK", "onLongClick");
        return true;
    }
}
