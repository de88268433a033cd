/*
 * Computes a request signature. Parameters are flattened to key=value strings, sorted and joined
 * with no separator. The result is suffixed with a fixed app constant and hashed with MD5 into 32
 * lowercase hex characters.
 */
package com.lanvivia.util2;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 参数签名
 *
 */
@SuppressLint("DefaultLocale")
public final class SignUtils {
    /**
     * 参数签名
     *
     * @param params 参数Map
     * @return 返回签名过后的结果
     */
    static String signParams(HashMap<String, Object> params) {
        // A null map gives a null signature; an empty map signs just the constant.
        if (params != null) {
            String[] list = new String[params.size()];
            int i = 0;

            String appParam;
            // The loop header stores each entry's string after the body runs; every key must be a
            // String and every value non-null, or the cast or toString throws.
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); list[i++] = appParam) {
                Map.Entry en = (Map.Entry) it.next();
                appParam = ((String) en.getKey()).toString() + "=" + en.getValue().toString();
            }

            // Sorting whole key=value strings makes the order independent of HashMap iteration;
            // e.g. {b=2, a=1} becomes a=1b=2.
            Arrays.sort(list);
            StringBuffer example = new StringBuffer();

            for (i = 0; i < list.length; ++i) {
                example.append(list[i]);
            }

            String appSecret = "APP_SECRET_PLACEHOLDER";
            String temp = example.toString() + appSecret;
            return md5Hex(temp);
        } else {
            return null;
        }
    }

    private static String md5Hex(String param) {
        char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] ret = null;

        try {
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] btn = param.getBytes();
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(btn);
            byte[] bytes = localMessageDigest.digest();
            int bytesLen = bytes.length;
            ret = new char[bytesLen * 2];
            int n = 0;

            for (int i = 0; i < bytesLen; ++i) {
                byte b = bytes[i];
                // b >>> 4 acts on the sign-extended int, so the & 15 mask is what keeps just the
                // high nibble: byte 0xAB (-85) gives A then B, lowercased to ab at the end.
                ret[n++] = HEX_DIGITS[b >>> 4 & 15];
                ret[n++] = HEX_DIGITS[b & 15];
            }

            return (new String(ret)).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
