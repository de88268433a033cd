/*
 * Callbacks for download progress snapshots, or for an error that carries a long id.
 */
package com.dravirel.update;

import com.dravirel.update.body.ProgressInfo;

public interface ProgressListener {
    /**
     * 进度回调
     */
    void onProgress(ProgressInfo progressInfo);

    /**
     * 错误回调
     */
    public void onError(long id, Exception e);
}
