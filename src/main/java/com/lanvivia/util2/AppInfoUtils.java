package com.lanvivia.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanvivia.crypto.codec.Base64;
import com.lanvivia.listener.SaveListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Device and package facts, request signing and the request body cipher.
 */
public final class AppInfoUtils {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Without READ_PHONE_STATE, or from Android 10 on, the id is not given out.
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The wlan0 hardware address as aa:bb:.., or "" when the system hides it. */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02x:", b));
                }
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception e) {
            Log.i("SYSDK", "getMac:" + e);
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Epoch seconds of today's local midnight, e.g. "1700000000". */
    public static String getTodayString() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return String.valueOf(today.getTimeInMillis() / 1000);
    }

    /** Two letters, so a generated account name never starts with a digit. */
    public static String getRandomPrefix() {
        return getRandomString(26, 2);
    }

    public static String getRandomString(int length) {
        return getRandomString(RANDOM_CHARS.length(), length);
    }

    private static String getRandomString(int range, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(range)));
        }
        return sb.toString();
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.equals("")) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }

    /** SignUtils' signature over the fields but "sign" itself; null values count as absent. */
    public static String sign(Map<String, String> params) {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null && !entry.getKey().equals("sign")) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        return SignUtils.signParams(fields);
    }

    public static String createSign(Map<String, String> params) {
        return sign(params);
    }

    /** The fields as a JSON object; null values are left out. */
    public static String toParamString(Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Log.i("SYSDK", "toParamString:" + e);
        }
        return json.toString();
    }

    /**
     * AES/CBC/PKCS5Padding; the key is the signature of no fields, i.e. the MD5 hex of the app
     * secret that the server also holds. Gives Base64 of IV + cipher text, or null on failure.
     */
    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
            byte[] all = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            return Base64.encode(all);
        } catch (Exception e) {
            Log.i("SYSDK", "encrypt:" + e);
            return null;
        }
    }

    /** The reverse of encrypt, or null when the text is not its output. */
    public static String decrypt(String text) {
        try {
            byte[] all = Base64.decode(text.trim());
            byte[] iv = new byte[16];
            System.arraycopy(all, 0, iv, 0, iv.length);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(all, iv.length, all.length - iv.length), "UTF-8");
        } catch (Exception e) {
            Log.i("SYSDK", "decrypt:" + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        byte[] key = SignUtils.signParams(new HashMap<String, Object>()).getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Saves the image at mediaUrl (http(s) url or file path) into the album under name, off the
     * main thread, and answers on the main thread with the new content uri.
     */
    public static void saveMedia(final Activity activity, final String name, final String mediaUrl, final SaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    InputStream in = mediaUrl.startsWith("http") ? new URL(mediaUrl).openStream() : new FileInputStream(mediaUrl);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                    in.close();

                    String fileName = name == null || name.equals("") ? Uri.parse(mediaUrl).getLastPathSegment() : name;
                    String lower = fileName.toLowerCase();
                    String mime = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                            : lower.endsWith(".webp") ? "image/webp" : "image/jpeg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    }
                    ContentResolver resolver = activity.getContentResolver();
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        throw new IllegalStateException("相册不可用");
                    }
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        out.write(bytes.toByteArray());
                    }
                    result = uri.toString();
                } catch (Exception e) {
                    error = "保存失败:" + e.getMessage();
                }
                final String path = result;
                final String fail = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (path != null) {
                            listener.onSuccess(path);
                        } else {
                            listener.onFail(fail);
                        }
                    }
                });
            }
        }).start();
    }
}
