package com.lanvivia.task.log;

/**
 * Queued by AgentLogManager.init: starts the periodic check of the getpn log, so orders queued in
 * an earlier run keep being polled until the server confirms them.
 */
final class InitTask extends PriorityTask {
    /* 启动 getpn 的定时检查 */
    @Override
    public final void execute() {
        AgentLogManager.getInstance().checkAllLogDataByType(ReportSender.ACTION_GET_PN);
    }
}
