package com.lanvivia.task.log;

import org.json.JSONObject;

/**
 * Per-type handler kept by ReportSender. It receives either an error message or the url type with
 * the entries the server confirmed.
 */
public interface JsonCallback {
    void onError(String msg);
    void onData(String urlType, JSONObject confirmed);
}
