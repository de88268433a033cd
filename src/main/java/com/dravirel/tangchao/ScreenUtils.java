/*
 * Keeps one shared receiver for screen on, screen off and unlock broadcasts and routes each to the
 * current listener. init must run before startListen, since registration uses the application
 * context it stores. The listener can be set or replaced at any time, and broadcasts arriving with
 * none set are ignored. mRegistered records which context holds the registration, so repeated
 * starts do nothing and stop unregisters from that same context.
 */
package com.dravirel.tangchao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for screen on, screen off and user present (unlock) and reports them to one listener.
 */
public class ScreenUtils {

    public interface ScreenStatusListener {
        void onScreenOn();

        void onScreenOff();

        void userPresent();
    }

    private static ScreenUtils instance;
    private Context mContext;
    /**
     * The context the receiver is registered on, or null while not listening.
     */
    private Context mRegistered;
    private ScreenStatusListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mListener == null || action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mListener.onScreenOn();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mListener.onScreenOff();
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                mListener.userPresent();
            }
        }
    };

    public static ScreenUtils getInstance() {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    // 用应用级 Context 注册，避免持有 Activity
    public ScreenUtils init(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    public ScreenUtils setScreenStatusListener(ScreenStatusListener listener) {
        mListener = listener;
        return this;
    }

    public void startListen() {
        // Already registered on this context, so the receiver is not registered again. This is
        // also true when both are null, so calling this before init does nothing.
        if (mRegistered == mContext) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = mContext;
    }

    public void stopListen() {
        if (mRegistered != null) {
            // Unregisters from the context that was used for registration, even if init has since
            // changed mContext.
            mRegistered.unregisterReceiver(mReceiver);
            mRegistered = null;
        }
    }
}
