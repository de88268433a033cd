/* Stand-in for the AnyThink ad SDK's MD5 helper, which no registry serves: lower-case hex MD5 of a string's UTF-8 bytes. */
package com.anythink.core.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CommonMD5 {
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
