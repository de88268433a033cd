/*
 * Resolves app resources by name at runtime. Most helpers call Resources.getIdentifier with a
 * resource type and the context's own package name, which returns 0 when no such resource exists.
 * The styleable array and integer helpers instead reflect over the generated R class through
 * findResourceValue.
 */
package com.lanvivia.util2;

import android.content.Context;

import java.lang.reflect.Field;

public final class ResourceIds {
	/**
	 * 获取布局id
	 */
	public static int getLayoutId(Context context, String layoutName) {
		// Returns 0 when layoutName is not a layout in this package; callers must check before
		// inflating.
		return context.getResources()
				.getIdentifier(layoutName, "layout",
						context.getPackageName());
	}
	
	/**
	 * 获取字符串id
	 */
	public static int getStringId(Context context, String stringName) {
		return context.getResources()
				.getIdentifier(stringName, "string",
						context.getPackageName());
	}
	
	/**
	 * 获得drawable id
	 */
	public static int getDrawableId(Context paramContext, String paramId) {
		return paramContext.getResources().getIdentifier(paramId,
				"drawable", paramContext.getPackageName());
	}
	
	/**
	 * 获取样式对应的资源id
	 */
	private static int getStyleId(Context context, String styleName) {
		return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
	}
	
	/**
	 * 获取属性对应的id
	 */
	private static int getStyleableId(Context context,
			String styleableName) {
		return context.getResources().getIdentifier(styleableName, "styleable", context.getPackageName());
	}
	
	/**
	 * 获取属性关于数组的id
	 */
	private static int[] getStyleableArray(Context context,
			String styleableName) {
		// Returns null when the entry is absent or reflection fails.
		return (int[])findResourceValue(context, styleableName, "styleable");
	}
	
	private static int getAnimId(Context ctx, String animName) {
		return ctx.getResources().getIdentifier(animName, "anim", ctx.getPackageName());
	}
	
	/**
	 * 获取view对应的id
	 */
	public static int getViewId(Context context, String viewName) {
		return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
	}
	
	private static int getRawId(Context ctx, String id) {
		return ctx.getResources().getIdentifier(id, "raw", ctx.getPackageName());
	}
	
	/**
	 * 获取color对应的id
	 */
	private static int getColorId(Context ctx, String id) {
		return ctx.getResources().getIdentifier(id, "color", ctx.getPackageName());
	}
	
	/**
	 * Loads <packageName>.R and scans its nested classes for one whose simple name equals
	 * modelName. It then returns the value of the public field named valueName; get(null) works
	 * because R fields are static. This assumes the R class sits under the application package
	 * name. Any exception is printed and null returned, as when nothing matches.
	 */
	private static Object findResourceValue(Context context, String valueName, String modelName) {
		String valueID = context.getPackageName() + ".R";
		try {
			Class cR = Class.forName(valueID);
			Class<?> classes[] = cR.getClasses();
			for (Class<?> item : classes) {
				if (item.getSimpleName().equals(modelName)) {
					Field[] fields = item.getFields();
					for (Field field : fields) {
						if (field.getName().equals(valueName)) {
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static int getStyleableInteger(Context context, String theName) {
		// The cast unboxes the result, so the name must exist as an int field; a null result from
		// findResourceValue throws NullPointerException here.
		return (Integer) findResourceValue(context, theName, "styleable");
	}

	private static int[] getStyleableIntArray(Context context, String theName) {
		return (int[]) findResourceValue(context, theName, "styleable");
	}
}
