/*
 * Holds small helpers used by the login SDK. It declares integer message codes, takes snapshots of
 * views, merges JSON objects and formats IPv4 integers. It extracts URL hosts and keeps a private
 * SharedPreferences file as a string store. The store methods all open the same file, so values
 * written by setCookieInfo are the ones read and cleared by the other two.
 */
package com.lanvivia.login.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

	public static final int MSG_TOASTMAKE = 10;
	public static final int MSG_SHOWLOADING = 11;
	public static final int MSG_HIDELOADING = 12;
	public static final int MSG_LOGINFINISH = 13;
	public static final int MSG_LEFTTIME = 14;
	public static final int MSG_REGISTFINISH = 15;
	public static final int MSG_GETVCODEFINISH = 16;
	public static final int MSG_SETPWFINISH = 17;
	public static final int MSG_RETPWFINISH = 18;
	public static final int MSG_BINDWFINISH = 18;
	public static final int MSG_REALNAMEFINISH = 19;

	/**
	 * Name of the preference file shared by setCookieInfo, getCookieInfo and cleanCookieInfo.
	 */
	private static String SharedPreferencesTAG = "SYSDKINFO";

	/**
	 * 获取控件的截图
	 */
	public static Bitmap getViewBitmap(View v) {
		Bitmap bitmap = null;

		// Clearing focus and pressed state keeps those highlights out of the captured image.
		v.clearFocus();
		v.setPressed(false);
		// 能画缓存就返回false
		boolean willNotCache = v.willNotCacheDrawing();
		// Caching is switched on temporarily; the original flag and background color are put back
		// on both the failure and the success path.
		v.setWillNotCacheDrawing(false);
		int color = v.getDrawingCacheBackgroundColor();
		// Zero means a transparent background. If the old color was nonzero, the existing cache
		// was drawn with it, so it is destroyed to force a fresh build.
		v.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			return null;
		}
		// The cache bitmap is copied because destroyDrawingCache below releases the original.
		bitmap = Bitmap.createBitmap(cacheBitmap);
		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * 合并 json
	 */
	public static JSONObject combineJSONObject(JSONObject a, JSONObject b) throws JSONException {
		Iterator iterator = b.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			// Every value from b is copied into a as a string via optString, replacing values in a
			// that share a key. Numbers and nested objects become their text form.
			a.put(key, b.optString(key));
		}
		return a;
	}

	/**
	 * 整形转 字符串内容 ip
	 */
	public static String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 存储信息
	 */
	public static void setCookieInfo(Context activity, String seting_key, String seting_values) {
		SharedPreferences setings = activity.getSharedPreferences(SharedPreferencesTAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = setings.edit();
		settingsEditor.putString(seting_key, seting_values);
		// commit writes synchronously and blocks until the value is stored.
		settingsEditor.commit();
	}

	/**
	 * 获取要缓存信息
	 */
	public static String getCookieInfo(Context activity, String seting_key) {
		SharedPreferences setings = activity.getSharedPreferences(SharedPreferencesTAG, Context.MODE_PRIVATE);
		String defaultValues = "";
		String s = setings.getString(seting_key, defaultValues);
		// A missing key and an empty stored value both come back as the empty string.
		if (s == null || s.equals("")) {
			return "";
		}
		return s;
	}

	/**
	 * 清理 存储信息
	 */
	public static void cleanCookieInfo(Context mActivity, String seting_key) {
		// A null or empty key clears the whole preference file instead of one entry.
		if (seting_key == null || seting_key.equals("")) {
			mActivity.getSharedPreferences(SharedPreferencesTAG, Context.MODE_PRIVATE).edit().clear().commit();
			return;
		}
		String cookie = SdkUtils.getCookieInfo(mActivity, seting_key);
		if (cookie != null && !cookie.equals("")) {
			// The entry is overwritten with an empty string rather than removed, which
			// getCookieInfo reads the same as an absent key.
			SdkUtils.setCookieInfo(mActivity, seting_key, "");
		}
	}
	
	  public static String getHost(String url) { 
          URL parsedUrl = null; 
          try { 
              // Malformed input is logged and returns an empty string instead of throwing.
              parsedUrl = new URL(url); 
          } catch (MalformedURLException e) { 
              e.printStackTrace(); 
              return ""; 
          } 

          return parsedUrl.getHost(); 
      } 
}
