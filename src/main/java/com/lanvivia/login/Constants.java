/*
 * Shared string constants: the log tag, textual boolean and orientation values, login keys, a
 * class name for reflection and plugin type names.
 */
package com.lanvivia.login;

public class Constants {

	/**
	 * Log tag passed to Log.e and Log.i by PluginFactory and SDKParams, so their messages can be
	 * filtered together.
	 */
	public static final String DEBUG_LOGTAG = "SYSDK";

	/**
	 * Booleans kept as text, for comparing against string values rather than parsed booleans.
	 */
	public static final String True = "true";
	public static final String False = "false";
	public static final String ORIENTATION_PORTRAIT = "portrait";
	public static final String ORIENTATION_LANDSCAPE = "landscape";

	public static final String LOGIN_WX = "wx";
	public static final String LOGIN_QQ = "qq";
	public static final String LOGIN_WB = "wb";
	public static final String LOGIN_TAP = "tap";
	public static final String LOGIN_DRAVIREL = "dravirel";
	public static final String LOGIN_THIRD= "thirdLogin";
	public static final String LOGIN_TOKEN= "token";
	public static final String LOGIN_SDKUID= "sdkuid";
	public static final String LOGIN_CPID= "cpId";
	public static final String CUSTOM_CLASS = "class";


	/**
	 * Fully qualified name of the Help class in this package, in the form Class.forName accepts.
	 */
	public static final String HELP_CLASS = "com.lanvivia.login.Help";
	/**
	 * Plugin type names; PLUGIN_TYPE_USER has the same text, "user", as IUser.PLUGIN_TYPE.
	 */
	public static final String PLUGIN_TYPE_USER = "user";
	public static final String PLUGIN_TYPE_PAY = "pay";
	public static final String PLUGIN_TYPE_PUSH = "push";
	public static final String PLUGIN_TYPE_ANALYTICS = "analytics";
	public static final String PLUGIN_TYPE_SHARE = "share";
	public static final String PLUGIN_TYPE_DOWNLOAD = "download";
	public static final String PLUGIN_TYPE_HELP = "help";
}
