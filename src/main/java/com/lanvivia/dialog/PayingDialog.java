/*
 * Shows a waiting dialog that neither the back key nor a touch outside can cancel, and starts its
 * loading animation as soon as it is constructed.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivia.Consts;
import com.lanvivia.util2.ResourceIds;

public final class PayingDialog extends BaseDialog {

    TextView titleView;

    public PayingDialog(Context context) {
        super(context);
        this.setContentView(ResourceIds.getLayoutId(context, "dravirel_sdk_dialog_paying"));
        titleView = findViewById(ResourceIds.getViewId(this.context, "dravirel_tv_title"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        if (TextUtils.isEmpty(Consts.easyRegName)) {
            Log.i("充值", "x" + Consts.easyRegName);
        }
        ImageView loadingImageView = findViewById(ResourceIds.getViewId(context, "iv_loading"));
        // The iv_loading view's background must be an AnimationDrawable, or this cast throws;
        // starting it here means the animation is already running when the dialog is first shown.
        AnimationDrawable drawable = (AnimationDrawable) loadingImageView.getBackground();
        drawable.start();
    }


}
