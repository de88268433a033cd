package com.lanvivia.task.log;

import java.util.List;

/**
 * Batch result callback: a total, the payNo list and a hasMore flag, or an error message.
 */
public interface ResultCallback {

    void onBatchResult(int total, List<String> payNos, boolean hasMore);

    void onError(String errorMessage);
}
