/*
 * Lazily created singleton that owns six executors and routes each PriorityTask to one by type
 * code. Public callers go through postRunnable, which wraps the Runnable, stamps its creation time
 * and sends it to the cached pool; the other pools are reached only through the private dispatch.
 * Three pools are built in the constructor and three on first use.
 */
package com.lanvivia.task.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {
    // 线程池类型常量
    public static final int TYPE_SINGLE = 1;     // 单线程池 - 顺序执行任务
    public static final int TYPE_CACHED = 2;     // 缓存线程池
    public static final int TYPE_BURST = 3;      // 另一个缓存线程池
    public static final int TYPE_BACKGROUND = 4; // 懒加载的单线程池
    public static final int TYPE_FIXED = 5;      // 固定大小池 - 限制并发任务数量
    public static final int TYPE_IO = 6;         // 另一个懒加载的单线程池
    
    /**
     * Created on the first getInstance call, which is synchronized so concurrent first calls share
     * one instance.
     */
    private static ThreadPoolManager instance = null;
    private ExecutorService cachedPool = null;   // 常规缓存线程池
    private ExecutorService serialPool = null;   // 单线程池，保证任务执行顺序
    private ExecutorService burstPool = null;    // 瞬时缓存池
    private ExecutorService backgroundPool = null; // 后台任务池
    private ExecutorService fixedPool = null;    // 固定大小线程池
    private ExecutorService ioPool = null;       // IO线程池
    
    protected ThreadPoolManager() {
        // 初始化线程池
        this.cachedPool = Executors.newCachedThreadPool();
        this.serialPool = Executors.newSingleThreadExecutor();
        this.burstPool = Executors.newCachedThreadPool();
    }
    
    private static void setInstance(ThreadPoolManager instance) {
        ThreadPoolManager.instance = instance;
    }
    
    public static synchronized ThreadPoolManager getInstance() {
        // 单例模式
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    // 按类型分派到对应的线程池
    private synchronized void executeWithType(final PriorityTask task, final int type) {
        switch (type) {
            case TYPE_SINGLE:
                serialPool.execute(task);
                break;
            case TYPE_CACHED:
                cachedPool.execute(task);
                break;
            case TYPE_BURST:
                burstPool.execute(task);
                break;
            case TYPE_BACKGROUND:
                if (backgroundPool == null) {
                    // 懒加载后台池
                    backgroundPool = Executors.newSingleThreadExecutor();
                }
                backgroundPool.execute(task);
                break;
            case TYPE_FIXED:
                if (fixedPool == null) {
                    // 懒加载固定大小池，5个线程
                    fixedPool = Executors.newFixedThreadPool(5);
                }
                fixedPool.execute(task);
                break;
            case TYPE_IO:
                if (ioPool == null) {
                    // 懒加载IO池
                    ioPool = Executors.newSingleThreadExecutor();
                }
                ioPool.execute(task);
                break;
        }
    }
    
    // 在缓存线程池中执行任务
    void executeTask(PriorityTask task) {
        executeWithType(task, TYPE_CACHED);
    }

    private void runOnPool(Runnable runnable) {
        postRunnable(runnable);
    }

    public void postRunnable(final Runnable runnable) {
        // A null runnable is ignored without error.
        if (runnable != null) {
            PriorityTask task = new PostRunnableTask(this, runnable);

            // Milliseconds divided by 1000 gives whole seconds, e.g. 12345 ms becomes 12, so tasks
            // created within the same second share a stamp.
            task.setCreatedTime((int) (System.currentTimeMillis() / 1000));

            executeWithType(task, TYPE_CACHED);
        }
    }

    /**
     * 发送瞬时任务
     * @param runnable 要执行的任务
     */
    private void postBurstRunnable(final Runnable runnable) {
        if (runnable != null) {
            PriorityTask task = new PriorityTask() {
                @Override
                public void execute() {
                    runnable.run();
                }
            };

            task.setCreatedTime((int) (System.currentTimeMillis() / 1000));

            executeWithType(task, TYPE_BURST);
        }
    }
    
    
    // 关闭串行池与缓存池
    private void shutdownPools() {
        // Only these two pools are shut down; tasks later sent to them are rejected with
        // RejectedExecutionException, while the lazily made pools keep running.
        serialPool.shutdown();
        cachedPool.shutdown();
    }

}
