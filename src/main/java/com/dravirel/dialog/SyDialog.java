/*
 * Builds a plain dialog entirely in code: a white vertical panel with a title, a message and a row
 * of two equal-width buttons. The title stays hidden until a subclass gives it text. Subclasses
 * reach the protected views directly, insert extra views into mRoot by index, and bind the buttons
 * before calling show(). The dialog is not cancelable, so back and outside touches do nothing, and
 * it closes only when a button handler calls dismiss(). showAlert turns the dialog into a
 * one-button alert.
 */
package com.dravirel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's plain dialog, built in code: a title, a message and a row of two buttons (reject on
 * the left, accept on the right). Subclasses fill and show it.
 */
public class SyDialog extends Dialog {

    protected final Activity mActivity;
    protected final LinearLayout mRoot;
    protected final TextView mTitle;
    protected final TextView mMessage;
    protected final Button mRejectButton;
    protected final Button mAcceptButton;

    public SyDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        // 16 dp converted to pixels. For example, at density 2.0 pad is 32 px, and the message
        // later gets half of that (16 px) above and below.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        mRoot = new LinearLayout(activity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setPadding(pad, pad, pad, pad);
        mRoot.setBackgroundColor(Color.WHITE);

        mTitle = new TextView(activity);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setVisibility(View.GONE);
        mRoot.addView(mTitle);

        mMessage = new TextView(activity);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setPadding(0, pad / 2, 0, pad / 2);
        mRoot.addView(mMessage);

        LinearLayout buttons = new LinearLayout(activity);
        mRejectButton = new Button(activity);
        mAcceptButton = new Button(activity);
        // Both buttons have width 0 and weight 1, so the row is split in half whatever the length
        // of their text.
        buttons.addView(mRejectButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mAcceptButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mRoot.addView(buttons);
        setContentView(mRoot);
    }

    public static SyUserDialog getUserDialog(Activity activity) {
        return new SyUserDialog(activity);
    }

    public static SyProgressDialog getProgressDialog(Activity activity) {
        return new SyProgressDialog(activity);
    }

    public SyDialog setAlertButtonText(String text) {
        mAcceptButton.setText(text);
        return this;
    }

    // 单按钮：只留接受按钮
    protected void showAlert(String msg, View.OnClickListener onButton) {
        mMessage.setText(msg);
        // GONE rather than INVISIBLE drops the reject button from layout, so the accept button's
        // weight takes the whole row.
        mRejectButton.setVisibility(View.GONE);
        mAcceptButton.setText("确定");
        // The dialog does not dismiss itself here. Because it is not cancelable, a handler that
        // never calls dismiss() leaves the dialog on screen.
        mAcceptButton.setOnClickListener(onButton);
        show();
    }
}
