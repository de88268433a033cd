/*
 * Resolves Android resource ids at run time from names. One path uses Resources.getIdentifier
 * against the context's package. The other reflects over the nested classes of that package's
 * generated R class, which also reaches styleable int arrays that getIdentifier cannot return.
 * Dotted strings such as "R.layout.activity_main" are split into a resource type and a name.
 * Lookups that find nothing generally give 0, null or an empty array rather than throwing.
 */
package com.lanvivia.login.utils;

import android.content.Context;
import android.util.Log;

import com.lanvivia.login.LoginSdk;

import java.lang.reflect.Field;

public class ResourceHelper {
	public static int getIdentifier(Context act, String className) {
		if (className != null) {
			// The limit of 3 keeps any further dots in the last part. "R.layout.main" gives type
			// "layout" and name "main"; fewer than three parts falls through to 0.
			String[] strs = className.split("\\.", 3);
			if (strs.length == 3) {
				return act.getResources().getIdentifier(strs[2], strs[1], act.getPackageName());
			}
		}
		return 0;
	}

	/** 
     * 获取资源 
     *  
     * @param sRes （例：R.layout.activity_main） 
     */  
	public static int getResource(Context context, String sRes) {
		// Uses the same three-part split as getIdentifier, but reads the value from the R class
		// field instead of asking Resources.
		String arr[] = sRes.split("\\.", 3);
		if (arr.length == 3) {
			Object object = findResourceField(context, arr[2], arr[1]);
			if (object == null) {
				return 0;
			}
			return (Integer) object;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the int[] value of an R field, such as a styleable array; a bad split or a missing
	 * field gives an empty array.
	 */
	public static int[] getResouceArray(Context context, String sRes) {
		
		String arr[] = sRes.split("\\.", 3);
		if (arr.length == 3) {
			Object object = findResourceField(context, arr[2], arr[1]);
			if (object == null) {
				return new int[0];
			}
			
			return (int[]) object;
		} else {
			return new int[0];
		}
	}
	
    
    private static Object findResourceField(Context context, String fieldName, String className) {  
        try {  
            Field field = null;  
  
            // R is looked up under the context's package name, and its member classes (layout, id,
            // styleable and so on) are matched by simple name.
            Class<?>[] classes = Class.forName(context.getPackageName() + ".R").getClasses();  
            for (Class<?> clazz : classes) {  
                if (clazz.getSimpleName().equals(className)) {  
                    for (Field tmp : clazz.getFields()) {  
                        if (tmp.getName().equals(fieldName)) {  
                            field = tmp;  
                            break;  
                        }  
                    }  
                    // Stops the outer scan once the field is found; otherwise later classes with
                    // the same simple name are still searched.
                    if (field != null) {  
                        break;  
                    }  
                }  
            }  
            if (field != null) {  
                // R fields are static, so get takes a null instance.
                return field.get(null);  
            } else {  
                return null;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
	
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getStyleableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
	}

	/**
	 * Goes through the reflective path because getIdentifier returns a single int and cannot
	 * supply an array.
	 */
	public static int[] getStyleableArrayId(Context context, String name) {
		return ResourceHelper.getStyleableArray(context, name);
	}

	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}


	/**
	 * Repeats the reflective R lookup of findResourceField and serves the styleable getters below.
	 */
	private static Object getResourceId(Context context, String fieldName, String className) {
		try {
			Field field = null;
			Class<?>[] classes = Class.forName(context.getPackageName() + ".R").getClasses();
			for (Class<?> clazz : classes) {
				if (clazz.getSimpleName().equals(className)) {
					for (Field tmp : clazz.getFields()) {
						if (tmp.getName().equals(fieldName)) {
							field = tmp;
							break;
						}
					}
					if (field != null) {
						break;
					}
				}
			}
			if (field != null) {
				return field.get(null);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getStyleable(Context context, String name) {
		// Unboxes the field value, so the field must exist and hold an int; a null or int[] result
		// throws here.
		return (Integer) ResourceHelper.getResourceId(context, name, "styleable");
	}
	


	public static int[] getStyleableArray(Context context, String name) {
		return (int[]) ResourceHelper.getResourceId(context, name, "styleable");
	}

	public static String getString(Context context, String name) {
		try {

			if (name != null) {
				// The id is resolved with the SDK's stored context, while the text is read from
				// the given context's resources. A null name or any exception returns an empty
				// string.
				return context.getResources().getString(getStringId(LoginSdk.getInstance().getContext(), name));
			}
		} catch (Exception e) {
			Log.i("SYSDK", "ResourceHelper getString(" + name + ") Exception = " + e.toString());
		}
		return "";
	}
}
