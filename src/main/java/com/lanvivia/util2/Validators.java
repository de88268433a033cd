/*
 * Static input checks on strings. They test an 11-digit mobile number starting with 1, a password
 * length of 6 to 30, a 6-character code, a name made of CJK characters with at most one middle
 * dot, and a 15- or 18-character ID card pattern. They check only format and length, never
 * checksums or existence. The name and ID checks call methods on their argument directly, so null
 * throws instead of returning false.
 */
package com.lanvivia.util2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class Validators {
    /**
     * 是否是合法的手机号码
     *
     * @param mobiles 手机号码
     */
    private static boolean isValidMobile(String mobiles) {
        try {
            // The length test rejects wrong sizes before the regex runs. "13800138000" passes,
            // while "+8613800138000" fails on length.
            if (null == mobiles || mobiles.length() != 11) {
                return false;
            }
            Pattern pattern = Pattern.compile("^[1][0-9]{10}$");
            Matcher matcher = pattern.matcher(mobiles);
            return matcher.matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * 是否符合新密码的规则
     *
     * @param password 密码
     */
    public static boolean isValidNewPassword(String password) {
        // Bounds are inclusive: 6 and 30 characters pass, while 5 or 31 fail. isValidPassword
        // below applies the same rule.
        return !StringUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 30;
    }

    /**
     * 是否符合密码的规则
     *
     * @param p 密码
     */
    public static boolean isValidPassword(String p) {
        return !StringUtils.isEmpty(p) && p.length() >= 6 && p.length() <= 30;
    }

    /**
     * 是否是六位数的验证码
     *
     * @param content 内容
     */
    private static boolean isValidSixDigitCode(String content) {
        // Only the length is checked, so "abcdef" passes as well as "123456".
        return !StringUtils.isEmpty(content) && content.length() == 6;
    }

    /**
     * 是否是汉字姓名，可包含间隔点
     *
     * @param name 姓名
     */
    private static boolean isChineseName(String name) {

        // With a dot, exactly one middle dot must sit between two CJK runs, so "阿·布" passes but
        // "·布" or "阿··布" fail. Without a dot, only characters from U+4E00 to U+9FA5 are allowed.
        if (name.contains("·") || name.contains("•")) {
            if (name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")) {
                return true;
            }
        } else {
            if (name.matches("^[\\u4e00-\\u9fa5]+$")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否符合身份证号规则
     *
     * @param idCard 身份证号
     */
    private static boolean isValidIdCard(String idCard) {
        // Upper-casing lets a trailing lowercase x pass. Neither the birth date nor the check
        // digit is verified, so any 18 characters of 17 digits plus a digit or X match.
        if (idCard.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
            return true;
        }
        return false;
    }
}
