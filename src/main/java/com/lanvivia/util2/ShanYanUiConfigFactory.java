/*
 * Builds the UI settings for the ShanYan one-tap phone login page, shown in dialog mode. Besides
 * text, sizes and offsets for the number, login button and agreement line, it adds two custom
 * views. One is an "other login" text link at 165 dp from the top, and the other is a 1 dp gray
 * divider at 155 dp. Tapping the link calls SYSDK.closeShanYan. The agreement URL is built from
 * NetworkConfig.baseUrl when this runs, so that value must be set before the call.
 */
package com.lanvivia.util2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;

public final class ShanYanUiConfigFactory {
    public static ShanYanUIConfig buildUiConfig(Context mactivity) {
        // The text label "其他方式登录" acts as a link that closes the one-tap page when tapped.
        TextView otherLogin = new TextView(mactivity);
        otherLogin.setText(">>其他方式登录");
        //如果要加粗，那么要设置FakeBold
        otherLogin.getPaint().setFakeBoldText(true);
        // ARGB int with full alpha; the same blue is used for the number text below.
        otherLogin.setTextColor(0xff397bf9);
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 165 dp top margin puts the link 10 dp below the divider's 155 dp margin. Move the
        // two together to keep that gap.
        textLayoutParams.setMargins(0, ScreenUtils.dpToPx(mactivity, 165), 0, 0);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLogin.setLayoutParams(textLayoutParams);

        View v = new View(mactivity);
        v.setBackgroundColor(0xffe8e8e8);
        // Full width and 1 dp high: dpToPx(1) rounds up to at least 1 px for density 1 and above.
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(mactivity, 1));
        vParams.setMargins(0, ScreenUtils.dpToPx(mactivity, 155), 0, 0);
        v.setLayoutParams(vParams);

        // The listener runs when the custom link is tapped and only closes the page through SYSDK.
        ShanYanCustomInterface shanYanCustomInterface = new ShanYanCustomInterface() {
            @Override
            public void onClick(Context context, View view) {
                SYSDK.closeShanYan();
            }
        };

        // Dialog mode is switched on first. The logo, title bar, check box and slogans are hidden.
        // The agreement link points at baseUrl plus "/protect/index.html". The divider is added
        // with no click listener.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 300, 250, 0, 0, false)
                //授权页导航栏颜色
                .setNavColor(Color.parseColor("#ffffff"))
                //授权页标题
                .setNavText("")
                //授权页标题颜色
                .setNavTextColor(0xff080808)
                //授权页返回图标是否隐藏
                .setNavReturnImgHidden(false)
                //授权页标题是否是隐藏
                .setAuthNavHidden(true)
                //授权页logo宽度
                .setLogoWidth(108)
                //授权页logo高度
                .setLogoHeight(45)
                //logo距离导航栏上边距Y偏移量
                .setLogoOffsetY(65)
                //设置logo是否隐藏
                .setLogoHidden(true)
                //授权页号码栏字体颜色
                .setNumberColor(0xff397bf9)
                //授权页号码栏偏移量
                .setNumFieldOffsetY(50)
                //授权页号码栏字体大小
                .setNumberSize(18)
                //授权页登录按钮文字内容
                .setLogBtnText("本机号码一键登录")
                //授权页登录按钮偏移量
                .setLogBtnOffsetY(100)
                //授权页登录按钮字体大小
                .setLogBtnTextSize(15)
                //授权页登录按钮宽度
                .setLogBtnWidth(250)
                //授权页登录按钮高度
                .setLogBtnHeight(40)
                //授权页app协议条款名称  第一个协议
                .setAppPrivacyOne("用户协议", NetworkConfig.baseUrl + "/protect/index.html")
                //授权页选择框是否隐藏
                .setCheckBoxHidden(true)
                //授权页闪验slogan是否隐藏
                .setShanYanSloganHidden(true)
                //协议语句不偏左边
                .setPrivacyOffsetGravityLeft(false)
                .setPrivacyText("注册即同意", "和", "", "", "并授权获取本机号码")
                .setPrivacyOffsetBottomY(10)
                .setPrivacyOffsetX(20)
                .setPrivacyTextSize(12)
                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(295)
                .setSloganTextSize(9)
                .setSloganHidden(true)
                .addCustomView(otherLogin, false, false, shanYanCustomInterface)
                .addCustomView(v, false, false, null)
                .build();
    }
}
