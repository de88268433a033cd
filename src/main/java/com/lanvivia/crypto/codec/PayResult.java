/*
 * Wraps a payment result map and keeps only its status string for callers to compare.
 */
package com.lanvivia.crypto.codec;

import java.util.Map;

/**
 * Reads the status out of the result map that Alipay's payV2 hands back, which holds keys such as
 * "resultStatus", "memo" and "result". A missing status stays null.
 */
public final class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            // A map without this key also leaves the status null.
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
