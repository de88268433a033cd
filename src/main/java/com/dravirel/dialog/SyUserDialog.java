/*
 * Builds the privacy, confirm and alert dialogs on top of the base dialog and stores the privacy
 * acceptance flag. Message text is assembled in mExtra through setExtraOnly, setExtraStr and
 * setExtraLink, and pop() copies it into the message view, so these calls must come before onPop;
 * onConfirm does the reset and append itself. Accept and reject labels are fields applied at pop
 * time, while setConfirmText and setCancelText write straight to the buttons and are overwritten
 * by any later pop. getInstance keeps one dialog for the latest activity, and the static
 * reachLogin flag is shared by all instances.
 */
package com.dravirel.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.dravirel.dialog.listener.DialogAlertListener;
import com.dravirel.dialog.listener.DialogExitListener;
import com.dravirel.dialog.listener.DialogHttpCodeListener;

/**
 * The privacy dialog (onPop: text with agreement links, accept and reject), and the confirm and
 * alert dialogs. Privacy acceptance is kept in SharedPreferences, so every instance and every
 * start sees it.
 */
public class SyUserDialog extends SyDialog {

    private static final String PREFS = "dravirel_privacy";
    private static final String KEY_ACCEPTED = "accepted";
    private static SyUserDialog instance;
    // 未同意隐私时游戏已请求登录，同意后自动登录
    private static boolean reachLogin = false;

    /**
     * The message under construction. It keeps growing across calls until setExtraOnly clears it,
     * and pop shows whatever it holds at that moment.
     */
    private final SpannableStringBuilder mExtra = new SpannableStringBuilder();
    /**
     * Default labels for the privacy dialog. onConfirm overwrites both, and they stay changed for
     * later pops on the same instance.
     */
    private String mAcceptText = "同意";
    private String mRejectText = "拒绝";

    public SyUserDialog(Activity activity) {
        super(activity);
        mAcceptButton.setTextColor(Color.rgb(0x1B, 0x7F, 0x3B));
        // Without LinkMovementMethod, the ClickableSpans added by setExtraLink would not react to
        // taps.
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static SyUserDialog getInstance(Activity activity) {
        // This is an identity check, not equals. An activity that is recreated or different gets a
        // new dialog bound to its own window.
        if (instance == null || instance.mActivity != activity) {
            instance = new SyUserDialog(activity);
        }
        return instance;
    }

    private static SharedPreferences prefs(Activity activity) {
        // A MODE_PRIVATE preferences file read on every call, so an acceptance stored through one
        // instance is seen by all others and survives restarts.
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isAccepted(Activity activity) {
        return prefs(activity).getBoolean(KEY_ACCEPTED, false);
    }

    public void setAccepted(Activity activity) {
        // commit() writes synchronously, so the flag is stored before pop's accept handler goes on
        // to notify the listener.
        prefs(activity).edit().putBoolean(KEY_ACCEPTED, true).commit();
    }

    public void clearAccepted(Activity activity) {
        // Once the key is removed, isAccepted falls back to its default of false.
        prefs(activity).edit().remove(KEY_ACCEPTED).commit();
    }

    /**
     * False until privacy is accepted; a login asked for before that is remembered (isReachLogin).
     */
    public boolean isLoginAccept(Activity activity) {
        if (isAccepted(activity)) {
            return true;
        }
        // Only the refusal path sets this flag, and nothing in this class resets it, so once set
        // it stays true for the life of the process.
        reachLogin = true;
        return false;
    }

    public boolean isReachLogin() {
        return reachLogin;
    }

    public void exitGame(Activity activity) {
        activity.finish();
        // killProcess ends the whole process, not just the finished activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 只显示随后加入的内容
    public void setExtraOnly() {
        mExtra.clear();
    }

    public void setExtraStr(String text) {
        mExtra.append(text);
    }

    public void setExtraLink(String text, final String url) {
        // start is taken before the append so the span covers exactly the new text. For example,
        // with 10 characters already present, a 4-character link spans 10 to 14.
        int start = mExtra.length();
        mExtra.append(text);
        mExtra.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The page opens in the shared web dialog for this dialog's own activity. On a
                // 404, that web dialog is dismissed and a short toast is shown over the activity.
                SyWebview.getInstance(mActivity).openUrl(url, new DialogHttpCodeListener() {
                    @Override
                    public void on404(SyDialog dialog) {
                        dialog.dismiss();
                        Toast.makeText(mActivity, "页面不存在", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, start, mExtra.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setDialogTitle(String title) {
        mTitle.setText(title);
        // A null or empty title hides the view so it takes no space; any other text shows it.
        mTitle.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
    }

    public void setDialogAcceptText(String text) {
        mAcceptText = text;
    }

    public void setDialogRejectText(String text) {
        mRejectText = text;
    }

    /**
     * The privacy dialog: accept stores the acceptance before the listener hears of it.
     */
    public void onPop(Activity activity, DialogExitListener listener) {
        pop(activity, listener, true);
    }

    private void pop(final Activity activity, final DialogExitListener listener, final boolean privacy) {
        mMessage.setText(mExtra);
        mAcceptButton.setText(mAcceptText);
        mRejectButton.setText(mRejectText);
        // Both click listeners are replaced on every pop, so only the most recent caller's
        // listener hears a click.
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the privacy path stores acceptance. onConfirm passes false, so confirming a
                // question never counts as accepting privacy.
                if (privacy) {
                    setAccepted(activity);
                }
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog or exits the game does so with this one already closed.
                dismiss();
                listener.onAccept();
            }
        });
        mRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onReject();
            }
        });
        show();
    }

    public SyUserDialog onConfirm(Activity activity, String msg, DialogExitListener listener) {
        setDialogAcceptText("确定");
        setDialogRejectText("取消");
        // Clears any privacy text so the confirm dialog shows only msg.
        setExtraOnly();
        setExtraStr(msg);
        pop(activity, listener, false);
        return this;
    }

    /**
     * The confirm text names the reject button and the cancel text the accept button: the update
     * check confirms "download again" on reject and installs on accept.
     */
    public SyUserDialog setConfirmText(String text) {
        mRejectButton.setText(text);
        return this;
    }

    public SyUserDialog setCancelText(String text) {
        mAcceptButton.setText(text);
        return this;
    }

    public SyUserDialog onAlert(Activity activity, String msg, final DialogAlertListener listener) {
        showAlert(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This alert dismisses itself before telling the listener, whereas the progress
                // dialog's alert leaves dismissal to the listener.
                dismiss();
                listener.onClose(SyUserDialog.this);
            }
        });
        return this;
    }
}
