/* Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves:
   the one-key page, laid out from the app's ShanYanUIConfig (nav bar, masked number of this device,
   one-key button, agreement line, the app's own views). */
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * Unlike the SDK's own one-key page, this stub draws no logo, slogan, agreement checkbox or return
 * arrow, so the button answers without any agreement being ticked, and the number shown is read
 * from the phone's line-1 number rather than the masked number the SDK gets from the carrier.
 */
public class OneKeyAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        ShanYanUIConfig c = manager.uiConfig;

        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(0xffffffff);
        RelativeLayout body = root;
        if (!c.authNavHidden) {
            TextView nav = new TextView(this);
            nav.setId(View.generateViewId());
            nav.setText(c.navText);
            nav.setTextColor(c.navTextColor);
            nav.setBackgroundColor(c.navColor);
            nav.setGravity(Gravity.CENTER);
            root.addView(nav, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
            body = new RelativeLayout(this);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bodyParams.addRule(RelativeLayout.BELOW, nav.getId());
            root.addView(body, bodyParams);
        }

        TextView number = new TextView(this);
        number.setText(maskedNumber());
        number.setTextColor(c.numberColor);
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.numberSize);
        body.addView(number, centered(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, c.numFieldOffsetY));

        Button login = new Button(this);
        login.setText(c.logBtnText.isEmpty() ? "本机号码一键登录" : c.logBtnText);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.logBtnTextSize);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.onOneKeyClicked(OneKeyAuthActivity.this);
            }
        });
        body.addView(login, centered(c.logBtnWidth > 0 ? dp(c.logBtnWidth) : ViewGroup.LayoutParams.WRAP_CONTENT,
                c.logBtnHeight > 0 ? dp(c.logBtnHeight) : ViewGroup.LayoutParams.WRAP_CONTENT, c.logBtnOffsetY));

        TextView privacy = new TextView(this);
        String[] t = c.privacyText;
        // Only the first and last text pieces and the first agreement name are shown, and the name
        // is plain text with no link to privacyOneUrl, whereas the SDK joins all the pieces and
        // opens an agreement when it is tapped.
        privacy.setText(t[0] + (c.privacyOneName.isEmpty() ? "" : "《" + c.privacyOneName + "》") + t[4]);
        privacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.privacyTextSize);
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        privacyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        privacyParams.bottomMargin = dp(c.privacyOffsetBottomY);
        body.addView(privacy, privacyParams);

        for (final ShanYanUIConfig.CustomView custom : c.customViews) {
            if (custom.view.getParent() != null) {
                ((ViewGroup) custom.view.getParent()).removeView(custom.view);
            }
            if (custom.onClick != null) {
                custom.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        custom.onClick.onClick(OneKeyAuthActivity.this, v);
                        if (custom.finishOnClick) {
                            finish();
                        }
                    }
                });
            }
            (custom.inNavBar ? root : body).addView(custom.view);
        }

        setContentView(root);
        if (c.dialog) {
            getWindow().setLayout(dp(c.dialogWidth), dp(c.dialogHeight));
            getWindow().setGravity(c.dialogBottom ? Gravity.BOTTOM : Gravity.CENTER);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.x = dp(c.dialogOffsetX);
            attributes.y = dp(c.dialogOffsetY);
            getWindow().setAttributes(attributes);
        }
        manager.onPageShown(this);
    }

    @Override
    public void onBackPressed() {
        OneKeyLoginManager.getInstance().onPageCancelled();
        finish();
    }

    @Override
    protected void onDestroy() {
        OneKeyLoginManager.getInstance().onPageGone(this);
        super.onDestroy();
    }

    /** This device's number as 138****0000, or a plain label when the system does not give it. */
    private String maskedNumber() {
        try {
            String n = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            if (n != null && n.length() >= 11) {
                n = n.substring(n.length() - 11);
                return n.substring(0, 3) + "****" + n.substring(7);
            }
        } catch (SecurityException e) {
            // no permission to read the number
        }
        return "本机号码";
    }

    private RelativeLayout.LayoutParams centered(int width, int height, int offsetY) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.topMargin = dp(offsetY);
        return p;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
