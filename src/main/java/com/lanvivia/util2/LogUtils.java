/*
 * Small logging helpers: one prints straight to standard output, the other routes a message to
 * android.util.Log by a numeric level, gated by a static flag.
 */
package com.lanvivia.util2;

import android.util.Log;

public final class LogUtils {
    private static boolean enabled = true;

    public static void reset() {
    }

    /**
     * 打印Log信息
     *
     */

    public static void printLine(String s) {
        System.out.println(s);
    }

    /**
     * 打印Log信息
     *
     */
    private static void log(int paramLevel, String paramTag, String paramMsg) {
        // When enabled is false the message is dropped without any output.
        if (enabled) {
            // Levels 1 to 5 map to verbose, debug, info, warn and error; any other number, such as
            // 0 or 6, falls through to warn.
            if (paramLevel == 1) {
                Log.v(paramTag, paramMsg);
            } else if (paramLevel == 2) {
                Log.d(paramTag, paramMsg);
            } else if (paramLevel == 3) {
                Log.i(paramTag, paramMsg);
            } else if (paramLevel == 4) {
                Log.w(paramTag, paramMsg);
            } else if (paramLevel == 5) {
                Log.e(paramTag, paramMsg);
            } else {
                Log.w(paramTag, paramMsg);
            }
        }
    }
}
