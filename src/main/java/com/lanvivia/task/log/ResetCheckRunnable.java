/*
 * Clears the checking flag for one log type on the manager, then calls checkAllLogDataByType for
 * that type to start the next scan pass.
 */
package com.lanvivia.task.log;

import android.util.Log;

import com.lanvivia.api.SYSDK;

final class ResetCheckRunnable implements Runnable {
    final AgentLogManager manager;
    final String logType;

    ResetCheckRunnable(AgentLogManager manager, String logType) {
        this.manager = manager;
        this.logType = logType;
    }

    /* 重置检查状态，继续扫描 */
    @Override
    public final void run() {
        // If checkingMap is null the flag step is skipped but the scan still runs.
        if (manager.checkingMap != null) {
            manager.checkingMap.put(logType, false);
        }
        if (SYSDK.isDebug()) {
            Log.i("SYSDK", "doCheckAllLogDataByType start next~~~");
        }
        manager.checkAllLogDataByType(logType);
    }
}
