/*
 * Adapts a plain Runnable to PriorityTask so ThreadPoolManager can queue it; execute sleeps for
 * delayMillis if it is positive, logs the creation stamp, then runs the wrapped code on the pool
 * thread.
 */
package com.lanvivia.task.log;

import android.util.Log;

import com.lanvivia.api.SYSDK;

final class PostRunnableTask extends PriorityTask {
    final ThreadPoolManager pool;
    final long delayMillis;
    final Runnable runnable;

    PostRunnableTask(ThreadPoolManager pool, Runnable task) {
        /* 基础包装器，将Runnable包装为PriorityTask */
        this.pool = pool;
        // This constructor sets the delay to 0, so execute skips the sleep.
        this.delayMillis = 0;
        this.runnable = task;
    }

    /* 执行封装的任务 */
    @Override
    public final void execute() {
        if (delayMillis > 0) {
            try {
                // 对于延迟任务，等待指定时间后执行
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                if (SYSDK.isDebug()) e.printStackTrace();
            }
        }

        Log.d("SYSDK", "thread-" + this.getCreatedTime());

        runnable.run();
    }
}
