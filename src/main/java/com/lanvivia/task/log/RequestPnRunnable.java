/*
 * Asks AgentLogManager to refresh the getpn url type.
 */
package com.lanvivia.task.log;

final class RequestPnRunnable implements Runnable {
    /* 刷新 getpn 类型 */
    @Override
    public final void run() {
        AgentLogManager.getInstance().refreshUrlType("getpn");
    }
}
