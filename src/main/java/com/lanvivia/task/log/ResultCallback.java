package com.lanvivia.task.log;

import java.util.List;

/**
 * Batch result callback: the read count, the lines read and whether the whole file was read, or an
 * error message.
 */
public interface ResultCallback {

    void onBatchResult(int readTimes, List<String> lines, boolean isReadDone);

    void onError(String errorMessage);
}
