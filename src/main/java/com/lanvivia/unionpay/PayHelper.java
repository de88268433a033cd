package com.lanvivia.unionpay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

public final class PayHelper {
    /**
     * 调用银联支付
     *
     * @param activity Activity
     * @param tn       交易流水号
     * @param mode     银联环境
     */
    private static void startPay(Activity activity, String tn, String mode) {
        // tn and mode are handed to the UnionPay plugin unchanged; the two null arguments are
        // passed as they are.
        UPPayAssistEx.startPay(activity, null, null, tn, mode);
    }

    /**
     * 代表银联环境
     */
    public static final String MODE_TEST = "01";
    /**
     * mode must be one of these two values: MODE_TEST for the test environment, MODE_RELEASE for
     * production.
     */
    public static final String MODE_RELEASE = "00";
}
