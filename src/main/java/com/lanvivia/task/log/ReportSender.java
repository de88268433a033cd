/*
 * Builds getpn report records and hands them to AgentLogManager.writeEvent off the calling thread,
 * and keeps a type-to-JsonCallback registry. Each report first goes through the cached pool; with
 * a positive delay the write is then posted to the main looper.
 */
package com.lanvivia.task.log;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class ReportSender {
    // 业务类型常量
    public static final String ACTION_TEST = "test";
    public static final String ACTION_GET_PN = "getpn";
    
    /** 按类型注册的业务处理器 */
    private static Map<String, JsonCallback> handlers;
    private static Handler mainHandler;

    // 立即发送上报
    private static void sendReport(String payNo) {
        sendReport(payNo, 0L);
    }

    // 发送通用上报
    public static void sendReport(String payNo, long delay) {
        AgentInfo info = new AgentInfo();
        info.payNo = payNo;
        info.urlType = ACTION_GET_PN;
        dispatchInfo(info, delay);
    }

    // 执行上报任务 - 根据延迟选择立即执行还是延迟执行
    private static void dispatchInfo(final AgentInfo info, final long delay) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The stamp is taken when the pool runs the task, before any delay, so with a
                // delay of 3000 the record written about 3000 ms later still carries the earlier
                // time.
                info.timestamp = String.valueOf(System.currentTimeMillis());
                // A delay of 0 or below writes at once on the pool thread; only a positive value
                // goes through the main-thread handler.
                if(delay > 0) {
                    // 延迟上报
                    if(mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AgentLogManager.getInstance().writeEvent(info);
                        }
                    }, delay);
                } else {
                    // 立即上报
                    AgentLogManager.getInstance().writeEvent(info);
                }
            }
        };
        ThreadPoolManager.getInstance().postRunnable(task);
    }

    // 注册业务处理器
    public static void registerHandler(String type, JsonCallback callback) {
        if(handlers == null) {
            handlers = new HashMap<String, JsonCallback>();
        }
        // A second registration for the same type replaces the first.
        handlers.put(type, callback);
    }

    // 获取业务处理器
    public static JsonCallback getHandler(String type) {
        // Returns null both before any registration and for an unregistered type.
        if(handlers != null && handlers.get(type) != null) {
            return handlers.get(type);
        }
        return null;
    }

    // 刷新 getpn 类型的数据
    private static void requestPn() {
        ThreadPoolManager.getInstance().postRunnable(new RequestPnRunnable());
    }
}
