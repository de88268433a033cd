/*
 * Runs an Alipay payment for an order string carried Base64-encoded in SyPayparam and reacts to
 * its result on the main thread. pay decodes the order and calls PayTask.payV2 on a new background
 * thread. It then posts the result map to handler as an MSG_PAY_RESULT message. The handler shows
 * a toast for every status except "9000". The private constructor stores the Activity used by
 * PayTask and the toasts, together with a Callback.
 */
package com.lanvivia.crypto.codec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanvivia.SyPayparam;
import com.lanvivia.callback.Callback;

import java.util.Map;

public final class AlipayPayer {

    public static final String SDK_NAME = "alipay-sdk";
    public static final String PLACEHOLDER = "";

    /**
     * The what code that lets the handler recognise messages carrying a payV2 result map.
     */
    private static final int MSG_PAY_RESULT = 1;
    private Activity activity;
    Callback callback;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAY_RESULT) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // "9000" returns with no toast and "8000" shows a pending-confirmation toast.
                // Every other status, including a null one, shows a failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    return;
                }
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private void pay(SyPayparam payParam) {
        // The decoded bytes become a String in the platform default charset.
        final String orderInfo = new String(Base64.decode(payParam.getAlipayResult()));
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                // The result travels back as the message object, because the payment runs off the
                // main thread.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // Each call starts its own thread; nothing waits for it, and its outcome is seen only
        // through handler.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private AlipayPayer(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
