/*
 * Blocking progress dialog for real-name verification. The back key and outside touches cannot
 * cancel it, so whoever shows it must dismiss it. It starts the animation of the iv_loading view
 * on construction.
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

public final class IdCardingDialog extends BaseDialog {

    TextView titleView;

    public IdCardingDialog(Context context) {
        super(context);
        setContentView(ResourceIds.getLayoutId(context,"dravirel_sdk_dialog_idcarding"));
        titleView = findViewById(ResourceIds.getViewId(this.context,"dravirel_tv_title"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if(TextUtils.isEmpty(Consts.realName)){
            Log.i("实名认证","x"+ Consts.realName);
        }
        AnimationDrawable loadingAnim;
        ImageView  loadingView= findViewById(ResourceIds.getViewId(context,"iv_loading"));
        // The background of iv_loading must be an AnimationDrawable; any other drawable makes this
        // cast throw ClassCastException.
        loadingAnim = (AnimationDrawable)  loadingView.getBackground();
        loadingAnim.start();
    }

}
