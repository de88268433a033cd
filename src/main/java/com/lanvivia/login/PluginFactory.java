/*
 * Creates plugin objects by reflection from a class name, passing LoginSdk's context to the
 * class's constructor that takes a single Activity. Any failure is logged under the SDK tag and
 * reported to the caller as a null return.
 */
package com.lanvivia.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PluginFactory {
	private static PluginFactory pluginFactory = null;
	private Map pluginMap;

	public PluginFactory() {
		pluginMap = new HashMap();
	}

	/**
	 * Lazily creates the shared instance on first call; the constructor is public, so separate
	 * instances can also be made.
	 */
	public static PluginFactory getInstance() {
		if (pluginFactory == null)
			pluginFactory = new PluginFactory();
		return pluginFactory;
	}

	/**
	 * Returns a new instance, or null if the class cannot be found or the Activity constructor
	 * cannot be used.
	 */
	public Object loadClass(String classname) {
		Class clazz = null;
		try {
			clazz = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			Log.e(Constants.DEBUG_LOGTAG, "ClassNotFoundException =" + e.toString());
			e.printStackTrace();
			return null;
		}
		Object object = null;
		try {
			// Needs a constructor declared with exactly one Activity parameter; a class with only
			// a no-argument constructor throws NoSuchMethodException here, which the catch below
			// turns into null.
			Constructor cons = clazz.getDeclaredConstructor(Activity.class);//这里可以通过参数类型来控制选用哪个构造函数
			// If the context is not an Activity, newInstance throws IllegalArgumentException,
			// which is also caught.
			object = cons.newInstance(LoginSdk.getInstance().getContext());
		}catch(Exception e){
			Log.e(Constants.DEBUG_LOGTAG, "getDeclaredConstructor exception =" + e.toString());
			e.printStackTrace();
			object = null;
		}
		return object;
	}
}
