/*
 * Base for pool tasks: subclasses supply execute, and run forwards to it so any Executor can take
 * the task directly. The creation stamp stays 0 until setCreatedTime is called; ThreadPoolManager
 * sets it in whole seconds.
 */
package com.lanvivia.task.log;

public abstract class PriorityTask implements Runnable {
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_LOW = 3;
    
    protected TaskCallback callback;           // 任务回调
    protected boolean enabled = true;           // 任务是否启用
    protected int priority = PRIORITY_HIGH;     // 默认为高优先级
    private long createdTime = 0;  // 任务创建时间戳


    public final void setCreatedTime(long time) {
        this.createdTime = time;
    }

    public final long getCreatedTime() {
        return createdTime;
    }

    private void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
    
    public abstract void execute();
    
    @Override
    public void run() {
        // 直接调用 execute 方法，具体子类需要实现该方法
        this.execute();
    }
}
