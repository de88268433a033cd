/*
 * Detects whether the screen has a notch or cutout and estimates its size in pixels. hasNotch
 * first asks the platform cutout API (Android P and later) through the activity's window insets.
 * It then falls back to getNotchHeight, which picks a vendor-specific probe by Build.MANUFACTURER;
 * most probes use reflection or system features and swallow their failures, yielding 0 or false.
 * The answer of hasNotch is cached in the package-visible static notchState, so detection runs
 * once per process and later calls only read it.
 */
package com.lanvivia.util2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;

import java.lang.reflect.Method;

public final class NotchUtils {
	/**
	 * Once set to 1 or 2 it is never reset in this class, so later window changes are not
	 * re-detected.
	 */
	static int notchState = 0; // 0:no detect;1:has;2:no

	private static boolean hasNotch(Activity activity) {

		// Only the first call (state 0) probes; a cutout inset wins over the vendor estimate, and
		// both must be zero for the no-notch state.
		if (notchState == 0) {
			try {
				if (getCutoutHeight(activity) > 0)
				{
					notchState = 1; //has notch
					return true;
				}
				else if (getNotchHeight(activity) > 0){
					notchState = 1; //has notch
					return true;
				}
				else
				{
					notchState = 2; //has no notch
					return false;
				}
			} catch (Exception e) {
				Log.i("SDKDelegate", "NotchUtils isNotchPhone Exception=" + e);
				// A failed probe is recorded as having a notch, so this call and all later ones
				// return true.
				notchState = 1; //has notch
			}
			return true;

		}
		// Cached path: the answer comes from notchState and is logged on every call.
		if (notchState == 1) {
			Log.i("SDKDelegate", "NotchUtils isNotchPhone has notch~~");
			return true;
		} else {
			Log.i("SDKDelegate", "NotchUtils isNotchPhone has no notch~~");
			return false;
		}
	}

	/**
	 * Returns a vendor estimate in pixels; manufacturers other than the four matched
	 * (case-insensitively) get 0, as do matched devices whose probe reports no notch.
	 */
	public static int getNotchHeight(Context context) {

		if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return getNotchResHeight(context);

		} else if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
			return getHuaweiNotchHeight(context);

		} else if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
			return getOppoNotchHeight(context);
		} else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
			return getVivoNotchHeight(context);
		}

		return 0;
	}

	/**
	 * Accepts a Context but casts it to Activity. A non-Activity context, or a decor view not yet
	 * attached (so no root insets), raises an exception that is caught, giving 0. It also gives 0
	 * below API 28.
	 */
	private static int getCutoutHeight(Context activity) {
		int value = 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				DisplayCutout cutout = ((Activity)activity).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
				if (null != cutout) {
					int top = cutout.getSafeInsetTop();
					int bottom = cutout.getSafeInsetBottom();
					int right = cutout.getSafeInsetRight();
					int left = cutout.getSafeInsetLeft();
					// Takes the largest safe inset on any side, so landscape cutouts count too;
					// e.g. insets top 0, left 96, right 0, bottom 0 give 96.
					value = bottom > top ? bottom: top;
					if (left > value)
						value = left;
					if (right > value)
						value = right;
				}
			}
		} catch (Exception e) {
			Log.i("SDKDelegate", "NotchUtils getNotchHeight2 Exception=" + e);
		}
		return value;
	}

	/**
	 * Looks up the system status_bar_height dimension by name; getIdentifier returns 0 when it is
	 * absent, leaving height 0.
	 */
	private static int getStatusBarHeight(Context ctx) {
		int height = 0;
		int resourceId = ctx.getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = ctx.getResources().getDimensionPixelSize(resourceId);
		}

		return height;
	}


	/**
	 * Used for the first manufacturer branch: prefers the system notch_height dimension and
	 * otherwise substitutes the status bar height, so the result is nonzero whenever either
	 * dimension exists.
	 */
	private static int getNotchResHeight(Context ctx) {

		int resourceId = ctx.getResources().getIdentifier("notch_height",
				"dimen", "android");

		int height = 0;
		if (resourceId > 0) {
			height = ctx.getResources().getDimensionPixelSize(resourceId);
		} else {
			height = getStatusBarHeight(ctx);
		}

		return height;
	}



	/**
	 * Calls the static hasNotchInScreen through reflection; the Class object passed as receiver is
	 * ignored because the method is static. Any failure, including errors caught as Throwable,
	 * yields false.
	 */
	private static boolean hasNotchAtHuawei(Context context) {
		try {
			ClassLoader cl = context.getClassLoader();
			Class hwNotchSizeUtil = cl
					.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
			return (boolean) get.invoke(hwNotchSizeUtil);
		}catch (ClassNotFoundException e) {
			Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtHuawei Exception");
		} catch (Throwable e) {
		}
		return false;
	}


	/**
	 * Returns element 1 of the int array from getNotchSize, or 0 when the device reports no notch.
	 */
	private static int getHuaweiNotchHeight(Context context) {
		int[] ret = new int[]{0, 0};
		if (!hasNotchAtHuawei(context)) {
			return ret[1];
		}

		// stays the default size when the lookup fails
		int[] size = ret;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl
					.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			// If invoke fails, size still points at the {0, 0} array, so index 1 exists and yields
			// 0.
			size = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "getNotchSizeAtHuawei Exception");
		} catch (Throwable e) {
		}
		return size[1];
	}


	private static boolean hasNotchAtOppo(Context context) {
		// A plain PackageManager feature query, so no reflection or exception handling is
		// involved.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}


	/**
	 * No size is queried: any device reporting the feature gets a fixed 80 pixels.
	 */
	private static int getOppoNotchHeight(Context context) {
		if (!hasNotchAtOppo(context)) {
			return 0;
		}
		return 80;
	}


	private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
	private static final int VIVO_FILLET = 0x00000008;//是否有圆角

	/**
	 * Invokes static isFeatureSupport(int) with VIVO_NOTCH by reflection; returns false when the
	 * class or method is missing or anything throws.
	 */
	private static boolean hasNotchAtVivo(Context context) {
		try {
			ClassLoader cl = context.getClassLoader();
			Class FtFeature = cl.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			return (boolean) get.invoke(FtFeature, VIVO_NOTCH);
		}catch (ClassNotFoundException e) {
			Log.e("Notch", "hasNotchAtVoio ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "hasNotchAtVoio NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtVoio Exception");
		}catch (Throwable e) {
		}
		return false;
	}


	private static int getVivoNotchHeight(Context context) {
		if (!hasNotchAtVivo(context)) {
			return 0;
		}

		return getVivoNotchHeightPx(context);
	}

	private static int getVivoNotchHeightPx(Context context) {
		// Converts a fixed 27 dp to pixels with the display density and truncates; e.g. density
		// 2.75 gives 74.25, returned as 74.
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, context.getResources().getDisplayMetrics());
	}
}
