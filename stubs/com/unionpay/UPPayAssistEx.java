/* Stand-in for the UnionPay payment plugin (com.unionpay), which no registry serves: it takes the
 * order the way the plugin is called, pays nothing and answers that the order is unpaid. */
package com.unionpay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public final class UPPayAssistEx {

    /** Answer of startPay: the plugin is not here, so the order stays unpaid. */
    public static final int UNPAID = -1;

    public static int startPay(Activity activity, String spId, String sysProvide, String orderInfo, String mode) {
        Log.i("UPPayAssistEx", "order " + orderInfo + " (mode " + mode + ") unpaid: no UnionPay plugin");
        Toast.makeText(activity, "银联支付不可用，订单未支付", Toast.LENGTH_SHORT).show();
        return UNPAID;
    }
}
