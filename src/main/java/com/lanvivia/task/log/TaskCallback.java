/*
 * Two-method callback reporting whether a task succeeded or failed.
 */
package com.lanvivia.task.log;

public interface TaskCallback {
    // 任务成功回调
    public void onSuccess();
    // 任务失败回调
    public void onFailure();
}
