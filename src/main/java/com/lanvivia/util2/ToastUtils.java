/*
 * Shows short or long Toast messages from an Object argument, dispatching on its runtime type;
 * values of other types show nothing.
 */
package com.lanvivia.util2;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具类
 *
 */
public final class ToastUtils {
    /**
     * 显示短时间的提示信息
     *
     * @param paramValue 显示的内容
     */
    private static void showShortMessage(Context paramContext, Object paramValue) {
        // Only String values are shown; an Integer resource id is ignored here, unlike in the long
        // variant.
        if (paramValue instanceof String) {
            String msg = (String) paramValue;
            Toast.makeText(paramContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示长时间的提示信息
     *
     * @param paramValue 显示的内容
     */
    private static void showLongMessage(Context paramContext, Object paramValue) {
        // An Integer is treated as a string resource id; an id with no string resource makes
        // getString throw Resources.NotFoundException.
        if (paramValue instanceof Integer) {
            int resId = ((Integer) paramValue).intValue();
            String str = paramContext.getResources().getString(resId);
            Toast.makeText(paramContext, str, Toast.LENGTH_LONG).show();
        } else if (paramValue instanceof String) {
            String str = (String) paramValue;
            Toast.makeText(paramContext, str, Toast.LENGTH_LONG).show();
        }
    }
}
