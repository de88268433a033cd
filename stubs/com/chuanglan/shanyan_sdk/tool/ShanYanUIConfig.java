/* Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves:
   the look of the one-key page, which OneKeyAuthActivity lays out. Sizes and offsets are in dp. */
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Every setting is kept, but the page in this stub draws the logo, slogan, checkbox, return arrow,
 * privacyOneUrl, privacyOffsetX, privacyOffsetGravityLeft and the middle privacyText pieces
 * nowhere, while the SDK lays all of them out.
 */
public class ShanYanUIConfig {
    public boolean dialog;
    public int dialogWidth, dialogHeight, dialogOffsetX, dialogOffsetY;
    public boolean dialogBottom;
    public int navColor = 0xffffffff, navTextColor = 0xff000000;
    public String navText = "";
    public boolean navReturnImgHidden, authNavHidden;
    public int logoWidth, logoHeight, logoOffsetY;
    public boolean logoHidden;
    public int numberColor = 0xff000000, numFieldOffsetY, numberSize = 18;
    public String logBtnText = "";
    public int logBtnOffsetY, logBtnTextSize = 15, logBtnWidth, logBtnHeight;
    public String privacyOneName = "", privacyOneUrl = "";
    public boolean checkBoxHidden, shanYanSloganHidden, privacyOffsetGravityLeft;
    /** Text before the first agreement, between agreements (two), and after the last. */
    public String[] privacyText = {"", "", "", "", ""};
    public int privacyOffsetBottomY, privacyOffsetX, privacyTextSize = 12;
    public int sloganTextColor, sloganOffsetY, sloganTextSize;
    public boolean sloganHidden;
    public final List<CustomView> customViews = new ArrayList<>();

    /** A view the app adds to the page; a click may close the page. */
    public static final class CustomView {
        public final View view;
        public final boolean finishOnClick;
        public final boolean inNavBar;
        public final ShanYanCustomInterface onClick;

        CustomView(View view, boolean finishOnClick, boolean inNavBar, ShanYanCustomInterface onClick) {
            this.view = view;
            this.finishOnClick = finishOnClick;
            this.inNavBar = inNavBar;
            this.onClick = onClick;
        }
    }

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            c.dialog = dialog;
            c.dialogWidth = width;
            c.dialogHeight = height;
            c.dialogOffsetX = offsetX;
            c.dialogOffsetY = offsetY;
            c.dialogBottom = bottom;
            return this;
        }

        public Builder setNavColor(int color) {
            c.navColor = color;
            return this;
        }

        public Builder setNavText(String text) {
            c.navText = text;
            return this;
        }

        public Builder setNavTextColor(int color) {
            c.navTextColor = color;
            return this;
        }

        public Builder setNavReturnImgHidden(boolean hidden) {
            c.navReturnImgHidden = hidden;
            return this;
        }

        public Builder setAuthNavHidden(boolean hidden) {
            c.authNavHidden = hidden;
            return this;
        }

        public Builder setLogoWidth(int width) {
            c.logoWidth = width;
            return this;
        }

        public Builder setLogoHeight(int height) {
            c.logoHeight = height;
            return this;
        }

        public Builder setLogoOffsetY(int offsetY) {
            c.logoOffsetY = offsetY;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            c.logoHidden = hidden;
            return this;
        }

        public Builder setNumberColor(int color) {
            c.numberColor = color;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            c.numFieldOffsetY = offsetY;
            return this;
        }

        public Builder setNumberSize(int size) {
            c.numberSize = size;
            return this;
        }

        public Builder setLogBtnText(String text) {
            c.logBtnText = text;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            c.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            c.logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            c.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            c.logBtnHeight = height;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            c.privacyOneName = name;
            c.privacyOneUrl = url;
            return this;
        }

        public Builder setCheckBoxHidden(boolean hidden) {
            c.checkBoxHidden = hidden;
            return this;
        }

        public Builder setShanYanSloganHidden(boolean hidden) {
            c.shanYanSloganHidden = hidden;
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            c.privacyOffsetGravityLeft = left;
            return this;
        }

        public Builder setPrivacyText(String before, String between, String between2, String between3, String after) {
            c.privacyText = new String[]{before, between, between2, between3, after};
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int offsetY) {
            c.privacyOffsetBottomY = offsetY;
            return this;
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            c.privacyOffsetX = offsetX;
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            c.privacyTextSize = size;
            return this;
        }

        public Builder setSloganTextColor(int color) {
            c.sloganTextColor = color;
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            c.sloganOffsetY = offsetY;
            return this;
        }

        public Builder setSloganTextSize(int size) {
            c.sloganTextSize = size;
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            c.sloganHidden = hidden;
            return this;
        }

        public Builder addCustomView(View view, boolean finishOnClick, boolean inNavBar, ShanYanCustomInterface onClick) {
            c.customViews.add(new CustomView(view, finishOnClick, inNavBar, onClick));
            return this;
        }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
