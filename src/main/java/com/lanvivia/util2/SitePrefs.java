/*
 * Reads and writes a few settings in two private SharedPreferences files named by the instance
 * fields. One file holds the remember-password flag; the other holds configuration such as payment
 * channels, an agreement site and a logger flag. Every access reopens the file through getPrefs
 * using the stored Context.
 */
package com.lanvivia.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 某些平台信息存储类
 *
 */
public final class SitePrefs {
    Context context;
    private String passwordPrefsName;
    private String rememberKey;
    private String cofPrefsName;

    private SitePrefs(Context context) {
        this.passwordPrefsName = "remember_password";
        this.rememberKey = "remember";
        this.cofPrefsName = "cof";
        this.context = context;
    }

    /**
     * 保存用户的设置保存密码
     *
     * @param remember 用户设置保存密码
     */
    private void saveRememberFlag(boolean remember) {
        SharedPreferences.Editor editor =
                this.getPrefs(this.passwordPrefsName).edit();
        editor.putBoolean(this.rememberKey, remember);
        // commit writes synchronously, so the flag is on disk when the method returns.
        editor.commit();
    }

    /**
     * @return boolean 用户是否设置保存密码
     */
    private boolean isRemembered() {
        // Defaults to false when the flag was never saved.
        return this.getPrefs(this.passwordPrefsName).getBoolean(this.rememberKey, false);
    }

    /**
     * Parses a comma-separated list such as "3,5" into {3, 5}. An absent or empty value keeps the
     * default single-element array {-1}. So does any element that is not a plain integer (e.g. "
     * 5" with a space), because the parsed array replaces the default only after the whole loop
     * succeeds.
     */
    private int[] getPaymentChannels() {
        int[] intArray = new int[1];
        intArray[0] = -1;
        SharedPreferences pref = this.getPrefs(this.cofPrefsName);
        try {
            String chs = pref.getString("payment", "");
            if (!("".equals(chs))) {
                String[] chArray = chs.split(",");
                int len = chArray.length;
                int[] parsed = new int[len];

                for (int i = 0; i < len; ++i) {
                    parsed[i] = Integer.valueOf(chArray[i]);
                }
                intArray = parsed;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return intArray;
    }

    private String getAgreementSite() {
        SharedPreferences pref = this.getPrefs(this.cofPrefsName);
        // Empty string when the site was never stored.
        return pref.getString("agreement_site", "");
    }

    private SharedPreferences getPrefs(String name) {
        return this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void applyLoggerSetting() {
        SharedPreferences pref = this.getPrefs(this.cofPrefsName);
        boolean enabled = pref.getBoolean("logger", false);
        LogUtils.reset();
    }
}
