/* Stand-in for the AnyThink ad SDK's logger, which no registry serves: writes to logcat. */
package com.anythink.core.common.utils;

import android.util.Log;

public class CommonLogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
