/*
 * Keeps one static, process-wide map of string parameters and reads typed values from Android
 * string resources. The map, filled by put or the Map constructor, backs contains and toString,
 * while getString and the typed getters look the name up through ResourceHelper with LoginSdk's
 * context. Each typed getter parses the text getString returns.
 */
package com.lanvivia.login;

import android.util.Log;

import com.lanvivia.login.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SDKParams {

	/**
	 * Static, so every instance and every static method share this one map, and constructing from
	 * a Map adds to it rather than replacing it.
	 */
	private static Map sdkParams = new HashMap();

	public SDKParams() {

	}

	/**
	 * Each key and value is cast to String, so a non-String entry throws ClassCastException
	 * partway through and leaves earlier entries already added.
	 */
	public SDKParams(Map values) {
		this();
		if (values != null) {
			Set keys = values.keySet();
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				put(key, (String) values.get(key));
			}
		}
	}
	
	 public static boolean contains(String key) {
	        return sdkParams.containsKey(key);
	 }
	 
	 public static void put(String key, String value) {
	        sdkParams.put(key, value);
	 }

	/**
	 * Any exception from the resource lookup is logged at info level and becomes "", so callers
	 * get an empty string instead of the exception.
	 */
	public static String getString(String name) {
		try {
			return ResourceHelper.getString(LoginSdk.getInstance().getContext(),name);
		}catch(Exception e){
			Log.i(Constants.DEBUG_LOGTAG, "SDKParams getString Exception = " + e.toString());
			return "";
		}
	}

	/**
	 * Parses the text from getString, for example "12" gives 12; a failed lookup returns "", which
	 * Integer.parseInt rejects with NumberFormatException.
	 */
	public static int getInt(String key) {
	        String value = getString(key);
	        return value == null ? null : Integer.parseInt(value);
	 }
	 
	 /**
	  * "1.5" gives 1.5f; an empty string from a failed lookup makes Float.parseFloat throw
	  * NumberFormatException.
	  */
	 public static Float getFloat(String key) {
	        String value = getString(key);
	        return value == null ? null : Float.parseFloat(value);
	 }
	 
	 public static Double getDouble(String key) {
	        String value = getString(key);
	        return value == null ? null : Double.parseDouble(value);
	 }
	 
	 /**
	  * Accepts only whole numbers within the long range; "" or "3.0" throws NumberFormatException.
	  */
	 public static Long getLong(String key) {
	        String value = getString(key);
	        return value == null ? null : Long.parseLong(value);
	 }
	 
	 /**
	  * Boolean.parseBoolean returns true only for "true" in any case; anything else, including ""
	  * from a failed lookup, reads as false rather than throwing.
	  */
	 public static Boolean getBoolean(String key) {
	        String value = getString(key);
	        return value == null ? null : Boolean.parseBoolean(value);
	 }
	 
	 /**
	  * Short.parseShort accepts -32768 to 32767; "40000" throws NumberFormatException.
	  */
	 public static Short getShort(String key) {
	        String value = getString(key);
	        return value == null ? null : Short.parseShort(value);
	 }
	 
	 /**
	  * Byte.parseByte accepts -128 to 127, so "200" throws NumberFormatException.
	  */
	 public static Byte getByte(String key) {
	        String value = getString(key);
	        return value == null ? null : Byte.parseByte(value);
	 }
	 
	 /**
	  * Writes one key=value line per map entry, each ending in a newline, in HashMap iteration
	  * order, which is unspecified; an empty map gives "".
	  */
	 public String toString() {
	        StringBuilder sb = new StringBuilder();
	        Set keys = sdkParams.keySet();
	        for(Iterator iter = keys.iterator(); iter.hasNext();) {
	        	String key = (String)iter.next();
	        	sb.append(key).append("=").append((String)sdkParams.get(key)).append("\n");
	        }
	        return sb.toString();
	 }
}
