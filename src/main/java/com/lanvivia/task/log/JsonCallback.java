package com.lanvivia.task.log;

import org.json.JSONObject;

/**
 * Per-type handler kept by ReportSender. It receives either an error message or command text with
 * its JSON object.
 */
public interface JsonCallback {
    void onError(String msg);
    void onData(String commandText, JSONObject jObj);
}
