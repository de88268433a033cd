/* Stand-in for TapTap's common utilities (com.tds.common.utils), which no registry serves: opens a
 * game's review page in whatever app on the device handles the link. */
package com.tds.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TapGameUtil {
    /** Returns false when no app on the device can open the page. */
    public static boolean openReviewInTapTap(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.cn/app/" + Uri.encode(appId) + "/review"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
