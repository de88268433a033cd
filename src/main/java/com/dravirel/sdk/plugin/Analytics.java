/*
 * Finds an analytics plugin for a key by reflection and forwards requests to it. When privacy is
 * not yet accepted or no plugin class exists, this object answers instead. Lookups are cached per
 * key, misses included, so reflection runs at most once per key per process, and only after
 * acceptance. getExtraData wraps the caller's listener so that only the first answer gets through,
 * racing the plugin against a timeout posted on the main thread.
 */
package com.dravirel.sdk.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravirel.sdk.listener.AnalyticsListener;
import com.suyousdk.SySdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Analytics plugins by key ("mobdna", "tapupdate", ...). The plugin for a key is the class
 * com.dravirel.sdk.plugin.&lt;key&gt;.Analytics (a subclass of this one) when the app ships it,
 * looked up only after privacy is accepted. Without a plugin this object answers itself: success
 * with hasPlugin false and an empty value.
 */
public class Analytics {

    private static final String TAG = "SYSDK";
    private static Analytics instance;
    // 已查找过的插件，null 表示没有该插件
    private static final Map<String, Analytics> plugins = new HashMap<String, Analytics>();

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public Analytics getAnalytics(String key) {
        // Nothing is cached before acceptance, so a key asked about early is looked up again once
        // privacy is accepted.
        if (!SySdk.getInstance().isAcceptPrivacy()) {
            return this;
        }
        if (!plugins.containsKey(key)) {
            Analytics plugin = null;
            try {
                // A missing class, a class of the wrong type and a throwing constructor are all
                // caught below and cached as null.
                plugin = (Analytics) Class.forName("com.dravirel.sdk.plugin." + key + ".Analytics").getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.i(TAG, "Analytics no plugin " + key);
            }
            plugins.put(key, plugin);
        }
        Analytics plugin = plugins.get(key);
        return plugin == null ? this : plugin;
    }

    /**
     * A plugin that gives no answer within timeout ms is answered as fail(true, "timeout").
     */
    public void getExtraData(String key, final AnalyticsListener listener, long timeout) {
        Analytics plugin = getAnalytics(key);
        // With no plugin the answer is given at once and no timer is started.
        if (plugin == this) {
            listener.success(false, "");
            return;
        }
        // A one-element array lets the anonymous listener change a flag that it captures as final.
        final boolean[] answered = {false};
        final AnalyticsListener once = new AnalyticsListener() {
            @Override
            public synchronized void success(boolean hasPlugin, String value) {
                if (!answered[0]) {
                    answered[0] = true;
                    listener.success(hasPlugin, value);
                }
            }

            @Override
            public synchronized void fail(boolean hasPlugin, String code) {
                if (!answered[0]) {
                    answered[0] = true;
                    listener.fail(hasPlugin, code);
                }
            }
        };
        // The timer is never cancelled; after a real answer it still fires, but the flag turns it
        // into a no-op. For example, with timeout 3000 and an answer at 1200 ms, the caller gets
        // success, and the fail at 3000 ms is dropped.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                once.fail(true, "timeout");
            }
        }, timeout);
        // The plugin receives the same timeout, and any answer it gives after the timer has fired
        // is discarded by the wrapper.
        plugin.getExtraData(key, once, timeout);
    }

    public void customExtraData(String func, JSONObject data) {
        Log.i(TAG, "Analytics no plugin takes " + func + " " + data);
    }
}
