/*
 * Fixed hex color strings plus a helper that wraps text in an HTML font tag with one of those
 * colors.
 */
package com.lanvivia.util2;

public final class HtmlColors {
    /**
     * 关注颜色
     */
    public static final String colorAccent = "#CA814C";

    /**
     * 白色字体
     */
    public static final String colorWhite = "#ffffff";

    /**
     * 浅灰色
     */
    public static final String colorLightGray = "#EBEBEB";

    /**
     * 灰色
     */
    public static final String colorGray = "#777777";

    /**
     * 黑色
     */
    public static final String colorBlack = "#000000";

    /**
     * 着色的文本
     *
     * @param color 颜色值
     * @param s     文本
     */
    private static String toColoredHtml(String color, String s) {
        // For example, toColoredHtml("#ffffff", "OK") returns <font color = '#ffffff'>OK</font>.
        return "<font color = '" + color + "'>" + s + "</font>";
    }
}
