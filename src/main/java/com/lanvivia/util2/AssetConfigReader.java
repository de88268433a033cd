/*
 * Reads one value from a fixed properties file bundled in the app's assets, opening and parsing
 * the whole file again on every call.
 */
package com.lanvivia.util2;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 从Assets中获取配置文件内容
 *
 */
public final class AssetConfigReader {
    /**
     * Returns the property for paramKey, or null when the file has no such key; if opening or
     * loading fails, the exception is printed and the initial empty string is returned instead.
     */
    public static String readAssetProperty(Context paramContext, String paramKey) {
        String str = "";
        Properties localProperties = new Properties();
        try {
            InputStream localInputStream = paramContext.getAssets().open(
                    "p2y9ysdk_conf.properties");
            localProperties.load(localInputStream);
            str = localProperties.getProperty(paramKey);
            localInputStream.close();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str;
    }
}
